/*
 * Encrypts text to Base64 and decrypts Base64 back to text. Both directions go through run(),
 * which builds a new Cipher for each call, so no cipher state is shared between calls or threads.
 */
package com.garnonia.hyperion.core.hfendecrypt;

import android.util.Base64;

import com.garnonia.hyperion.core.hflog.HFLogger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the key's UTF-8 bytes (16, 24 or 32 of them); cipher text in Base64.
 * A failure logs and answers null.
 */
public final class AESCoder {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private AESCoder() {
    }

    private static byte[] run(int mode, byte[] input, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return cipher.doFinal(input);
    }

    public static String encrypt(String data, String key) {
        try {
            // NO_WRAP keeps the Base64 text on one line.
            return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, data.getBytes("UTF-8"), key), Base64.NO_WRAP);
        } catch (Exception e) {
            HFLogger.e(e);
            return null;
        }
    }

    public static String decrypt(String data, String key) {
        try {
            // Text that is not Base64, or doesn't decrypt with a valid padding under this key,
            // also ends in null.
            return new String(run(Cipher.DECRYPT_MODE, Base64.decode(data, Base64.DEFAULT), key), "UTF-8");
        } catch (Exception e) {
            HFLogger.e(e);
            return null;
        }
    }
}
