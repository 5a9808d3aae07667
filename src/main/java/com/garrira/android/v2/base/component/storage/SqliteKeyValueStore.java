/*
 * Implements a key/name/value store on one SQLite table, where each row has an optional key column
 * plus _name and _value columns. Subclasses supply the database helper, the table, the key column
 * and an encryption scope. EncryptConfigManager decides per column whether StorageCipher encrypts
 * it. Writers encrypt the field value and the key before touching the database, while readers
 * encrypt the lookup key and decrypt values on the way out. putValue reads the map first to choose
 * between update and insert. Database calls run inside synchronized(this), and all but deleteValue
 * catch SQLiteException and only print it.
 */
package com.garrira.android.v2.base.component.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.component.storage.encrypt.StorageCipher;
import com.garrira.android.v2.base.component.storage.encrypt.config.EncryptConfigManager;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.HashMap;
import java.util.Map;

/**
 * Key Value 样式的Sqlite存储容器
 * 多key 1value 不会覆盖， 如果只要单一key  请保证getKeyColumn方法返回null 值
 */
public abstract class SqliteKeyValueStore {

    /**
     * 返回当前的数据库实例
     */
    public abstract SQLiteOpenHelper getDbHelper();

    /**
     * 返回存储的表名
     */
    public abstract String getTableName();

    /**
     * 返回key的列名
     */
    public abstract String getKeyColumn();

    /**
     * 获取加密的Scope
     */
    public abstract String getScope();

    /**
     * 判断字段是否加密
     */
    public boolean isEncryptedField(String columnName){
        // Field names are passed here as column names, so encryption is configured per stored name
        // as well as for the key column.
        return EncryptConfigManager.getInstance().isEncryptedColumn(getScope(), getTableName(), columnName);
    }

