package com.garrira.android.util.otp;

import org.apache.commons.codec.binary.Base32;

/**
 * Decodes a Base32 token secret.
 */
public class KeyDecoder {
    public static byte[] decode(String secret) {
        return new Base32().decode(secret);
    }
}
