/*
 * Wraps one HFDataBase behind a process-wide singleton and runs every public operation under one
 * static lock. Callers first run initDatabase, which creates or migrates the file through
 * createCallback. They then bracket their work with open and close. A shared counter opens the
 * underlying database only on the first open and closes it only when the last close brings the
 * count back to zero. replaceTableData chains the private transaction helpers with execDML and
 * insert, which works because the lock is reentrant for the same thread. On any schema version
 * change the callback drops the six app tables and rebuilds them empty.
 */
package com.pingan.anydoor.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.garnonia.hyperion.core.hfdatabase.HFDBResultSet;
import com.garnonia.hyperion.core.hfdatabase.HFDataBase;
import com.garnonia.hyperion.core.hfdatabase.IHFDBCreateCallback;
import com.garnonia.hyperion.core.hflog.HFLogger;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据库管理者,基于HFDataBase,提供{@link DBManager#getInstance()}单例。
 * <p/>
 * 内部维护一个open的计数器，计数归零时关闭数据库。
 */
public final class DBManager {
    private static final String TAG = "DBManagerNew";
    /**
     * Static monitor shared by every method. Java monitors are reentrant, so a method already
     * holding it can call open, insert or execDML on the same thread without blocking.
     */
    private static final Object lock = new Object();
    /**
     * Number of outstanding open calls; 0 means the underlying handle has been closed. It is
     * changed only inside synchronized(lock).
     */
    private AtomicInteger openCount = new AtomicInteger();
    private HFDataBase database = null;

    /**
     * 私有化构造
     */
    private DBManager() {
        // Assigned once here and never set back to null anywhere in this class, so the null checks
        // in the other methods pass for the singleton.
        database = new HFDataBase();
    }

    /**
     * {@link DBManager}单例
     *
     * @return 单例对象
     */
    public static final DBManager getInstance() {
        // The holder class is loaded on the first call, so the instance is built lazily, and class
        // initialization runs at most once even when several threads make that first call at the
        // same time.
        return InstanceHolder.instance;
    }

    /**
     * 单例辅助类
     */
    static final class InstanceHolder {
        static final DBManager instance = new DBManager();

        private InstanceHolder() {
        }
    }

    /**
     * 开始事务
     *
     * @return 事务是否已经开始事务
     */
    private boolean beginTransaction() {
        synchronized (lock) {
            return database != null && database.beginTransaction();
        }
    }

    /**
     * 提交事务
     *
     * @return 事务是否已经提交
     */
    private boolean commitTransaction() {
        synchronized (lock) {
            return database != null && database.commitTransaction();
        }
    }

    /**
     * 是否在事务中
     *
     * @return 是否在事务中
     */
    private boolean isInTransaction() {
        synchronized (lock) {
            return database != null && database.isInTransaction();
        }
    }

    /**
     * 回滚事务
     *
     * @return 事务是否回滚
     */
    private boolean rollbackTransaction() {
        return database != null && database.rollbackTransaction();
    }

    /**
     * 表是否存在
     *
     * @param tableName 表名
     * @return 表是否存在
     */
    private boolean isTableExists(String tableName) {
        synchronized (lock) {
            return database != null && database.isTableExists(tableName);
        }
    }

    /**
     * 创建数据库的回调，辅助 {@link HFDataBase#create(String, String, int, IHFDBCreateCallback)}
     */
    private IHFDBCreateCallback createCallback = new IHFDBCreateCallback() {
        @Override
        public final void onCreate(HFDataBase db) {
            // Works on the outer database field, not on the db parameter.
            if (database != null) {
                // All six tables use IF NOT EXISTS, so rerunning this on an existing file leaves
                // tables that are already present, and their rows, untouched.
                database.execDML("CREATE TABLE IF NOT EXISTS t_appinfo(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,appInfo TEXT)");
                database.execDML("CREATE TABLE IF NOT EXISTS t_plugin(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, pluginUid TEXT,name TEXT,type TEXT,category TEXT,company TEXT,version TEXT,title TEXT,detail TEXT,url TEXT,icon TEXT,iconColor TEXT,h5BaseUrl TEXT,h5Cacheable TEXT,updatedDate TEXT,iconImg TEXT,bgImgs TEXT,colSpan TEXT,hasMessage TEXT,h5Time TEXT,md5Sign TEXT,needLogin TEXT,userSystem TEXT,pluginSet TEXT,alias TEXT,titleColor TEXT,detailColor TEXT,shape TEXT,url4BadNetWork TEXT,messageUrl TEXT,isOperationMagent TEXT,iconVersion TEXT,iconType TEXT,iconTimeSpan TEXT,iconStartTime TEXT,iconEndTime TEXT,isHide TEXT,displayScenarios TEXT,isNewPlugin TEXT,pluginVersion TEXT,autoDownload TEXT,isJumpingApp TEXT,isPromptInstallation TEXT,jumpingLink  TEXT,downloadTime  TEXT,jumpAppPackageAndroid TEXT,jumpAppVersionAndroid TEXT,navigationVersion TEXT)");
                database.execDML("CREATE TABLE IF NOT EXISTS t_icon(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, pluginUid TEXT,iconVersion TEXT,iconType TEXT,iconTimeSpan TEXT,iconStartTime TEXT,iconEndTime TEXT,iconClicked TEXT,isAnimaPlayed TEXT,pluginVersion TEXT)");
                database.execDML("CREATE TABLE IF NOT EXISTS t_initial_config(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,initialConfigInfo TEXT)");
                database.execDML("create table if not exists t_voice(_id integer primary key autoincrement,type varchar(50),url varchar(50),key varchar(50),ownerPluginId varchar(50))");
                database.execDML("CREATE TABLE IF NOT EXISTS t_oprmsg(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,id TEXT,content TEXT,msgIndex TEXT,url TEXT,startColor TEXT,endColor TEXT)");
            }
        }

        @Override
        public final void onUpgrade(HFDataBase db, int oldVersion, int newVersion) {
            // Version numbers are not inspected: any upgrade drops all six tables, losing their
            // rows, and recreates them through onCreate. Each drop is wrapped in open/close so the
            // counter-gated open makes the handle available for that one statement.
            if (database != null) {
                open();
                database.execDML("drop table if exists t_appinfo");
                close();
                // 删除插件表
                open();
                database.execDML("drop table if exists t_plugin");
                close();
                // 删除图标表
                open();
                database.execDML("drop table if exists t_icon");
                close();
                // 删除初始化表
                open();
                database.execDML("drop table if exists t_initial_config");
                close();
                // 语音表
                open();
                database.execDML("drop table if exists t_voice");
                close();
                // 删除消息表
                open();
                database.execDML("drop table if exists t_oprmsg");
                close();
                //新建
                open();
                // onCreate ignores its argument and works on the same outer field, so passing
                // database here changes nothing.
                onCreate(database);
            }
        }

        @Override
        public void onDowngrade(HFDataBase database, int oldVersion, int newVersion) {
            // The parameter is named database and shadows the field, so the outer instance is
            // reached through DBManager.this; otherwise the steps mirror onUpgrade.
            if (DBManager.this.database != null) {
                open();
                DBManager.this.database.execDML("drop table if exists t_appinfo");
                close();
                // 删除插件表
                open();
                DBManager.this.database.execDML("drop table if exists t_plugin");
                close();
                // 删除图标表
                open();
                DBManager.this.database.execDML("drop table if exists t_icon");
                close();
                // 删除初始化表
                open();
                DBManager.this.database.execDML("drop table if exists t_initial_config");
                close();
                // 语音表
                open();
                DBManager.this.database.execDML("drop table if exists t_voice");
                close();
                // 删除消息表
                open();
                DBManager.this.database.execDML("drop table if exists t_oprmsg");
                close();
                //新建
                open();
                onCreate(DBManager.this.database);
            }
        }
    };

    /**
     * 打开数据库，注：需执行对应次数的{@link DBManager#close()}
     */
    public final void open() {
        synchronized (lock) {
            // Only the 0-to-1 transition opens the handle. Example: open, open, close leaves the
            // count at 1 and the database open; a second close reaches 0 and closes it. Calls must
            // be balanced: an extra close drives the count to -1, and the next open then only
            // reaches 0 and does not reopen.
            if (openCount.incrementAndGet() == 1 && (database != null)) {
                database.open();
            }
        }
    }

    /**
     * 关闭数据库
     */
    public final void close() {
        synchronized (lock) {
            if (openCount.decrementAndGet() == 0 && (database != null)) { // 只关闭最后一次
                database.close();
            }
        }
    }

    /**
     * 在事务中清空表并插入新数据
     */
    public final boolean replaceTableData(String tableName, String uniqueKey, List<ContentValues> list, int flag) {
        synchronized (lock) {
            boolean result = false;
            // A null or empty list returns false without touching the table, so this method cannot
            // be used just to empty a table.
            if (!TextUtils.isEmpty(tableName) && (list != null) && !list.isEmpty()) {
                open();
                // Everything from here to the commit runs in one transaction while the lock is
                // held, relying on reentrancy for the nested synchronized calls. The results of
                // beginTransaction and of each insert are not checked; only commitTransaction
                // decides the result.
                beginTransaction();

                // 全表删除
                execDML("delete from " + tableName);

                for (ContentValues con : list) {
                    // Each row is inserted with null column names and operation 1, passed straight
                    // through to HFDataBase.insert.
                    insert(tableName, null, con, 1);
                }

                // result is true only if HFDataBase reports a successful commit; the following
                // close releases the open taken above.
                result = commitTransaction();
                close();
            }

            return result;
        }
    }

    /**
     * 创建数据库
     *
     * @param ctx 上下文
     * @return 是否创建了数据库
     */
    public final boolean initDatabase(Context ctx) {
        synchronized (lock) {
            boolean result = false;
            if (ctx != null) {
                // Passes the app's internal files directory, the name anydoor.db and schema
                // version 25 to HFDataBase.create, with createCallback handling create, upgrade
                // and downgrade. A null context skips creation and returns false.
                String dbPath = ctx.getFilesDir().getAbsolutePath();
                result = database.create(dbPath, "anydoor.db", 25, createCallback);
            }
            return result;
        }
    }

    /**
     * 执行SQL(增删改)
     *
     * @param sql SQL语句，选择不当容易造成数据库注入漏洞
     * @return 是否执行了
     */
    public final boolean execDML(final String sql) {
        synchronized (lock) {
            // Every statement is written to the debug log before it runs.
            HFLogger.d(TAG, " execDML = " + sql);
            return database != null && database.execDML(sql);
        }
    }

    /**
     * 执行SQL(查)
     *
     * @param sql SQL语句，选择不当容易造成数据库注入漏洞
     * @return 返回结果集，需要手动释放
     */
    public final HFDBResultSet execQuery(final String sql) {
        synchronized (lock) {
            HFLogger.d(TAG, " execQuery = " + sql);
            // Returns null when database is null, so callers must check the result before reading
            // it and release any result set they receive.
            return database != null ? database.execQuery(sql) : null;
        }
    }

    /**
     * 插入
     *
     * @param tableName   表名
     * @param columnNames 可选的列名
     * @param contentVals 键值对
     * @param operation   插入方式
     * @return 是否插入了
     */
    public final boolean insert(String tableName, String columnNames, ContentValues contentVals, int operation) {
        synchronized (lock) {
            // Returns false without error when database is null; otherwise passes through the
            // result of HFDataBase.insert.
            return database != null && database.insert(tableName, columnNames, contentVals, operation);
        }
    }

    /**
     * 更新
     *
     * @param tableName   表名
     * @param updateVals  更新的键值对
     * @param conditions  更新的条件
     * @param conflictAlg 更新冲突的处理方式
     * @return 是否更新了
     */
    public boolean update(String tableName, ContentValues updateVals, ContentValues conditions, int conflictAlg) {
        synchronized (lock) {
            return database != null && database.update(tableName, updateVals, conditions, 1);
        }
    }
}
