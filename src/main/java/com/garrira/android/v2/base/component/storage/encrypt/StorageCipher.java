/*
 * Encrypts and decrypts locally stored values with AES, using key slot 4 from SecurityUtil after
 * Base64-decoding it. Encrypt methods first turn the value into its string form, then return
 * Base64 ciphertext. When no key is available or encryption throws, they return the plain string
 * instead. Decrypt methods reverse this. The typed variants parse the result and fall back to a
 * fixed default when decryption or parsing fails. encryptStringWithKey takes its key and the
 * AES/ECB/PKCS7Padding transformation from the caller instead of the key store.
 */
package com.garrira.android.v2.base.component.storage.encrypt;

import android.util.Base64;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.crypto.AesUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.component.storage.SecurityUtil;

//local数据库加密
public class StorageCipher {

    /**
     * The key is fetched and decoded again on every call. It is null when the stored key string is
     * empty.
     */
    private static byte[] loadKey() {
        String key = SecurityUtil.getKey(GlobalApp.getApp(), 4);
        return StringUtils.isNotEmpty(key) ? Base64.decode(key, Base64.NO_WRAP) : null;
    }

    /**
     * Only Boolean, Integer, String, Long and Float are handled. Any other type, or null, yields
     * null.
     */
    public static String encryptValue(Object object) {
        String encryptedValue = null;
        if (object instanceof Boolean) {
            encryptedValue = encryptBoolean((Boolean) object);
        } else if (object instanceof Integer) {
            encryptedValue = encryptInt((Integer) object);
        } else if (object instanceof String) {
            encryptedValue = encryptString((String) object);
        } else if (object instanceof Long) {
            encryptedValue = encryptLong((Long) object);
        } else if (object instanceof Float) {
            encryptedValue = encryptFloat((Float) object);
        }
        return encryptedValue;
    }

    public static String encryptInt(int plain) {
        return encryptString(String.valueOf(plain));
    }

    public static String encryptString(String plain) {
        //Use loadKey
        if (loadKey() != null) {
            try {
                // getBytes uses the platform default charset, and decryptString builds its String
                // the same way.
                plain = Base64.encodeToString(AesUtil.encrypt(plain.getBytes(), loadKey()), Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return plain;
    }

    /**
     * Encrypts with the given key using AES/ECB/PKCS7Padding
     */
    public static String encryptStringWithKey(String plain, byte[] key) {
        // A null key leaves the text unencrypted, and failures also return the original text.
        if (key != null) {
            try {
                plain = Base64.encodeToString(AesUtil.encrypt(plain.getBytes(), key, "AES/ECB/PKCS7Padding"), Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return plain;
    }

    public static String encryptLong(long plain) {
        return encryptString(String.valueOf(plain));
    }

    public static String encryptFloat(float plain) {
        return encryptString(String.valueOf(plain));
    }

    public static String encryptBoolean(boolean plain) {
        return encryptString(String.valueOf(plain));
    }

    public static String decryptString(String cipher) {
        byte[] key = loadKey();
        if (key != null) {
            try {
                // If decoding or decryption fails, the input string itself is returned. Values
                // that were stored as plaintext therefore read back as-is.
                cipher = new String(AesUtil.decrypt(Base64.decode(cipher, Base64.NO_WRAP), key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cipher;
    }

    public static boolean decryptBoolean(String cipher) {
        // On any failure the result is false. For example, a decrypted "yes" parses to false.
        boolean value = false;
        byte[] key = loadKey();
        try {

            if (key != null) {
                String decryptedValue = new String(AesUtil.decrypt(Base64.decode(cipher, Base64.NO_WRAP), key));
                value = Boolean.parseBoolean(decryptedValue);
            } else {
                // With no key the stored text is parsed directly, matching encryptString, which
                // stores plaintext when it has no key.
                value = Boolean.parseBoolean(cipher);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;

    }

    public static long decryptLong(String cipher) {
        // The default is -1, returned for bad ciphertext, non-numeric text or a number outside the
        // long range.
        long value = -1;
        byte[] key = loadKey();
        try {

            if (key != null) {
                String decryptedValue = new String(AesUtil.decrypt(Base64.decode(cipher, Base64.NO_WRAP), key));
                value = Long.parseLong(decryptedValue);
            } else {
                value = Long.parseLong(cipher);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    public static int decryptInt(String cipher) {
        // The default is 0. For example, "12" decrypts to 12, while "12.5" fails to parse and
        // gives 0.
        int value = 0;
        byte[] key = loadKey();
        try {

            if (key != null) {
                String decryptedValue = new String(AesUtil.decrypt(Base64.decode(cipher, Base64.NO_WRAP), loadKey()));
                value = Integer.parseInt(decryptedValue);
            } else {
                value = Integer.parseInt(cipher);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }


}
