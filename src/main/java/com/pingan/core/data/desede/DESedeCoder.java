/*
 * Encrypt and decrypt each build a fresh Cipher, so the class keeps no state between calls.
 * DESedeKeySpec throws when the key is shorter than 24 bytes.
 */
package com.pingan.core.data.desede;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/** 3DES (DESede/ECB/PKCS5Padding) under the first 24 bytes of the key. */
public class DESedeCoder {

    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        // Padding rounds the output up to the next multiple of 8 bytes: 10 bytes give 16, and 16
        // give 24.
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        // Throws when the data length is not a multiple of 8 or the padding does not check.
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
    }

    private static Cipher cipher(int mode, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)));
        return cipher;
    }
}
