package com.garrira.android.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a raw key (16, 24 or 32 bytes). The default mode is ECB with PKCS#5/7 padding, which for
 * AES's 16-byte blocks are one padding; "PKCS7Padding" is named as the JCE names it.
 */
public class AesUtil {
    private static final String DEFAULT_TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        return encrypt(data, key, DEFAULT_TRANSFORMATION);
    }

    public static byte[] encrypt(byte[] data, byte[] key, String transformation) throws Exception {
        return run(Cipher.ENCRYPT_MODE, data, key, transformation);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        return run(Cipher.DECRYPT_MODE, data, key, DEFAULT_TRANSFORMATION);
    }

    private static byte[] run(int mode, byte[] data, byte[] key, String transformation) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation.replace("PKCS7Padding", "PKCS5Padding"));
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
