/*
 * Encrypts and decrypts byte arrays; both public methods go through run(), which catches every
 * failure, so either one returns null rather than throwing.
 */
package com.garnonia.hyperion.core.hfendecrypt;

import com.garnonia.hyperion.core.hflog.HFLogger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB/PKCS5Padding with the first 8 bytes of the key. A failure logs and answers null.
 */
public final class DESCoder {

    private DESCoder() {
    }

    private static byte[] run(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // A key shorter than 8 bytes is rejected by DESKeySpec, which ends in null.
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            HFLogger.e(e);
            return null;
        }
    }

    public static byte[] encode(byte[] data, byte[] key) {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decode(byte[] data, byte[] key) {
        return run(Cipher.DECRYPT_MODE, data, key);
    }
}
