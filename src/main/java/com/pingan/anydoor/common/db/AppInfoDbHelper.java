/*
 * Repeats the app info table schema, an autoincrement id and one TEXT appInfo column, with a
 * matching drop statement. The class is final and its only constructor is private, so outside code
 * cannot create one.
 */
package com.pingan.anydoor.common.db;

public final class AppInfoDbHelper {
    private static String TABLE_APP_INFO = "t_appinfo";
    private static String COLUMN_ID = "id";
    private static String COLUMN_APP_INFO = "appInfo";

    private static String CREATE_TABLE_APP_INFO = "CREATE TABLE IF NOT EXISTS "
            + TABLE_APP_INFO
            + "("
            + COLUMN_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + COLUMN_APP_INFO + " TEXT)";

    private static String DROP_TABLE_APP_INFO = "drop table if exists "
            + TABLE_APP_INFO;

    private AnydoorDbHelper parent;

    private AppInfoDbHelper(AnydoorDbHelper parent) {
    }

}
