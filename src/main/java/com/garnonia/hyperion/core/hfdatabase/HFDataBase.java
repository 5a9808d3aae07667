package com.garnonia.hyperion.core.hfdatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garnonia.hyperion.core.hflog.HFLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A SQLite database file: created or migrated once by create(), then opened and closed around
 * its statements. Statements fail softly: they log and answer false or null.
 */
public class HFDataBase {

    private static final String TAG = "HFDataBase";
    private String path;
    private SQLiteDatabase db;

    /**
     * Opens dir/name, creating it, and brings it to version through the callback: onCreate for a
     * new file, onUpgrade or onDowngrade for another version. The database stays open.
     */
    public synchronized boolean create(String dir, String name, int version, IHFDBCreateCallback callback) {
        try {
            new File(dir).mkdirs();
            path = new File(dir, name).getAbsolutePath();
            open();
            int old = db.getVersion();
            if (old != version && callback != null) {
                if (old == 0) {
                    callback.onCreate(this);
                } else if (old < version) {
                    callback.onUpgrade(this, old, version);
                } else {
                    callback.onDowngrade(this, old, version);
                }
            }
            open();
            db.setVersion(version);
            return true;
        } catch (SQLException e) {
            HFLogger.e(TAG, e.toString());
            return false;
        }
    }

    /** Opens the file that create() set; does nothing when it is open. */
    public synchronized void open() {
        if (path != null && (db == null || !db.isOpen())) {
            db = SQLiteDatabase.openOrCreateDatabase(path, null);
        }
    }

    public synchronized void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
        db = null;
    }

    private boolean isOpen() {
        return db != null && db.isOpen();
    }

    /** Runs a statement that returns no rows. */
    public synchronized boolean execDML(String sql) {
        if (!isOpen()) {
            return false;
        }
        try {
            db.execSQL(sql);
            return true;
        } catch (SQLException e) {
            HFLogger.e(TAG, e.toString());
            return false;
        }
    }

    /** Runs a query; null when it fails or gives no row, else the rows on the first one. */
    public synchronized HFDBResultSet execQuery(String sql) {
        if (!isOpen()) {
            return null;
        }
        try {
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            return new HFDBResultSet(cursor);
        } catch (SQLException e) {
            HFLogger.e(TAG, e.toString());
            return null;
        }
    }

    /** Inserts a row; operation is SQLiteDatabase's conflict algorithm. */
    public synchronized boolean insert(String tableName, String nullColumnHack, ContentValues values, int operation) {
        try {
            return isOpen() && db.insertWithOnConflict(tableName, nullColumnHack, values, operation) != -1;
        } catch (SQLException e) {
            HFLogger.e(TAG, e.toString());
            return false;
        }
    }

    /** Sets updateVals on the rows whose columns equal all of conditions. */
    public synchronized boolean update(String tableName, ContentValues updateVals, ContentValues conditions, int conflictAlg) {
        if (!isOpen()) {
            return false;
        }
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<String>();
        if (conditions != null) {
            for (Map.Entry<String, Object> entry : conditions.valueSet()) {
                where.append(where.length() > 0 ? " AND " : "").append(entry.getKey()).append("=?");
                args.add(String.valueOf(entry.getValue()));
            }
        }
        try {
            return db.updateWithOnConflict(tableName, updateVals, where.length() > 0 ? where.toString() : null,
                    args.toArray(new String[0]), conflictAlg) > 0;
        } catch (SQLException e) {
            HFLogger.e(TAG, e.toString());
            return false;
        }
    }

    public synchronized boolean beginTransaction() {
        if (!isOpen()) {
            return false;
        }
        db.beginTransaction();
        return true;
    }

    public synchronized boolean commitTransaction() {
        if (!isOpen() || !db.inTransaction()) {
            return false;
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
    }

    public synchronized boolean rollbackTransaction() {
        if (!isOpen() || !db.inTransaction()) {
            return false;
        }
        db.endTransaction();
        return true;
    }

    public synchronized boolean isInTransaction() {
        return isOpen() && db.inTransaction();
    }

    public synchronized boolean isTableExists(String tableName) {
        if (!isOpen()) {
            return false;
        }
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[] { tableName });
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}
