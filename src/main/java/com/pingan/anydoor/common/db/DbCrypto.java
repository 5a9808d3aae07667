/*
 * AES-encrypts and decrypts strings using a 16-character key taken from the ADConfigManager config
 * entry named by KEY. encrypt and decrypt are static synchronized, so concurrent calls take turns
 * on the class lock. Both return "" for "" and return null when anything throws. getStringColumn
 * reads a column from an HFDBResultSet and hands it to AnydoorDbHelper.OprMsgTable.decrypt rather
 * than to this class's decrypt.
 */
package com.pingan.anydoor.common.db;

import android.text.TextUtils;

import com.garnonia.hyperion.core.hfdatabase.HFDBResultSet;
import com.garnonia.hyperion.core.hfendecrypt.AESCoder;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.common.ADConfigManager;

/**
 * 数据加密解密工具类
 */
public final class DbCrypto {
    /**
     * Name of the config entry that is looked up, not the key material itself.
     */
    private static final String KEY = "pcenterrsapublickey";

    /**
     * 从查询出来的数据集中根据列名获取对应值，并且解密
     *
     * @param cursor 当前Cursor
     * @param key    列名
     * @return 解密后的值
     */
    public static String getStringColumn(HFDBResultSet cursor, String key) {
        // A null cursor or an empty column name returns "".
        String result = "";
        if ((null != cursor) && !TextUtils.isEmpty(key)) {
            int colIndex = cursor.getColumnIndexByKey(key);
            result = AnydoorDbHelper.OprMsgTable.decrypt(cursor.getStringValue(colIndex));
        }
        return result;
    }

    /**
     * 解密
     *
     * @param input 待解密字符串
     * @return 解密后字符串
     */
    public static synchronized String decrypt(String input) {

        String encrypted = "";
        // Only exactly "" takes this shortcut; a null input goes into the try block.
        if ("".equals(input)) {
            encrypted = "";
        } else {
            try {
                // The config value must have at least 16 characters; a shorter or missing value
                // throws inside the try and the method returns null.
                String KEY_16 = ADConfigManager.getInstance().getConfig(KEY).substring(0, 16);
                // The output is trimmed, so leading and trailing whitespace in the plaintext is
                // lost.
                encrypted = AESCoder.decrypt(input, KEY_16).trim();
            } catch (Exception e) {
                // Callers must handle null here, which differs from the "" returned for empty
                // input.
                encrypted = null;
                HFLogger.e(e);
            }
        }
        return encrypted;
    }

    /**
     * 加密
     *
     * @param srcStr 待加密字符串
     * @return 加密后的字符串
     */
    public static synchronized String encrypt(String srcStr) {
        String decrypted = "";
        if ("".equals(srcStr)) {
            decrypted = "";
        } else {
            try {
                String KEY_16 = ADConfigManager.getInstance().getConfig(KEY).substring(0, 16);
                // Unlike decrypt, the result is not trimmed.
                decrypted = AESCoder.encrypt(srcStr, KEY_16);
            } catch (Exception e) {
                decrypted = null;
                HFLogger.e(e);
            }
        }
        return decrypted;
    }
}
