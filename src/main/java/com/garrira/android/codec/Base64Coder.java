package com.garrira.android.codec;

import android.util.Base64;

/**
 * Base64 text of bytes, with android.util.Base64's flags.
 */
public class Base64Coder {

    public static String encodeToString(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }
}
