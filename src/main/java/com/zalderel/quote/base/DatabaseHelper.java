/*
 * Process-wide ORMLite helper for the app's SQLite database. Table classes are registered
 * statically, and the database name and version are read only when init builds the single
 * instance, so they must be set first. onCreate stores the connection source and creates every
 * registered table; onUpgrade only creates tables that are missing and leaves existing ones
 * unchanged.
 */
package com.zalderel.quote.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static DatabaseHelper instance;
    public static int version = 0;
    /**
     * Duplicates are allowed, and createTableIfNotExists keeps a second pass over the same class
     * harmless.
     */
    private static List<Class<?>> tableClasses = new ArrayList<Class<?>>();
    private static String databaseName = "user.db";

    private boolean closeable = false;

    public static void setDatabaseName(String databaseName) {
        DatabaseHelper.databaseName = databaseName;
    }

    private DatabaseHelper(Context context) {
        super(context, databaseName, null, version);
    }

    public static void init(Context context) {
        // Locking on the class makes concurrent first calls build one instance; contexts passed
        // after that are ignored.
        synchronized (DatabaseHelper.class) {
            if (instance == null) {
                instance = new DatabaseHelper(context);
            }
        }
    }

    /**
     * Null until init has run.
     */
    public static DatabaseHelper getInstance() {
        return instance;
    }

    public static void registerTable(Class<?> clazz) {
        tableClasses.add(clazz);
    }

    ConnectionSource connectionSource;

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        this.connectionSource = connectionSource;
        createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        for (Class<?> clazz : tableClasses) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, clazz);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void close() {
        // closeable starts false, so super.close runs only once that flag is true.
        if (closeable) {
            super.close();
        }
    }

    public void createTables() {
        try {
            // connectionSource is set only in onCreate, so calling this before the database is
            // first created does nothing.
            if (connectionSource == null) {
                return;
            }
            for (Class<?> clazz : tableClasses) {
                TableUtils.createTableIfNotExists(connectionSource, clazz);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
