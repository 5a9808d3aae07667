package com.garrira.android.crypto;

import com.garrira.android.util.Md5Util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request parameters: the MD5 (hex) of "key=value" pairs in key order, joined by "&".
 */
public class SignatureUtil {

    public static String signParams(Map<String, Object> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return Md5Util.md5(text.toString());
    }
}
