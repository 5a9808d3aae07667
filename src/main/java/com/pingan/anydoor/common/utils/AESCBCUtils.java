package com.pingan.anydoor.common.utils;

import android.util.Base64;

import com.garnonia.hyperion.core.hflog.HFLogger;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS5 padding. The key is the UTF-8 bytes of a 16-character key, which is
 * also the IV; the cipher text is Base64 on one line. A failure is logged and gives null.
 */
public final class AESCBCUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private AESCBCUtils() {
    }

    public static String encrypt(String data, String key) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(UTF8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            HFLogger.e("AESCBCUtils", e);
            return null;
        }
    }

    public static String decrypt(String data, String key) {
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(out, UTF8);
        } catch (Exception e) {
            HFLogger.e("AESCBCUtils", e);
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = key.getBytes(UTF8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes, 0, 16));
        return cipher;
    }
}
