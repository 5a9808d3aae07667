package com.garrira.android.crypto;

import android.util.Base64;

public class Base64Codec {

    /** The bytes as Base64 text, with android.util.Base64's flags (e.g. NO_WRAP). */
    public static String encode(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }
}
