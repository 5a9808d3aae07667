package com.garnonia.hyperion.core.hfendecrypt;

import com.garnonia.hyperion.core.hflog.HFLogger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 signatures as lowercase hex.
 */
public final class SHACoder {

    private SHACoder() {
    }

    /** HMAC-SHA1 of data's UTF-8 bytes under key; null when it can't be computed. */
    public static String encodeHmacSHA1toString(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return MD5Coder.toHex(mac.doFinal(data.getBytes("UTF-8")));
        } catch (Exception e) {
            HFLogger.e(e);
            return null;
        }
    }
}
