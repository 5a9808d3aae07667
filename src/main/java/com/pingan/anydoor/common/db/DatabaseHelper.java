/*
 * Uses Android's SQLiteOpenHelper on anydoor.db at version 25 to catch a schema version change. On
 * upgrade or downgrade it copies data out of the t_notification and t_pull_time tables into
 * MsgCenterManager, then removes the old tables and the database file. onCreate only logs, and
 * onUpgrade and onDowngrade both go into migrateAndReset. Message rows are read column by column,
 * passed through SecondMenuView.xorCrypt, and handed to MsgCenterManager.addMsgData, while
 * pull-time rows become Bundles for addPullTimeData. dropAllTables runs last, so both migrations
 * must finish before the tables are removed.
 */
package com.pingan.anydoor.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.common.utils.CommonUtils;
import com.pingan.anydoor.common.utils.SecondMenuView;
import com.pingan.anydoor.module.msgcenter.MsgCenterManager;
import com.pingan.anydoor.module.msgcenter.module.MsgItem;

/**
 * 数据库辅助类
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * 列不存在时getColumnIndex返回的索引值
     */
    private int sdkReadedColumn = -1;
    /**
     * app上下文
     */
    private Context mContext = null;

    /**
     * 构造方法，版本号为25
     *
     * @param context 上下文
     */
    public DatabaseHelper(Context context) {
        // Uses the same file name and version that DBManager.initDatabase passes to
        // HFDataBase.create. SQLiteOpenHelper compares 25 with the stored version when a database
        // is opened through this helper.
        super(context, "anydoor.db", null, 25);
        // Kept for dropAllTables, which deletes the database file through it; if this is null, the
        // file is left in place.
        mContext = context;
        HFLogger.i("DBupdate", "数据库升级构造方法");
    }

    /**
     * 初始化时执行
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only logs; this helper creates no tables of its own.
        HFLogger.i("DBupdate", "数据库升级onCreate");
    }

    /**
     * 数据库升级
     *
     * @param db         数据库
     * @param oldVersion 旧的版本号
     * @param newVersion 新的版本号
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        HFLogger.i("DBupdate", "数据库升级onUpgrade" + newVersion);
        // The version numbers are not inspected, so every upgrade, whatever its step, takes the
        // same migrate-and-reset path.
        migrateAndReset(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        HFLogger.i("DBupdate", "数据库升级onDowngrade");
        // A downgrade is handled exactly like an upgrade.
        migrateAndReset(db);
    }

    /**
     * 迁移并重置数据库
     *
     * @param db 要操作的数据库
     */
    private void migrateAndReset(SQLiteDatabase db) {
        // Both the migration and the reset require both legacy tables. If either one is missing,
        // nothing is read, dropped or deleted.
        if (db != null && CommonUtils.isTableExist(db, "t_notification")
                && CommonUtils.isTableExist(db, "t_pull_time")) {
            SQLiteDatabase notiDb = db;
            //消息表数据迁移
            if (CommonUtils.isTableEmpty(db, "t_notification")) {
                String sql = "select * from " + "t_notification";
                Cursor cursor = null;
                // For any non-null db the instanceof test holds, so the query goes through
                // NBSSQLiteInstrumentation.rawQuery.
                if (!(notiDb instanceof SQLiteDatabase)) {
                    cursor = notiDb.rawQuery(sql, null);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(notiDb, sql, null);
                }
                if (cursor != null) {
                    // One MsgItem is created before the loop; for each row its fields are
                    // overwritten before it is passed to addMsgData.
                    MsgItem item = new MsgItem();
                    while (cursor.moveToNext()) {
                        // Every copied column except msgTime goes through SecondMenuView.xorCrypt;
                        // msgTime is copied as stored.
                        item.setPullMessageId(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("pullMessageId"))));
                        item.setAppId(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("appId"))));
                        item.setMsgTitle(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("msgTitle"))));
                        item.setMsgContent(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("msgContent"))));
                        item.setBusinessType(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("businessType"))));
                        item.setMsgType(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("msgType"))));
                        item.setImgUrl(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("imgUrl"))));
                        item.setTag(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("tag"))));
                        item.setActionType(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("actionType"))));
                        item.setActionValue(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("actionValue"))));
                        item.setIsReaded(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("isReaded"))));
                        item.setMsgTime(cursor.getString(cursor.getColumnIndex("msgTime")));
                        // getColumnIndex returns -1 for a missing column, which equals
                        // sdkReadedColumn. Example: a table without sdkIsReaded gives -1 == -1, so
                        // the value is read from isDisplayed; a table with sdkIsReaded at index 14
                        // gives 14 != -1, so sdkIsReaded is used.
                        int column = this.sdkReadedColumn == cursor.getColumnIndex("sdkIsReaded")
                                ? cursor.getColumnIndex("isDisplayed") : cursor.getColumnIndex("sdkIsReaded");
                        item.setIsDisplayed(SecondMenuView.xorCrypt(cursor.getString(column)));
                        item.setBusinessTypeTxt(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("businessTypeTxt"))));
                        item.setUserType(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("userType"))));
                        item.setUserId(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("userId"))));
                        item.setEx(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("ex"))));
                        item.setExParams(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("exParams"))));
                        // Migrated messages always get isProtected "0" rather than a stored value.
                        item.setIsProtected("0");
                        HFLogger.e("DBupdate", "消息内容是:" + item.toString());
                        // The result of addMsgData is only logged; a failed insert does not stop
                        // the loop.
                        HFLogger.e("DBupdate", "数据库插入状态--->" + MsgCenterManager.getInstance().addMsgData(item));
                    }
                    cursor.close();
                }
            }
            //拉取时间表数据迁移
            migratePullTimes(db, "t_pull_time");
            //删除所有表
            dropAllTables(db);
        }
    }

    /**
     * 读取消息数据表中的消息存入消息中心
     *
     * @param databese  数据库
     * @param tableName 消息数据表名
     */
    private void loadMessagesFromTable(SQLiteDatabase databese, String tableName) {
        // Uses the same row mapping as the inline loop in migrateAndReset, but for any table name
        // and without the existence checks. Rows are read only when CommonUtils.isTableEmpty
        // returns true.
        if (CommonUtils.isTableEmpty(databese, tableName)) {
            // tableName is concatenated into the query as given.
            String sql = "select * from " + tableName;
            Cursor cursor = null;
            if (!(databese instanceof SQLiteDatabase)) {
                cursor = databese.rawQuery(sql, null);
            } else {
                cursor = NBSSQLiteInstrumentation.rawQuery(databese, sql, null);
            }
            if (cursor != null) {
                MsgItem item = new MsgItem();
                while (cursor.moveToNext()) {
                    item.setPullMessageId(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("pullMessageId"))));
                    item.setAppId(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("appId"))));
                    item.setMsgTitle(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("msgTitle"))));
                    item.setMsgContent(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("msgContent"))));
                    item.setBusinessType(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("businessType"))));
                    item.setMsgType(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("msgType"))));
                    item.setImgUrl(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("imgUrl"))));
                    item.setTag(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("tag"))));
                    item.setActionType(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("actionType"))));
                    item.setActionValue(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("actionValue"))));
                    item.setIsReaded(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("isReaded"))));
                    item.setMsgTime(cursor.getString(cursor.getColumnIndex("msgTime")));
                    // Same sdkIsReaded-or-isDisplayed fallback as in migrateAndReset, driven by
                    // the -1 that getColumnIndex returns for a missing column.
                    int column = this.sdkReadedColumn == cursor.getColumnIndex("sdkIsReaded") ? cursor.getColumnIndex("isDisplayed") : cursor.getColumnIndex("sdkIsReaded");
                    item.setIsDisplayed(SecondMenuView.xorCrypt(cursor.getString(column)));
                    item.setBusinessTypeTxt(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("businessTypeTxt"))));
                    item.setUserType(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("userType"))));
                    item.setUserId(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("userId"))));
                    item.setEx(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("ex"))));
                    item.setExParams(SecondMenuView.xorCrypt(cursor.getString(cursor.getColumnIndex("exParams"))));
                    item.setIsProtected("0");
                    HFLogger.e("DBupdate", "消息内容是:" + item.toString());
                    HFLogger.e("DBupdate", "数据库插入状态--->" + MsgCenterManager.getInstance().addMsgData(item));
                }
                cursor.close();
            }
        }
    }

    /**
     * 读取数据表数据，更新缓存表数据
     *
     * @param databese  数据库
     * @param tableName 拉取时间数据表名
     */
    private static void migratePullTimes(SQLiteDatabase databese, String tableName) {
        // Copies rows only when CommonUtils.isTableEmpty returns true. The method is static
        // because it uses no instance state.
        if (CommonUtils.isTableEmpty(databese, tableName)) {
            String sql = "select * from " + tableName;
            Cursor cursor = null;
            if (!(databese instanceof SQLiteDatabase)) {
                cursor = databese.rawQuery(sql, null);
            } else {
                cursor = NBSSQLiteInstrumentation.rawQuery(databese, sql, null);
            }
            if (cursor != null) {
                // One Bundle is reused; each row overwrites all three keys before addPullTimeData
                // is called.
                Bundle bundle = new Bundle();
                while (cursor.moveToNext()) {
                    bundle.putString("mamcId", cursor.getString(cursor.getColumnIndex("mamcId")));
                    bundle.putString("pullMsgTime", cursor.getString(cursor.getColumnIndex("pullMsgTime")));
                    // An mamcId of -1 maps to pullMsgType "0" and every other id maps to "1".
                    // Example: a row with mamcId -1 gets "0", and a row with mamcId 7 gets "1".
                    if (cursor.getString(cursor.getColumnIndex("mamcId")).equalsIgnoreCase("-1")) {
                        bundle.putString("pullMsgType", "0");
                    } else {
                        bundle.putString("pullMsgType", "1");
                    }
                    MsgCenterManager.getInstance().addPullTimeData(bundle);
                }
                cursor.close();
            }
        }
    }

    /**
     * 删除数据库所有表
     *
     * @param db 要操作的数据库
     */
    private boolean dropAllTables(SQLiteDatabase db) {
        // Returns true only when the file deletion succeeds; it is false for a null db or a null
        // context.
        boolean result = false;
        if (db != null) {
            // Each of the eight drops uses IF EXISTS, so missing tables are skipped without error.
            // For a non-null db every drop goes through NBSSQLiteInstrumentation.execSQL.
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("drop table if exists t_appinfo");
            } else {
                NBSSQLiteInstrumentation.execSQL(db, "drop table if exists t_appinfo");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("drop table if exists t_oprmsg");
            } else {
                NBSSQLiteInstrumentation.execSQL(db, "drop table if exists t_oprmsg");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("drop table if exists t_icon");
            } else {
                NBSSQLiteInstrumentation.execSQL(db, "drop table if exists t_icon");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("drop table if exists t_initial_config");
            } else {
                NBSSQLiteInstrumentation.execSQL(db, "drop table if exists t_initial_config");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("drop table if exists t_plugin");
            } else {
                NBSSQLiteInstrumentation.execSQL(db, "drop table if exists t_plugin");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("drop table if exists t_voice");
            } else {
                NBSSQLiteInstrumentation.execSQL(db, "drop table if exists t_voice");
            }
            //删除消息相关表
            if (!(db instanceof SQLiteDatabase)) {
                // The two message tables are dropped last, after migrateAndReset has read them.
                db.execSQL("drop table if exists t_pull_time");
            } else {
                NBSSQLiteInstrumentation.execSQL(db, "drop table if exists t_pull_time");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("drop table if exists t_notification");
            } else {
                NBSSQLiteInstrumentation.execSQL(db, "drop table if exists t_notification");
            }
            HFLogger.e("DBupdate", "数据表删除成功");
            //删除数据库
            if (mContext != null) {
                // Context.deleteDatabase removes the anydoor.db file and its journal files, and
                // returns whether the deletion succeeded.
                result = mContext.deleteDatabase("anydoor.db");
            }
            HFLogger.e("DBupdate", "数据库anydoor.db删除成功");
        }
        return result;
    }
}
