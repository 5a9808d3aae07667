/*
 * Keeps a local SQLite cache named "cache_db" at schema version 5, with tables for news, push,
 * token, information and search history, and offers query, insert and delete helpers over them.
 * SQLiteOpenHelper runs onCreate, onUpgrade or onDowngrade the first time a database handle is
 * requested, so the tables exist before any helper touches them. The wrapped statements take the
 * NBSSQLiteInstrumentation branch for any non-null handle, because instanceof is false only for
 * null. Query helpers return open cursors, which the caller owns and must close.
 */
package com.garrira.android.cache2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

public class CacheDbHelper extends SQLiteOpenHelper {

    public CacheDbHelper(Context context) {
        // Version 5 drives the lifecycle: a file at version 4 or lower goes through onUpgrade, and
        // one at a higher version goes through onDowngrade. The null factory means default cursors
        // are used.
        super(context, "cache_db", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates the four base tables. news and token use integer keys, information uses a text
        // key, and push has only its key column.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("Create table news(_id integer primary key,_content text );");
        } else {
            NBSSQLiteInstrumentation.execSQL(db,"Create table news(_id integer primary key,_content text );");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("Create table push(_id integer primary key);");
        } else {
            NBSSQLiteInstrumentation.execSQL(db,"Create table push(_id integer primary key);");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("Create table token(_id integer primary key,_token text,_key text);");
        } else {
            NBSSQLiteInstrumentation.execSQL(db,"Create table token(_id integer primary key,_token text,_key text);");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE information(_id TEXT PRIMARY KEY ,  _content TEXT);");
        } else {
            NBSSQLiteInstrumentation.execSQL(db,"CREATE TABLE information(_id TEXT PRIMARY KEY ,  _content TEXT);");
        }
        // search_table is built in its own method so that onUpgrade can rebuild it alone.
        createSearchTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Logger.debug("SQLite", "oldVersion = " + oldVersion + ", newVersion = "
                + newVersion);

        // Upgrading from any version below 5 drops and recreates search_table, so search history
        // is lost while news, push, token and information keep their rows. Example: going from 4
        // to 5 runs createSearchTable once.
        if (oldVersion < 5) {
            createSearchTable(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade drops all five tables, deleting every cached row, and the onCreate call at
        // the end rebuilds them empty.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS news");
        } else {
            NBSSQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS news");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS push");
        } else {
            NBSSQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS push");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS token");
        } else {
            NBSSQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS token");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS information");
        } else {
            NBSSQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS information");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS search_table");
        } else {
            NBSSQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS search_table");
        }
        onCreate(db);
    }

    /**
     * Without the drop, CREATE TABLE would throw on an upgraded database that already has
     * search_table. The cost is that every call empties the search history.
     */
    private void createSearchTable(SQLiteDatabase db) {
        //if table exists, drop it then CreateSearchTable
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS search_table");
        } else {
            NBSSQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS search_table");
        }
        // _optime holds the System.currentTimeMillis value written by insertSearchRecord and is
        // the sort key of querySearchHistory.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE search_table(_search_product_id TEXT PRIMARY KEY, _search_product_name text, _search_fund_code text, _optime long);");
        } else {
            NBSSQLiteInstrumentation.execSQL(db,"CREATE TABLE search_table(_search_product_id TEXT PRIMARY KEY, _search_product_name text, _search_fund_code text, _optime long);");
        }
    }

    /**
     * Returns every news row and column, highest _id first.
     */
    public Cursor queryNews() {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            return db.query("news", null, null,
                    null, null, null, " _id desc");
        } else {
            return NBSSQLiteInstrumentation.query(db,"news", null, null,
                    null, null, null, " _id desc");
        }
    }

    /**
     * This is a plain insert on an integer _id primary key, so an id that is already present makes
     * it fail and return -1; CacheDbManager.saveNews deletes the id first for that reason. On
     * success the result is the new row id, which for an integer primary key equals id.
     */
    public long insertNews(int id, String content) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("_content", content);
        long result = 0;
        if (!(db instanceof SQLiteDatabase)) {
            result = db.insert("news", null, values);
        } else {
            result = NBSSQLiteInstrumentation.insert(db,"news", null, values);
        }
        return result;
    }

    /**
     * Rows come back highest _id first. After replaceToken there is at most one row, with _id 1.
     */
    public Cursor queryTokens() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            return db.query("token", null, null,
                    null, null, null, " _id desc");
        } else {
            return NBSSQLiteInstrumentation.query(db,"token", null, null,
                    null, null, null, " _id desc");
        }
    }

    /**
     * Deletes every token row but keeps the table.
     */
    public void deleteTokens() {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete("token", null, null);
        } else {
            NBSSQLiteInstrumentation.delete(db,"token", null, null);
        }
    }

    /**
     * Dropping and recreating the token table before the insert means the new token replaces
     * previous ones instead of adding to them. The single row gets _id 1, so the result is 1, or
     * -1 if the insert fails.
     */
    public long replaceToken(String token, String key) {
        SQLiteDatabase sd = this.getWritableDatabase();
        if (!(sd instanceof SQLiteDatabase)) {
            sd.execSQL("DROP TABLE IF EXISTS token");
        } else {
            NBSSQLiteInstrumentation.execSQL(sd,"DROP TABLE IF EXISTS token");
        }
        if (!(sd instanceof SQLiteDatabase)) {
            sd.execSQL("Create table token(_id integer primary key,_token text,_key text);");
        } else {
            NBSSQLiteInstrumentation.execSQL(sd,"Create table token(_id integer primary key,_token text,_key text);");
        }
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("_id", 1);
        values.put("_token", token);
        values.put("_key", key);
        long result = 0;
        if (!(db instanceof SQLiteDatabase)) {
            result = db.insert("token", null, values);
        } else {
            result = NBSSQLiteInstrumentation.insert(db,"token", null, values);
        }
        return result;
    }

    /**
     * Deletes the news row whose _id equals id, passed as a bound argument. An id that is not
     * stored deletes nothing.
     */
    public void deleteNews(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "_id=?";
        String[] args = {Integer.toString(id)};
        if (!(db instanceof SQLiteDatabase)) {
            db.delete("news", sql, args);
        } else {
            NBSSQLiteInstrumentation.delete(db,"news", sql, args);
        }
    }

    /**
     * CONFLICT_REPLACE removes any row with the same text _id before inserting. Saving the same id
     * twice therefore leaves one row holding the newer content. Returns the new row id, or -1.
     */
    public long insertInformation(String id, String content) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("_content", content);
        long result = -1;
        if (!(db instanceof SQLiteDatabase)) {
            result = db.insertWithOnConflict("information", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            result = NBSSQLiteInstrumentation.insertWithOnConflict(db,"information", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
        return result;
    }

    /**
     * 插入一条搜索记录
     */
    public boolean insertSearchRecord(String productId, String productName,
                                      String fundCode) {
        boolean success = true;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Rows are keyed by product id, so "insert or replace" overwrites an earlier search of
            // the same product with the new name, fund code and current time. That moves it to the
            // top of querySearchHistory.
            StringBuilder builder = new StringBuilder(16).append("insert or replace into ")
                    .append("search_table").append("(")
                    .append("_search_product_id").append(",")
                    .append("_search_product_name").append(",")
                    .append("_search_fund_code").append(",")
                    .append("_optime") .append(") values").append("(?,?,?,?)");
            // Bound values follow the order of the column list, and _optime gets the current time
            // in milliseconds. This statement runs directly on db.
            db.execSQL(builder.toString(),
                    new Object[]{productId, productName, fundCode, System.currentTimeMillis()});

        } catch (Exception e) {
            // Any exception from opening the database or executing the statement ends here, so
            // callers see only false.
            success = false;
            e.printStackTrace();
        }

        return success;
    }

    /**
     * 查询搜索历史记录，按时间排列，取前10 条
     */
    public Cursor querySearchHistory() {
        // Sorted by _optime descending and limited to "10". With 15 stored searches, only the ten
        // newest come back.
        SQLiteDatabase db = this.getReadableDatabase();

        if (!(db instanceof SQLiteDatabase)) {
            return db.query("search_table", null, null, null, null, null, "_optime desc", "10");
        } else {
            return NBSSQLiteInstrumentation.query(db,"search_table", null, null, null, null, null, "_optime desc", "10");
        }
    }

    /**
     * productId 为空时删除所有记录，否则删除指定的记录
     */
    public int deleteSearchRecord(String productId) {
        int count = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        // When StringUtils.isNotEmpty accepts productId, only that row is deleted (0 or 1 rows,
        // since it is the primary key); otherwise every search row is deleted. count is the number
        // of rows removed, e.g. 12 when clearing twelve stored searches.
        if (StringUtils.isNotEmpty(productId)) {
            String[] args = {productId};
            if (!(db instanceof SQLiteDatabase)) {
                count = db.delete("search_table", "_search_product_id=?", args);
            } else {
                count = NBSSQLiteInstrumentation.delete(db,"search_table", "_search_product_id=?", args);
            }
        } else {
            if (!(db instanceof SQLiteDatabase)) {
                count = db.delete("search_table", null, null);
            } else {
                count = NBSSQLiteInstrumentation.delete(db,"search_table", null, null);
            }
        }
        return count;
    }
}
