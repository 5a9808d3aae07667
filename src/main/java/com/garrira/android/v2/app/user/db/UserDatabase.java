/*
 * Provides one shared key-value store over user.db, in which the static getters choose the table
 * that later reads and writes use, and the key column follows from that table. The chosen table
 * stays on the single instance until the next getInstance or getInstanceForTable call changes it,
 * so callers pick the table right before they use it.
 */
package com.garrira.android.v2.app.user.db;

import android.database.sqlite.SQLiteOpenHelper;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.base.component.storage.SimpleStorage;

public class UserDatabase extends SimpleStorage {
    /**
     * Built when the class is first loaded, so GlobalApp.getApp() must already return the
     * application at that point.
     */
    private static UserDatabase instance = new UserDatabase();
    private UserDbHelper helper;
    private String tableName;

    private UserDatabase() {
        tableName = "user";
        helper = new UserDbHelper(GlobalApp.getApp());
    }

    public static UserDatabase getInstance() {
        instance.tableName = "user";
        return instance;
    }

    public static UserDatabase getInstanceForTable(String table) {
        instance.tableName = table;
        return instance;
    }

    @Override public SQLiteOpenHelper getDbHelper() {
        return helper;
    }

    @Override public String getTableName() {
        return tableName;
    }

    @Override public String getKeyColumn() {
        // Matches the key columns that UserDbHelper creates: user_compatible rows are keyed by
        // user_name, and every other table name gives user_id.
        return "user_compatible".equals(tableName) ? "user_name" : "user_id";
    }

    public String getUserValue(String userId, String name) {
        return getValue(userId, name);
    }

    public String getString(String userId, String name) {
        return getValue(userId, name);
    }

    public void putString(String userId, String name, String value) {
        put(userId, name, value);
    }

    @Override public String getScope() {
        return "user.db";
    }
}
