/*
 * Opens user.db at schema version 1, and on first creation makes the user table keyed by user_id
 * and the user_compatible table keyed by user_name.
 */
package com.garrira.android.v2.app.user.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.base.component.storage.SqliteTableUtil;

import java.util.HashMap;
import java.util.Map;

public class UserDbHelper extends SQLiteOpenHelper {
    public UserDbHelper(Context context) {
        super(context, "user.db", null, 1);
    }

    @Override public void onCreate(SQLiteDatabase db) {
        SqliteTableUtil.createTable(db, "user", "user_id");
        SqliteTableUtil.createTable(db, "user_compatible", "user_name");
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * Overriding this stops SQLiteOpenHelper's default, which throws on a downgrade, from running;
     * the schema is left as it is and an event records the device SDK, model and both versions
     * instead.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Map<String, Object> eventAttribute = new HashMap<String, Object>();
        eventAttribute.put("android_sdk", Build.VERSION.SDK_INT);
        eventAttribute.put("model", Build.MODEL);
        eventAttribute.put("oldVersion", oldVersion);
        eventAttribute.put("newVersion", newVersion);
        EventTracker.trackEvent("UserDB", "onDowngrade", eventAttribute);
    }

}
