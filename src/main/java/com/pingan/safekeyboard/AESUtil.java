/*
 * Encrypts and decrypts text with AES in ECB mode without padding, and turns ciphertext into
 * uppercase hex and back. The public string methods go through getRawKey, which ignores its
 * argument and returns one random 128-bit key kept for the life of the loaded class, so ciphertext
 * decrypts only while that same key is held. encryptToList turns each character into its own
 * 16-character block so that it fits the cipher without padding, and decryptByList reverses that.
 */
package com.pingan.safekeyboard;

import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    public static final String KEY = "";
    private static final String HEX = "0123456789ABCDEF";

    public static String encrypt(String key, String clear) throws Exception {
        byte[] rawKey = getRawKey(key.getBytes());
        byte[] result = encrypt(rawKey, clear.getBytes());
        return toHex(result);
    }

    public static String decrypt(String key, String encrypted) throws Exception {
        byte[] rawKey = getRawKey(key.getBytes());
        byte[] enc = toByte(encrypted);
        byte[] result = decrypt(rawKey, enc);
        return new String(result);

    }

    /**
     * Key cache shared by every encrypt and decrypt; null until the first getRawKey call.
     */
    private static byte[] rawKey;

    /**
     * Synchronized so that concurrent first calls create only one key; the seed bytes have no
     * effect on the result.
     */
    private static synchronized byte[] getRawKey(byte[] seed) throws Exception {
        if (rawKey == null) {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            kgen.init(128, new SecureRandom()); //256 bits or 128 bits,192bits
            SecretKey skey = kgen.generateKey();
            rawKey = skey.getEncoded();
        }
        return rawKey;
    }

    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // With NoPadding, clear must be a multiple of 16 bytes or doFinal throws; this is why
        // encryptToList builds 16-character inputs.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clear);
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }

    public static String toHex(String txt) {
        return toHex(txt.getBytes());
    }

    public static String fromHex(String hex) {
        return new String(toByte(hex));
    }

    /**
     * Reads two hex digits per byte in either case and drops an odd trailing digit. Example:
     * "0AFF" gives 0x0A, then 255, which byteValue turns into -1.
     */
    public static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    public static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // The shift keeps the sign of negative bytes, so the mask is needed. For -1 (0xFF), b >> 4
        // is -1, and & 0x0f gives 15, the index of 'F'.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    public static ArrayList<String> encryptToList(String key, String clear) throws Exception {
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(clear)) {
            for (int i = 0; i < clear.length(); i++) {
                String randomString = getRandomString(15);
                // One character plus 15 random ones makes 16 characters, which is one AES block
                // when the character encodes to a single byte.
                String message = clear.charAt(i) + randomString;
                list.add(encrypt(key, message));
            }
        }
        return list;
    }


    public static String getRandomString(int length) {
        String str = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuffer buffer = new StringBuffer(str);
        StringBuffer sb = new StringBuffer();
        Random r = new Random();
        int range = buffer.length();
        for (int i = 0; i < length; i++) {
            sb.append(buffer.charAt(r.nextInt(range)));
        }
        return sb.toString();
    }



    public static String decryptByList(String key, ArrayList<String> encrypedValueList) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (encrypedValueList == null || encrypedValueList.isEmpty()) {
            return "";
        }
        for (int i = 0; i < encrypedValueList.size(); i++) {
            String str = decrypt(key, encrypedValueList.get(i));
            // Only 16-character plaintexts count, and their first character is the original one.
            // The random tail is dropped, and blocks of any other length are skipped without
            // error.
            if (!TextUtils.isEmpty(str) && str.length() == 16) {
                sb.append(str.substring(0, 1));
            }
        }
        return sb.toString();
    }
}
