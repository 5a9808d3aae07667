/*
 * Builds and runs CREATE TABLE statements for the row layout that SqliteKeyValueStore reads and
 * writes. The layout has an autoincrement _id, an optional text key column, and text _name and
 * _value columns.
 */
package com.garrira.android.v2.base.component.storage;

import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * SQLite Table操作工具类
 */
public class SqliteTableUtil {

    /**
     * 创建可以按指定Column的方式存储的表
     */
    public static void createTable(SQLiteDatabase db, String tableName, String keyColumn){
        StringBuilder createSql = new StringBuilder();
        createSql.append("create table ");
        // Table and column names are concatenated into the SQL unquoted, so they must be valid
        // SQLite identifiers.
        createSql.append(tableName);
        createSql.append("(_id integer primary key autoincrement, ");
        createSql.append(keyColumn);//Key列
        createSql.append(" text, _name text, _value text);");
        if(!(db instanceof SQLiteDatabase)){
            db.execSQL(createSql.toString());
        }else{
            NBSSQLiteInstrumentation.execSQL(db, createSql.toString());
        }
    }

    /**
     * 创建可以按只指定name 存储的表
     */
    public static void createTable(SQLiteDatabase db, String tableName){
        StringBuilder createSql = new StringBuilder();
        createSql.append("create table ");
        createSql.append(tableName);
        createSql.append("(_id integer primary key autoincrement, ");
        // This layout suits stores whose getKeyColumn returns empty, since those stores write only
        // _name and _value.
        createSql.append("_name text, _value text);");
        if(!(db instanceof SQLiteDatabase)){
            db.execSQL(createSql.toString());
        }else{
            NBSSQLiteInstrumentation.execSQL(db, createSql.toString());
        }
    }
}
