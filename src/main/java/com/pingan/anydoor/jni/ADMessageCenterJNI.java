/*
 * Stores the message centre's messages and per-account pull times in two SQLite tables and fetches
 * new messages over HTTP. init must succeed first; until it does, db is null and the database
 * methods return false, zero or nothing. Query methods build their WHERE clause from small
 * helpers, each of which appends its bind arguments in the same order as its clause text, so the
 * text and the argument list stay aligned. A pull posts the request, storeAnswer saves the
 * messages, session fields and new pull times it brings back, and GetRequestReturnLoginInfo then
 * hands out that last answer.
 */
package com.pingan.anydoor.jni;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.garnonia.hyperion.core.hfasynchttp.http.HFRequestParam;
import com.garnonia.hyperion.core.hfmessage.HFMessage;
import com.pingan.anydoor.common.http.HttpCallback;
import com.pingan.anydoor.common.http.HttpClient2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The message centre's store and pull, in Java: messages and pull times in SQLite under the
 * files directory, and the pull request, whose answer is stored and reported to the handler
 * registered with HFMessage (8194 after a first pull, 8195 after a next page; arg1 1 on success).
 * Queries are scoped to the user (clientNo or memberId; public messages have no userId) and to
 * the push app id. Status values: isReaded and isDisplayed are "1" until read or shown.
 */
public class ADMessageCenterJNI {

    /**
     * Every column is TEXT, and pullMessageId is the primary key. This one array also decides
     * which Bundle keys AddMsgData stores, which JSON fields storeAnswer copies and which names
     * filter accepts as a LIKE column.
     */
    private static final String[] COLUMNS = {"pullMessageId", "appId", "msgTitle", "msgContent",
            "businessType", "msgType", "imgUrl", "tag", "actionType", "actionValue", "isReaded", "msgTime",
            "isDisplayed", "businessTypeTxt", "userType", "userId", "pullMsgTime", "ex", "exParams",
            "isProtected", "protectType"};

    private static final int MSG_REQUEST_FINISH = 8194;
    private static final int MSG_REQUEST_FINISH_NEXT = 8195;

    /**
     * Null until init succeeds, and set back to null when init fails.
     */
    private SQLiteDatabase db;
    /**
     * Sent as deviceNo and osType with every pull. They stay empty until init or SetOsType sets
     * them.
     */
    private String deviceId = "";
    private String osType = "";
    /**
     * Both are replaced on every storeAnswer call, even when the code is not "0", so a failed
     * answer clears the previous pull's messages.
     */
    private Bundle lastReturnInfo = new Bundle();
    private ArrayList<Bundle> lastPulled = new ArrayList<Bundle>();

