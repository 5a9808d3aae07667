/*
 * Opens the SQLite database behind the ORMLite layer, which holds one table mapped from Module. A
 * single instance is built lazily through a holder class on the first getInstance call, using the
 * application context from GlobalApp. When the version rises, onUpgrade drops the table and builds
 * it again, so every stored row is lost.
 */
package com.garrira.android.lixianbao.database;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.lixianbao.local.Module;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "garrira_lixianbao";

    /**
     * Raising this number makes the framework call onUpgrade, which wipes the Module table.
     */
    private static final int DB_VERSION = 2;

    public static final DatabaseHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DatabaseHelper() {
        super(GlobalApp.getApp(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Module.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * when the database version is upgraded, just drop it and recreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Passing true ignores errors from the drop, so an absent table does not stop the
            // rebuild.
            TableUtils.dropTable(connectionSource, Module.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The one-argument onCreate from the ORMLite base class gets a connection source and calls
        // the two-argument onCreate above, so the table is created again after the drop.
        onCreate(sqLiteDatabase);
    }

    private static class SingletonHolder {
        private static final DatabaseHelper INSTANCE = new DatabaseHelper();
    }
}