    /**
     * 插入3个字段到数据库表中
     */
    public void insertValue(String keyValue, String fieldName, String fieldValue){
        if(isEncryptedField(fieldName)){
            fieldValue = StorageCipher.encryptValue(fieldValue);
        }

        // The key is stored encrypted, so later lookups match only if the lookup key is encrypted
        // the same way, as queryMap and the other writers do.
        if(isEncryptedField(getKeyColumn())){
            keyValue = StorageCipher.encryptValue(keyValue);
        }

        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        ContentValues values = new ContentValues();
        // Single-key tables return an empty key column, and then the row holds only _name and
        // _value.
        if(StringUtils.isNotEmpty(getKeyColumn())){
            values.put(getKeyColumn(), keyValue);
        }
        values.put("_name", fieldName);
        values.put("_value", fieldValue);
        try {
            // Locking on the instance serializes this store's database calls with its other
            // methods, but not with other store instances that share the database.
            synchronized(this){
                String tableName = getTableName();
                if (!(db instanceof SQLiteDatabase)) {
                    db.insert(tableName, null, values);
                }else {
                    NBSSQLiteInstrumentation.insert(db, tableName, null, values);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新字段的值
     */
    public void updateValue(String keyValue, String fieldName,String fieldValue){
        if(isEncryptedField(fieldName)){
            fieldValue = StorageCipher.encryptValue(fieldValue);
        }
        if(isEncryptedField(getKeyColumn())){
            keyValue = StorageCipher.encryptValue(keyValue);
        }

        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_value", fieldValue);
        String whereString = "_name = ?";
        String[] whereArgs = {String.valueOf(fieldName)};
        // Without a key column, the filter is only the name, so every row with that name is
        // updated. With a key column named owner, the clause becomes _name = ? AND owner = ? with
        // the arguments fieldName and keyValue.
        if(StringUtils.isNotEmpty(getKeyColumn())){
            whereString += " AND "+getKeyColumn()+" = ?";
            whereArgs = new String[]{String.valueOf(fieldName), String.valueOf(keyValue)};
        }
        try {
            synchronized(this){
                String tableName = getTableName();
                if(!(db instanceof SQLiteDatabase)){
                    db.update(tableName, values , whereString, whereArgs);
                }else{
                    NBSSQLiteInstrumentation.update(db, tableName, values, whereString, whereArgs);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定的Key value值
     */
    public void deleteValue(String keyValue, String fieldName){

        if(isEncryptedField(getKeyColumn())){
            keyValue = StorageCipher.encryptValue(keyValue);
        }

        // Unlike the other writers, this method has no SQLiteException handler, so a failing
        // delete reaches the caller.
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        String whereString = "_name = ?";
        String[] whereArgs = {String.valueOf(fieldName)};
        if(StringUtils.isNotEmpty(getKeyColumn())){
            whereString += " AND "+getKeyColumn()+" = ?";
            whereArgs = new String[]{String.valueOf(fieldName), String.valueOf(keyValue)};
        }

        synchronized(this){
            String tableName = getTableName();
            if(!(db instanceof SQLiteDatabase)){
                db.delete(tableName, whereString, whereArgs);
            }else{
                NBSSQLiteInstrumentation.delete(db, tableName, whereString, whereArgs);
            }
        }
    }

    public void putValue(String keyValue, String fieldName, String fieldValue){
        // When the key is empty or there is no key column, queryMap reads the whole table, so the
        // name is then matched across all rows.
        Map<String,String> map = queryMap(keyValue);
        if(map.containsKey(fieldName)){
            updateValue(keyValue,fieldName,fieldValue);
        }else{
            insertValue(keyValue, fieldName, fieldValue);
        }
    }

    /**
     * 查找指定key Value值下的所有name 集合
     */
    public Map<String,String> queryMap(String keyValue){
        if(isEncryptedField(getKeyColumn())){
            keyValue = StorageCipher.encryptValue(keyValue);
        }

        SQLiteDatabase db = getDbHelper().getReadableDatabase() ;
        String columns[] = {"_name", "_value"};
        String whereString = null;
        String[] whereArgs = null;

        // With no key column, or an empty or null key, no filter is applied and every row in the
        // table is read.
        if(StringUtils.isNotEmpty(getKeyColumn()) && StringUtils.isNotEmpty(keyValue)){
            whereString = getKeyColumn() +" = ?";
            whereArgs = new String[]{keyValue};
        }
        Cursor cursor = null;

        Map<String,String> properties = new HashMap<String, String>();
        try {
            synchronized(this){
                String tableName = getTableName();
                if(!(db instanceof SQLiteDatabase)){
                    cursor = db.query(tableName, columns, whereString, whereArgs, null, null, null);
                }else{
                    cursor =  NBSSQLiteInstrumentation.query(db, tableName, columns, whereString, whereArgs, null, null, null);
                }

                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("_name"));
                    String value = cursor.getString(cursor.getColumnIndex("_value"));
                    // Decryption is chosen per row from the stored name, matching how insertValue
                    // and updateValue chose encryption by field name.
                    if(isEncryptedField(name)){
                        value = StorageCipher.decryptString(value);
                    }
                    // If several rows share a name, the row read last wins in the map.
                    properties.put(name, value);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }

        return properties;
    }

    /**
     * 查找指定name 下的keyValue集合
     */
    public Map<String,String> queryByName(String name){
        SQLiteDatabase db = getDbHelper().getReadableDatabase() ;
        // Reads the key column instead of _name, so the result maps each key to the value stored
        // under the given name, and duplicate keys keep the last row read.
        String columns[] = {getKeyColumn(), "_value"};
        String whereString = "_name = ?";
        // The name is matched in plain text because the writers never encrypt _name.
        String[] whereArgs = {String.valueOf(name)};

        Cursor cursor = null;
        Map<String,String> properties = new HashMap<String, String>();
        try {
            synchronized(this){
                String tableName = getTableName();
                if(!(db instanceof SQLiteDatabase)){
                    cursor = db.query(tableName, columns, whereString, whereArgs, null, null, null);
                }else{
                    cursor =  NBSSQLiteInstrumentation.query(db, tableName, columns, whereString, whereArgs, null, null, null);
                }

                while (cursor.moveToNext()) {
                    String keyValue = cursor.getString(cursor.getColumnIndex(getKeyColumn()));
                    String value = cursor.getString(cursor.getColumnIndex("_value"));
                    // Keys stored encrypted under the key column's config are decrypted here
                    // before they become map keys.
                    if(isEncryptedField(getKeyColumn())){
                        keyValue = StorageCipher.decryptString(keyValue);
                    }
                    if(isEncryptedField(name)){
                        value = StorageCipher.decryptString(value);
                    }
                    properties.put(keyValue,value);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        return properties;
    }
}