    /**
     * Opens sqlPath + name + ".db" with no separator between them, so sqlPath has to end with one.
     * A RuntimeException leaves db null and returns false.
     */
    public synchronized boolean init(String sqlPath, String name, String deviceId) {
        try {
            db = SQLiteDatabase.openOrCreateDatabase(sqlPath + name + ".db", null);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS t_msg (");
            // Builds "pullMessageId TEXT PRIMARY KEY, appId TEXT, ..." from COLUMNS. Because of IF
            // NOT EXISTS, a column added to COLUMNS reaches only newly created tables, and an
            // existing t_msg keeps its old columns.
            for (int i = 0; i < COLUMNS.length; i++) {
                sql.append(i == 0 ? "" : ", ").append(COLUMNS[i]).append(i == 0 ? " TEXT PRIMARY KEY" : " TEXT");
            }
            db.execSQL(sql.append(")").toString());
            // Holds one pull time per mamcId and protectType pair, and a later write for the same
            // pair replaces it.
            db.execSQL("CREATE TABLE IF NOT EXISTS t_pull_time (mamcId TEXT, protectType TEXT, pullTime TEXT,"
                    + " PRIMARY KEY (mamcId, protectType))");
            this.deviceId = deviceId == null ? "" : deviceId;
            return true;
        } catch (RuntimeException e) {
            db = null;
            return false;
        }
    }

    public void SetOsType(String osType) {
        this.osType = osType;
    }

    /**
     * Each COLUMNS key is copied, and absent keys go in as null. CONFLICT_REPLACE swaps the whole
     * row for a pullMessageId that is already stored, so its old statuses are lost unless the
     * Bundle carries them.
     */
    public synchronized boolean AddMsgData(Bundle item) {
        if (db == null || item == null || TextUtils.isEmpty(item.getString("pullMessageId"))) {
            return false;
        }
        ContentValues values = new ContentValues();
        for (String column : COLUMNS) {
            values.put(column, item.getString(column));
        }
        // A missing status defaults to "1", the unread and not-shown value.
        if (values.get("isReaded") == null) {
            values.put("isReaded", "1");
        }
        if (values.get("isDisplayed") == null) {
            values.put("isDisplayed", "1");
        }
        return db.insertWithOnConflict("t_msg", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public synchronized boolean AddMsgPullTimeData(Bundle item) {
        if (db == null || item == null) {
            return false;
        }
        // The Bundle's pullMsgType is stored in the protectType column.
        return putPullTime(item.getString("mamcId"), item.getString("pullMsgType"), item.getString("pullMsgTime"));
    }

    private boolean putPullTime(String mamcId, String protectType, String pullTime) {
        ContentValues values = new ContentValues();
        values.put("mamcId", mamcId);
        values.put("protectType", protectType);
        values.put("pullTime", pullTime);
        return db.insertWithOnConflict("t_pull_time", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * Puts "pullTime" into out only when a row matches. Otherwise out is left as it was, so
     * callers can pre-fill a default.
     */
    public synchronized void GetMsgPullTimeData(String mamcId, String protectType, Bundle out) {
        if (db == null) {
            return;
        }
        Cursor c = db.rawQuery("SELECT pullTime FROM t_pull_time WHERE mamcId = ? AND protectType = ?",
                new String[] {mamcId, protectType});
        if (c.moveToFirst()) {
            out.putString("pullTime", c.getString(0));
        }
        c.close();
    }

    /**
     * Appends to out without clearing it. Once a successful pull has stored the "-1" row, "-1"
     * appears in the list too.
     */
    public synchronized void GetMamcIdList(ArrayList<String> out) {
        if (db == null) {
            return;
        }
        Cursor c = db.rawQuery("SELECT DISTINCT mamcId FROM t_pull_time", null);
        while (c.moveToNext()) {
            out.add(c.getString(0));
        }
        c.close();
    }

    /**
     * delete returns the number of rows removed, so any count, zero included, reads as success.
     */
    public synchronized boolean DeleteAllMsgPullTimeData() {
        return db != null && db.delete("t_pull_time", null, null) >= 0;
    }

    // ----- queries of one user's messages -----

    /** Scope of a user's messages: their own (clientNo or memberId) and public ones, of the push app. */
    private static String scoped(ArrayList<String> args, String clientNo, String memberId, String pushAppId) {
        // Adds four arguments in the order the clause consumes them, and null ids become "". An
        // empty pushAppId makes the first app test true, so every app's messages match. A set one
        // keeps rows with no appId or with that appId: "A1" keeps "A1" and null rows but drops
        // "B2".
        String app = pushAppId == null ? "" : pushAppId;
        args.add(clientNo == null ? "" : clientNo);
        args.add(memberId == null ? "" : memberId);
        args.add(app);
        args.add(app);
        return "(IFNULL(userId, '') = '' OR userId = ? OR userId = ?) AND (? = '' OR IFNULL(appId, '') = '' OR appId = ?)";
    }

    /**
     * filterCol must equal a COLUMNS name before it goes into the SQL text. An unknown column or
     * null text adds no condition. The text is wrapped as %text%, so "bill" matches "Your bill is
     * due", and any % or _ inside it keeps its LIKE meaning.
     */
    private static String filter(ArrayList<String> args, String filterCol, String filterText) {
        for (String column : COLUMNS) {
            if (column.equals(filterCol) && filterText != null) {
                args.add("%" + filterText + "%");
                return " AND " + column + " LIKE ?";
            }
        }
        return "";
    }

    /**
     * An empty or null value drops the condition instead of matching empty values.
     */
    private static String eq(ArrayList<String> args, String column, String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        args.add(value);
        return " AND " + column + " = ?";
    }

    /**
     * start and end are inclusive positions in newest-first msgTime order: start 10, end 19 gives
     * LIMIT 10 OFFSET 10. A negative start counts as 0. end Integer.MAX_VALUE gives LIMIT -1,
     * which SQLite reads as no limit, and so does any end below start - 1.
     */
    private void query(String where, ArrayList<String> args, int start, int end, ArrayList<Bundle> out) {
        if (db == null) {
            return;
        }
        int from = Math.max(0, start);
        // Computing in long keeps end - from + 1 from overflowing int when end is large.
        long count = end == Integer.MAX_VALUE ? -1 : (long) end - from + 1;
        Cursor c = db.rawQuery("SELECT * FROM t_msg WHERE " + where + " ORDER BY msgTime DESC LIMIT " + count
                + " OFFSET " + from, args.toArray(new String[0]));
        while (c.moveToNext()) {
            out.add(row(c));
        }
        c.close();
    }

    /**
     * Reads every column as a string under its own name, and NULL columns come back as null
     * values.
     */
    private static Bundle row(Cursor c) {
        Bundle b = new Bundle();
        for (int i = 0; i < c.getColumnCount(); i++) {
            b.putString(c.getColumnName(i), c.getString(i));
        }
        return b;
    }

    private int count(String where, ArrayList<String> args) {
        if (db == null) {
            return 0;
        }
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM t_msg WHERE " + where, args.toArray(new String[0]));
        int n = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return n;
    }

    /**
     * Appends to out the user's messages, narrowed by business type, protect type and the LIKE
     * filter. Each empty argument drops its condition.
     */
    public synchronized void GetMsgDataByBusinessType(String clientNo, String memberId, String pushAppId,
            String businessType, String protectType, int start, int end, String filterCol, String filterText,
            ArrayList<Bundle> out) {
        ArrayList<String> args = new ArrayList<String>();
        String where = scoped(args, clientNo, memberId, pushAppId) + eq(args, "businessType", businessType)
                + eq(args, "protectType", protectType) + filter(args, filterCol, filterText);
        query(where, args, start, end, out);
    }

    public synchronized void GetMsgDataByBusinessTypeAndReadStatus(String clientNo, String memberId,
            String pushAppId, String readStatus, String businessType, String protectType, int start, int end,
            String filterCol, String filterText, ArrayList<Bundle> out) {
        ArrayList<String> args = new ArrayList<String>();
        String where = scoped(args, clientNo, memberId, pushAppId) + eq(args, "isReaded", readStatus)
                + eq(args, "businessType", businessType) + eq(args, "protectType", protectType)
                + filter(args, filterCol, filterText);
        query(where, args, start, end, out);
    }

    public synchronized void GetMsgDataByMsgContent(String clientNo, String memberId, String pushAppId,
            String businessType, int start, int end, String filterCol, String filterText, ArrayList<Bundle> out) {
        ArrayList<String> args = new ArrayList<String>();
        String where = scoped(args, clientNo, memberId, pushAppId) + eq(args, "businessType", businessType)
                + filter(args, filterCol, filterText);
        query(where, args, start, end, out);
    }

    public synchronized void GetMsgDataByReadStatus(String clientNo, String memberId, String pushAppId,
            String readStatus, int start, int end, ArrayList<Bundle> out) {
        ArrayList<String> args = new ArrayList<String>();
        query(scoped(args, clientNo, memberId, pushAppId) + eq(args, "isReaded", readStatus), args, start, end, out);
    }

    /**
     * Leaves out messages whose isProtected is "1", and a null isProtected counts as "0".
     */
    public synchronized void GetUnprotectedMsgDataByReadStatus(String clientNo, String memberId,
            String pushAppId, String readStatus, int start, int end, ArrayList<Bundle> out) {
        ArrayList<String> args = new ArrayList<String>();
        String where = scoped(args, clientNo, memberId, pushAppId) + eq(args, "isReaded", readStatus)
                + " AND IFNULL(isProtected, '0') != '1'";
        query(where, args, start, end, out);
    }

    /**
     * Has no user or app scope. Because pullMessageId is the primary key, at most one row comes
     * back.
     */
    public synchronized void GetMsgDataByPullMessageId(String pullMessageId, ArrayList<Bundle> out) {
        ArrayList<String> args = new ArrayList<String>();
        args.add(pullMessageId);
        query("pullMessageId = ?", args, 0, Integer.MAX_VALUE, out);
    }

    /** One row per business type and read status of the user's messages, with their "count". */
    public synchronized void GetMsgDataByHostType(String clientNo, String memberId, String pushAppId,
            String businessType, ArrayList<Bundle> out) {
        if (db == null) {
            return;
        }
        ArrayList<String> args = new ArrayList<String>();
        String where = scoped(args, clientNo, memberId, pushAppId) + eq(args, "businessType", businessType);
        // With GROUP BY, SELECT * fills the non-grouped columns from a row of each group that
        // SQLite picks. Only businessType, isReaded and count describe the group as a whole.
        Cursor c = db.rawQuery("SELECT *, COUNT(*) AS count FROM t_msg WHERE " + where
                + " GROUP BY businessType, isReaded", args.toArray(new String[0]));
        while (c.moveToNext()) {
            out.add(row(c));
        }
        c.close();
    }

    /**
     * Counts the user's messages with that read status, or all of them when readStatus is empty.
     */
    public synchronized int GetMsgDataCountByReadStatus(String clientNo, String memberId, String pushAppId,
            String readStatus, int start, int end) {
        ArrayList<String> args = new ArrayList<String>();
        return count(scoped(args, clientNo, memberId, pushAppId) + eq(args, "isReaded", readStatus), args);
    }

    public synchronized int GetMsgDataCountByDisplayedStatus(String clientNo, String memberId, String pushAppId,
            String displayedStatus, int start, int end) {
        ArrayList<String> args = new ArrayList<String>();
        return count(scoped(args, clientNo, memberId, pushAppId) + eq(args, "isDisplayed", displayedStatus), args);
    }

    // ----- updates and deletes -----

    private boolean update(String column, String value, String where, String... args) {
        // Shared by the status updates below. A null where changes every row of t_msg, and any row
        // count, zero included, returns true.
        if (db == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(column, value);
        return db.update("t_msg", values, where, args) >= 0;
    }

    public synchronized boolean UpdateMsgDataReadedStatus(String pullMessageId, String readStatus) {
        return update("isReaded", readStatus, "pullMessageId = ?", pullMessageId);
    }

    /**
     * Sets "3" on messages of that app, or of no app, with msgTime up to and including the given
     * one. Times compare as text, so they order correctly only when they share one fixed-width
     * format.
     */
    public synchronized boolean UpdateMsgDataReadedStatusByMsgTime(String appId, String msgTime) {
        return update("isReaded", "3", "(IFNULL(appId, '') = '' OR appId = ?) AND msgTime <= ?", appId, msgTime);
    }

    public synchronized boolean UpdateMsgDataAllReadedStatus() {
        // Covers every stored message of every user and app.
        return update("isReaded", "3", null);
    }

    /** Marks the messages shown; update2Special takes in the protected ones too. */
    public synchronized boolean UpdateMsgDataDisplayedStatus(String displayedStatus, boolean update2Special) {
        return update("isDisplayed", displayedStatus, update2Special ? null : "IFNULL(isProtected, '0') != '1'");
    }

    public synchronized boolean UpdateMsgDataAllDisplayedStatus() {
        // Sets "0" on every row, protected ones included.
        return update("isDisplayed", "0", null);
    }

    /**
     * Removes rows owned by clientNo or memberId. An empty argument also removes rows whose userId
     * is "", but never rows whose userId is NULL.
     */
    public synchronized boolean DeleteAllMsgData(String clientNo, String memberId) {
        return db != null && db.delete("t_msg", "userId = ? OR userId = ?",
                new String[] {clientNo == null ? "" : clientNo, memberId == null ? "" : memberId}) >= 0;
    }

    /**
     * Removes the scoped messages that match every non-empty condition. With all three conditions
     * empty, it clears everything the user can see for that app.
     */
    public synchronized boolean DeleteMsgDataByCondition(String clientNo, String memberId, String pushAppId,
            String pullMessageId, String businessType, String msgType) {
        if (db == null) {
            return false;
        }
        ArrayList<String> args = new ArrayList<String>();
        String where = scoped(args, clientNo, memberId, pushAppId) + eq(args, "pullMessageId", pullMessageId)
                + eq(args, "businessType", businessType) + eq(args, "msgType", msgType);
        return db.delete("t_msg", where, args.toArray(new String[0])) >= 0;
    }

    /** Drops the messages older than expiryDate (msgTime compares as text). */
    public synchronized boolean DeleteMsgDataByMsgTime(String expiryDate) {
        return db != null && db.delete("t_msg", "msgTime < ?", new String[] {expiryDate}) >= 0;
    }

    // ----- the pull -----

    /** What the last pull answered, and the messages it brought. */
    public synchronized void GetRequestReturnLoginInfo(Bundle infoExt, ArrayList<Bundle> out) {
        // storeAnswer replaces both fields with new objects instead of changing them, so a later
        // pull leaves what the caller got alone. out is appended to, not cleared.
        infoExt.putAll(lastReturnInfo);
        out.addAll(lastPulled);
    }

    public void RequestMessage(Bundle info) {
        request(info, null, MSG_REQUEST_FINISH);
    }

    public void RequestNextMessage(Bundle info, Bundle page) {
        request(info, page, MSG_REQUEST_FINISH_NEXT);
    }

    /**
     * Every non-null string in info and page except url becomes a POST parameter, page's after
     * info's, and deviceNo and osType come last. With no url, the finish message goes out at once
     * with arg1 0, and no request is made.
     */
    private void request(final Bundle info, Bundle page, final int finishMessage) {
        String url = info.getString("url");
        if (TextUtils.isEmpty(url)) {
            HFMessage.postMessage(finishMessage, 0, 0, 0);
            return;
        }
        HFRequestParam params = new HFRequestParam();
        for (Bundle b : new Bundle[] {info, page}) {
            if (b != null) {
                for (String key : b.keySet()) {
                    // getString gives null for values that are not strings, so those keys are
                    // skipped.
                    if (!"url".equals(key) && b.getString(key) != null) {
                        params.addParams(key, b.getString(key));
                    }
                }
            }
        }
        params.addParams("deviceNo", deviceId);
        params.addParams("osType", osType);
        HttpClient2.getInstance().post(url, params, new HttpCallback() {
            @Override
            public void onSuccess(String content) {
                // mamcId is read from the caller's info Bundle. Because storeAnswer is
                // synchronized, it cannot interleave with the other synchronized database methods,
                // whatever thread the callback runs on.
                HFMessage.postMessage(finishMessage, storeAnswer(info.getString("mamcId"), content) ? 1 : 0, 0, 0);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                HFMessage.postMessage(finishMessage, 0, 0, 0);
            }
        });
    }

    /**
     * Keeps the answer's session fields, stores its messages as unread and not shown, and moves
     * the user's and the public pull times to the answer's timestamp. False unless code is "0".
     */
    synchronized boolean storeAnswer(String mamcId, String content) {
        try {
            JSONObject json = new JSONObject(content);
            Bundle returnInfo = new Bundle();
            for (String key : new String[] {"code", "clientNo", "memberId", "accessTicket", "mcSecret",
                    "timestamp", "messagetype", "selfProtectedMsgSize", "otherProtectedMsgSize"}) {
                returnInfo.putString(key, json.optString(key, ""));
            }
            lastReturnInfo = returnInfo;
            lastPulled = new ArrayList<Bundle>();
            // The session fields are kept even when the code is not "0", while lastPulled stays
            // empty.
            if (!"0".equals(returnInfo.getString("code"))) {
                return false;
            }
            JSONArray list = json.optJSONArray("pullMsgList");
            for (int i = 0; list != null && i < list.length(); i++) {
                // Copies as strings only the COLUMNS fields present in the message. A message
                // without pullMessageId is rejected by AddMsgData and left out of lastPulled.
                JSONObject msg = list.getJSONObject(i);
                Bundle item = new Bundle();
                for (String column : COLUMNS) {
                    if (msg.has(column)) {
                        item.putString(column, msg.optString(column));
                    }
                }
                // Any statuses sent by the server are overridden, and an existing row with the
                // same id is reset to these values.
                item.putString("isReaded", "1");
                item.putString("isDisplayed", "1");
                if (AddMsgData(item)) {
                    lastPulled.add(item);
                }
            }
            // optString has already turned a missing timestamp into "".
            String time = returnInfo.getString("timestamp");
            if (db != null) {
                // mamcId "M7" with timestamp "T" writes (-1, 0, T), (M7, 1, T), (M7, 2, T) and
                // (M7, 3, T). An empty mamcId writes only the first.
                putPullTime("-1", "0", time);
                if (!TextUtils.isEmpty(mamcId)) {
                    for (String type : new String[] {"1", "2", "3"}) {
                        putPullTime(mamcId, type, time);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
