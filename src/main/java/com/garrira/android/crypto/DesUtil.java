package com.garrira.android.crypto;

import android.content.Context;
import android.util.Base64;

import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.base.component.storage.SecurityUtil;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS#5 padding) of text as Base64 without line breaks. The one-argument forms use the
 * app's DES key from SecurityUtil (DESCoder_KEY); the key's first 8 bytes are the DES key.
 */
public class DesUtil {

    public static String encryptToBase64(byte[] data, String key) throws Exception {
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, data, key), Base64.NO_WRAP);
    }

    public static String encryptDes(String plain) throws Exception {
        return encryptToBase64(plain.getBytes("UTF-8"), appKey());
    }

    /** As encryptDes, and logs that a value was encrypted (not the value). */
    public static String encryptDesAndLog(String plain) throws Exception {
        String cipher = encryptDes(plain);
        Logger.debug("DesUtil", "encrypted " + plain.length() + " chars");
        return cipher;
    }

    public static String decryptDes(String cipher) throws Exception {
        return new String(run(Cipher.DECRYPT_MODE, Base64.decode(cipher, Base64.NO_WRAP), appKey()), "UTF-8");
    }

    private static String appKey() {
        Context context = AppContextHelper.getContext();
        return SecurityUtil.getKey(context, SecurityUtil.DESCoder_KEY);
    }

    private static byte[] run(int mode, byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        return cipher.doFinal(data);
    }
}
