/*
 * Opens the SQLite database that stores analytics points, creating a point table and a config
 * table the first time it is opened.
 */
package com.garrira.android.v2.app.common.analytics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * Database "garriraAnalytics", version 1. AnalyticsDbManager.getDatabaseSize reads the file by the
 * same name, so both must change together.
 */
public class AnalyticsDbHelper extends SQLiteOpenHelper {

    private final static String DB_NAME = "garriraAnalytics";

    private static AnalyticsDbHelper instance;
    private AnalyticsDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /**
     * Keeps the first Context it is given for the rest of the process; later arguments are
     * ignored.
     */
    public static AnalyticsDbHelper getInstance(Context context){
        if(instance == null){
            instance = new AnalyticsDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建流水表
        if (!(db instanceof SQLiteDatabase)) {
            // AnalyticsDbManager maps these columns to StreamEvent fields: run_id holds the start
            // time, point_id the id, app_version the tag, timestamp the time, and point_params the
            // extras as JSON text. Renaming a column means changing its reads and writes too.
            db.execSQL("create table point(_id integer primary key autoincrement, run_id integer, point_id integer, point_type text, point_params text, app_version text, timestamp integer);");
        }  else {
            NBSSQLiteInstrumentation.execSQL(
                    db,
                    "create table point(_id integer primary key autoincrement, run_id integer, point_id integer, point_type text, point_params text, app_version text, timestamp integer);");
        }
        // 创建配置表
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("create table config(id integer primary key autoincrement, config_version integer, db_max_size int, retry_up_count integer, up_load_strategy text, db_clean_strategy text);");
        }  else {
            NBSSQLiteInstrumentation.execSQL(
                    db,
                    "create table config(id integer primary key autoincrement, config_version integer, db_max_size int, retry_up_count integer, up_load_strategy text, db_clean_strategy text);");
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
