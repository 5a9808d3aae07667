/*
 * Encrypts and decrypts strings with Triple DES. encrypt turns a UTF-8 string into a hex string
 * through DESedeCoder and Hex, and decrypt reverses that when given the same key.
 * decryptThreeDESECB decrypts raw bytes with a key built from a password. The hex pair returns
 * null on empty input or any failure instead of throwing.
 */
package com.pingan.core.data.desede;

import android.text.TextUtils;

import com.pingan.core.data.log.AppLog;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 
 * @说明：3DES加解密
 *
 */
public abstract class PA3DesCoder {

    static final String TAG = PA3DesCoder.class.getSimpleName();
	/**
	 * 注意key的长度必须至少是24个字节
	 */
    public static final String KEY_FOR_PWD = "PLACEHOLDER-3DES-KEY-24BYTES";

    /**
     * The key comes from the UTF-8 bytes of password, which must supply at least 24 bytes or
     * DESedeKeySpec throws. src must be ECB ciphertext with PKCS5 padding, the plaintext is
     * decoded as UTF-8, and every exception goes to the caller.
     */
    public static String decryptThreeDESECB(byte[] src,String password) throws Exception  {
        // --生成密钥
        DESedeKeySpec dks = new DESedeKeySpec(password.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        SecretKey securekey = keyFactory.generateSecret(dks);
        // --解密
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, securekey);//--解密初始化
        byte[] res =cipher.doFinal(src);
        return new String(res, "UTF-8");
    }
	/**
	 * 
	 * @方法名：encrypt 
	 * @功能：加密
	 * @return
	 * string
	 */
	public static String encrypt(String pwd, String key) {

		// An empty or null pwd returns null before key is used.
		if (TextUtils.isEmpty(pwd)) {
			return null;
		}
		try {

            byte[] p=pwd.getBytes("utf-8");
            byte[] k=key.getBytes();
            byte[] dex=DESedeCoder.encrypt(p,k);

			// The cipher bytes are returned as a hex string so they can be kept as text; decrypt
			// expects this same form.
			return Hex.bytesToHexString(dex);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			AppLog.e(TAG, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.e(TAG, e.getMessage());
		}
		return null;
	}

	/**
	 * 
	 * @方法名：decrypt 
	 * @功能：解密
	 * @return
	 * string
	 */
	public static String decrypt(String encryStr, String key) {
		if (TextUtils.isEmpty(encryStr)) {
			return null;
		}
		try {
			// The input must be hex produced by encrypt with the same key; bad hex or a wrong key
			// lands in the catch and gives null.
			byte[] encryB = Hex.hexStringToBytes(encryStr);
			byte[] result=DESedeCoder.decrypt(encryB, key.getBytes());
			return new String(result,"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.e(TAG, e.getMessage());
		}
		return null;
	}

}
