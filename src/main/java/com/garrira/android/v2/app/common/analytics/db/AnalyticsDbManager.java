/*
 * Stores analytics points in the point table, reads them back oldest first by _id in batches of
 * ConfigManager's cleanPercent, deletes them by row id, and trims whole runs when the database
 * file grows past a size limit. There is one eagerly created instance, and each query or write
 * runs while holding its lock, so these steps don't interleave across threads. Points read back
 * carry their row id as cacheId, which loadPointsAfter uses to continue after a batch and
 * deletePoints uses to remove rows.
 */
package com.garrira.android.v2.app.common.analytics.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.config.ConfigManager;
import com.garrira.android.v2.app.common.analytics.model.StreamEvent;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsDbManager {

    private static AnalyticsDbManager instance = new AnalyticsDbManager();

    public static AnalyticsDbManager getInstance() {
        return instance;
    }

    private AnalyticsDbManager(){

    }

    public synchronized void insertPoints(List<StreamEvent> points) {
        SQLiteDatabase db = null;
        try {
            db = AnalyticsDbHelper.getInstance(GlobalApp.getApp()).getWritableDatabase();
            // All points go in one transaction. If any step throws, the error is logged and
            // endTransaction runs without setTransactionSuccessful, so the whole batch is rolled
            // back and none of it is stored.
            db.beginTransaction();
            int size = points.size();
            for (int i = 0; i < size; i++) {
                StreamEvent point = points.get(i);
                // 创建ContentValues
                ContentValues cv = new ContentValues();
                // A point read from the table keeps its row id, so saving it again adds no row.
                if (point.getCacheId() > 0) {
                    cv.put("_id", point.getCacheId());
                }
                // run_id stores the point's start time, the same value ReportBuilder groups
                // streams by.
                cv.put("run_id", point.getStartTime());
                cv.put("point_id", point.getId());
                cv.put("point_type", point.getPointType());
                cv.put("app_version", point.getTag());
                cv.put("timestamp", point.getTime());
                // Points without extras leave point_params null, which readPoint skips when
                // reading back.
                if (point.getExtras() != null) {
                    JSONObject params = point.getExtras();
                    cv.put("point_params", !(params instanceof JSONObject) ? params.toString()
                                              : NBSJSONObjectInstrumentation.toString(params));
                }
                // 插入
                if (!(db instanceof SQLiteDatabase)) {
                    db.insert("point", null, cv);
                }   else {
                    NBSSQLiteInstrumentation.insert(db, "point", null, cv);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logError(e.toString());
        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void savePoints(List<StreamEvent> points) {
        // insertPoints catches its own errors, so the clear below runs whether or not the rows
        // were written.
        insertPoints(points);
        // The next round reads them back from the table, together with the points stored since.
        points.clear();
    }

    public synchronized int getPointCount() {
        int pointCount = 0;
        SQLiteDatabase db = AnalyticsDbHelper.getInstance(GlobalApp.getApp()).getReadableDatabase();
        Cursor cursor;
        if(!(db instanceof SQLiteDatabase)) {
            cursor = db.query("point", null, null, null, null, null, null);
        }  else {
            cursor = NBSSQLiteInstrumentation.query(db, "point", null, null, null, null, null, null);
        }

        // The count is taken from a cursor over every row of the point table.
        pointCount = cursor.getCount();
        cursor.close();

        return pointCount;
    }

    public void loadPoints(List<StreamEvent> points) {
        // Appends up to cleanPercent rows, 100 by default, oldest _id first, without clearing the
        // list.
        loadPointsLimited(points, ConfigManager.getInstance().getCleanPercent());
    }

    public void loadPointsLimited(List<StreamEvent> points, int limit) {
        Cursor cursor = null;
        try {
            synchronized (this) {
                SQLiteDatabase db = AnalyticsDbHelper.getInstance(GlobalApp.getApp()).getReadableDatabase();
                String[] selectionArgs = {String.valueOf(limit)};
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery("SELECT * FROM point ORDER BY _id ASC LIMIT ? ", selectionArgs);
                }  else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, "SELECT * FROM point ORDER BY _id ASC LIMIT ? ", selectionArgs);
                }
                while (cursor.moveToNext()) {
                    StreamEvent point = readPoint(cursor);
                    points.add(point);
                }
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void loadPointsAfter(List<StreamEvent> points) {

        Cursor cursor = null;
        try {
            // The list must be non-empty. On an empty list this get throws, the catch below logs
            // it, and nothing is loaded.
            StreamEvent last = points.get(points.size() - 1);
            // Continues after the last point's row id; e.g. a list ending at cacheId 250 with the
            // default limit appends the rows with _id above 250, at most 100 of them.
            int cacheId = last.getCacheId();

            synchronized (this) {
                SQLiteDatabase db = AnalyticsDbHelper.getInstance(GlobalApp.getApp()).getReadableDatabase();
                String[] selectionArgs = {String.valueOf(cacheId), String.valueOf(ConfigManager.getInstance().getCleanPercent())};
                if(!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery("SELECT * FROM point WHERE _id > ? ORDER BY _id ASC LIMIT ? " , selectionArgs);
                }  else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, "SELECT * FROM point WHERE _id > ? ORDER BY _id ASC LIMIT ? " , selectionArgs);
                }
                while (cursor.moveToNext()) {
                    StreamEvent point = readPoint(cursor);
                    points.add(point);
                }
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void cleanByStrategy2() {
        // The target size in KB is maxDbSize reduced by retryUpCount percent: with the defaults,
        // 2048 * (1 - 30/100) = 1433.6, cast down to 1433.
        int maxLimit = (int) (ConfigManager.getInstance().getMaxDbSize() * (1 - (ConfigManager.getInstance().getRetryUpCount() / 100.0f)));

        try {
            synchronized (this) {
                SQLiteDatabase db = AnalyticsDbHelper.getInstance(GlobalApp.getApp()).getWritableDatabase();
                // Each pass deletes every row of the oldest cleanPercent distinct run_ids, 100 by
                // default, then checks the file size again; the empty-table check stops the loop
                // once nothing is left to delete.
                while (getDatabaseSize() > maxLimit) {
                    // 删除最早的若干个 run_id 对应的记录
                    db.execSQL("DELETE FROM point WHERE run_id IN (SELECT DISTINCT run_id FROM point ORDER BY run_id ASC LIMIT ?)", new String[]{"" + ConfigManager.getInstance().getCleanPercent()});
                    // getPointCount takes the same lock this block already holds, which Java's
                    // reentrant monitors allow.
                    int count = getPointCount();
                    if (count == 0) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError("AnalyticsDBManager cleanByStrategy() catch SQLiteException : " + e);
        }
    }

    public synchronized void deleteAll(){
        // Removes every row of the point table in one statement; the config table is left as it
        // is.
        SQLiteDatabase db = AnalyticsDbHelper.getInstance(GlobalApp.getApp()).getWritableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete("point", null, null);
        } else {
            NBSSQLiteInstrumentation.delete(db, "point", null, null);
        }
    }

    public StreamEvent readPoint(Cursor cursor) {
        StreamEvent point = new StreamEvent();
        // Keeping _id as cacheId is what lets the point later be deleted or rewritten in place.
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        point.setCacheId(id);
        point.setId(cursor.getInt(cursor.getColumnIndex("point_id")));
        point.setStartTime(cursor.getLong(cursor.getColumnIndex("run_id")));
        point.setPointType(cursor.getString(cursor.getColumnIndex("point_type")));
        point.setTime(cursor.getLong(cursor.getColumnIndex("timestamp")));
        point.setTag(cursor.getString(cursor.getColumnIndex("app_version")));
        // 取出parms
        String paramsStr = cursor.getString(cursor.getColumnIndex("point_params"));
        // Empty or missing params leave the point without extras. If the text isn't valid JSON,
        // the error is printed and the point is still returned without them.
        if (StringUtils.isNotEmpty(paramsStr)) {
            try {
                JSONObject params = NBSJSONObjectInstrumentation.init(paramsStr);
                if (params.length() > 0) {
                    Iterator<String> paramsKeys = params.keys();
                    while (paramsKeys.hasNext()) {
                        String key = paramsKeys.next();
                        point.put(key, params.get(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return point;
    }

    public synchronized boolean deletePoints(List<Integer> ids) {
        int delCnt = 0;
        SQLiteDatabase db = AnalyticsDbHelper.getInstance(GlobalApp.getApp()).getWritableDatabase();
        try {
            // There is one placeholder per id; e.g. ids [4, 9, 12] give "_id IN (?,?,?)" with the
            // arguments "4", "9", "12".
            String whereClause = "_id IN (" + placeholders(ids) + ")";
            String[] whereArgs = toArgs(ids);

            if (!(db instanceof SQLiteDatabase)) {
                delCnt = db.delete("point", whereClause, whereArgs);
            }   else {
                delCnt = NBSSQLiteInstrumentation.delete(db, "point", whereClause, whereArgs);
            }
        } catch (SQLiteException e) {
            Logger.logError(e.toString());
        }

        // Returns true when at least one row was removed; a SQLiteException is logged and reported
        // as false.
        return delCnt > 0;
    }

    private String placeholders(List<Integer> ids) {
        StringBuilder ret = new StringBuilder("?");
        // Starts from one "?" and adds ",?" for every id after the first, so the count matches
        // toArgs for a non-empty list.
        for (int i = 1; i < ids.size(); i++) {
            ret.append(",?");
        }
        return ret.toString();
    }

    private String[] toArgs(List<Integer> ids) {
        String[] ret = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            ret[i] = String.valueOf(ids.get(i));
        }
        return ret;
    }

    public long getDatabaseSize() {
        File file = GlobalApp.getApp().getDatabasePath("garriraAnalytics");
        long mSize = 0L;
        if (file != null) {
            // The size is in whole KB, rounded down; e.g. 1,500,000 bytes gives 1464. A file that
            // doesn't exist has length 0 and gives 0.
            mSize = file.length() / 1024L;
        }
        return mSize;
    }

}
