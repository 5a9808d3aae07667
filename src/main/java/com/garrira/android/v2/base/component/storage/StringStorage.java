/*
 * Stores values under a name alone by writing through putValue with a null key. Reads back the
 * first non-empty value stored for a name, decrypting it when that name is configured as
 * encrypted.
 */
package com.garrira.android.v2.base.component.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.component.storage.encrypt.StorageCipher;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * 只按name 存储的key value 容器
 */
public abstract class StringStorage extends SqliteKeyValueStore  {

    public String getNonEmptyValue(String key) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        String columns[] = {"_value"};
        String whereString = "_name = ?";
        String[] whereArgs = {String.valueOf(key)};
        Cursor cursor = null;

        // Starts empty, so a name with no rows, or a query that throws SQLiteException, yields an
        // empty string.
        String value = "" ;
        try {
            synchronized (this) {
                String tableName = getTableName();
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.query(tableName, columns, whereString, whereArgs, null, null, null);
                } else {
                    cursor = NBSSQLiteInstrumentation.query(db, tableName, columns, whereString, whereArgs, null, null, null);
                }
                // 取第一个非空的值
                while (cursor.moveToNext()) {
                    // value is overwritten on each row, so when no row holds a non-empty value the
                    // result is the last row's value, which may be empty or null.
                    value = cursor.getString(cursor.getColumnIndex("_value"));
                    if (StringUtils.isNotEmpty(value)) {
                        if (isEncryptedField(key)) {
                            value = StorageCipher.decryptString(value);
                        }
                        break;
                    }
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return value;
    }

    public String getString(String key) {
        return getNonEmptyValue(key);
    }

    public void putString(String key, String value) {
        storeValue(key, value);
    }

    public void storeValue(String key , String value){
        // With a null key, queryMap applies no key filter, so the name is checked across the whole
        // table before putValue chooses between update and insert.
        putValue(null,key,value);
    }
}
