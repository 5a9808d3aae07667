/*
 * Moves data from old storage into newer stores after the app version changes and records progress
 * in a stored step flag. migrateLegacyData reads KEY_FOR_VERSION and runs each pending step in
 * order. Step 0 copies user-name preferences and lock data, and step 1 moves gesture-guide values
 * into the user database; each step advances the flag so the next one can run in the same call.
 * The method also draws a one-in-five sample flag. update separately copies the logged-in user's
 * token from the cache database once.
 */
package com.garrira.android.v2.app.common.util;

import android.database.Cursor;

import com.garrira.android.cache2.CacheDbManager;
import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.crypto.DesUtil;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.user.db.UserDatabase;
import com.garrira.android.v2.base.component.storage.DefaultStorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentMap;

/**
 * 版本升级多次数据迁移，迁移标志位：<li>0 未迁移 <li>1 已迁移 SharePrefs <li>2 已迁移手势数据
 */
public class UpdateHelper {

    /**
     * Attempts left for migrateUserPrefs, shared by all calls in the process; each failed attempt
     * uses one.
     */
    private static int retryCount         = 3;
    /**
     * Result of the latest migrateUserPrefs attempt; it decides whether old preferences are
     * removed and the flag advanced.
     */
    public static  boolean migrationSucceeded = true;

    public static void migrateLegacyData() {
        String appVersion = SharedPrefsHelper.getInstance().getStringOrDefault("current_app_version", "");
        // Runs only when the stored version string differs from the installed one.
        if (!appVersion.equals(DeviceUtils2.getAppVersion())) {
            int currentVersion = DefaultStorage.getInstance2().getInt("KEY_FOR_VERSION");
            Logger.info("UpdateHelper", "last encrypt version == " + currentVersion);
            // 根据迁移标志位依次进行数据迁移
            if (currentVersion == 0) {
                // The checks fall through. A step that succeeds returns the next flag value, so 0
                // can reach 2 in one call, while a failed step keeps its value and blocks the
                // later steps.
                currentVersion = migrateUserPrefs(currentVersion);
            }
            if (currentVersion == 1) {
                currentVersion = migrateGestureData(currentVersion);
            }
            if (currentVersion == 2) {
                //添加其他数据迁移相关的方法。
            }

            // Drawn on every version change and stored under KEY_GA_NEED_UP_LOAD.
            boolean needUpload = pickRandomSample();
            PrefsManagerV2.getInstance().setBoolean("KEY_GA_NEED_UP_LOAD", needUpload);
        }
    }

    /**
     * 取样本采集的随机规则
     */
    private static boolean pickRandomSample() {
        Random r1 = new Random();
        // nextInt(5) yields 0 to 4 and only 1 returns true, so about one run in five is sampled.
        int randomIndex = r1.nextInt(5);
        return 1 == randomIndex;
    }

    /**
     * 从 SharedPreferences 中迁移数据到新的存储中，<br> 需要迁移的数据有 LAST_INVITE_USER_NAME，UserName
     * SHARE_USER_NAME_CHECK；key为 用户名+"lk" 的 lockkey 需要解密为明文，key为 用户名+"lv" 的 lockversion 为明文。
     * 失败时最多重试 retryCount 次，成功后清除旧数据并将标志位置为 1
     *
     * @param currentVersion 当前迁移标志位
     */
    private static int migrateUserPrefs(int currentVersion) {
        // Retries the whole copy while attempts remain. The break after a clean pass ends the
        // loop, and an exception uses one attempt and starts again.
        while (retryCount > 0) {
            // 迁移用户名相关的数据
            try {
                copyPrefToStorage("LAST_INVITE_USER_NAME", "LAST_INVITE_USER_NAME");
                copyPrefToStorage("UserName", "UserName");
                copyPrefToStorage("SHARE_USER_NAME_CHECK", "SHARE_USER_NAME_CHECK");

                // 迁移 lockkey 和 lockVersion，它们的 key 由用户名拼装
                String userName = SharedPrefsHelper.getInstance().getString2("UserName");
                String friendlyLockKey = null;

                //下面重新拼装用户名的key，从SharePreference获取deslockkey，将它解析再保存到数据库中，此时应该是有用户名的
                if (!StringUtils.isEmpty(userName)) {
                    friendlyLockKey = SharedPrefsHelper.getInstance().getString2(userName + "lk");
                }
                String friendlyLockVersion = SharedPrefsHelper.getInstance().getString2(userName + "lv");
                // The lock key is logged only when it is empty; any non-empty key is masked as
                // ***.
                Logger.info("UpdateHelper", "userName = " + userName + ", lockey = "
                        + (StringUtils.isEmpty(friendlyLockKey) ? friendlyLockKey : "***") + ", "
                        + "lockversion = " + friendlyLockVersion);
                if (StringUtils.isNotEmpty(friendlyLockKey)) {
                    // The old lock key is DES-encrypted and is decrypted before being stored under
                    // the user name in the user_compatible table, while the lock version is copied
                    // as stored.
                    String keyLock = DesUtil.decryptDes(friendlyLockKey);
                    UserDatabase.getInstanceForTable("user_compatible").putValue(userName, "lock_key", keyLock);
                }
                if (StringUtils.isNotEmpty(friendlyLockVersion)) {
                    UserDatabase.getInstanceForTable("user_compatible").putValue(userName, "lock_version", friendlyLockVersion);
                }
                migrationSucceeded = true;
            } catch (Exception e) {
                Logger.error(e.toString());
                migrationSucceeded = false;
                retryCount--;
                continue;
            }
            break;
        }
        // 如果上述数据迁移成功，则清空SharedPrefs中相应的数据
        if (migrationSucceeded) {
            // Old keys are removed only after a successful copy, and the flag then becomes 1; if
            // the last attempt failed, the flag stays 0 and the old values remain.
            SharedPrefsHelper.getInstance().removeKey("LAST_INVITE_USER_NAME");
            SharedPrefsHelper.getInstance().removeKey("UserName");
            SharedPrefsHelper.getInstance().removeKey("SHARE_USER_NAME_CHECK");
            SharedPrefsHelper.getInstance().commitEdits();
            DefaultStorage.getInstance2().putInt("KEY_FOR_VERSION", 1);
            currentVersion = 1;
        }
        return currentVersion;
    }

    /**
     * 将数据拷贝到新的存储引擎中去
     */
    private static void copyPrefToStorage(String sharePreferenceKey, String storageKey) {
        // Empty values are skipped, so values already in the new storage are not overwritten with
        // empty ones.
        String val = SharedPrefsHelper.getInstance().getString2(sharePreferenceKey);
        if (StringUtils.isNotEmpty(val)) {
            DefaultStorage.getInstance2().putString(storageKey, val);
        }
    }

    /**
     * 从 PrefsManager 中"gesturepwd"文件中取出手势引导的值，写入到用户数据库中
     *
     * @param currentVersion 当前迁移标志位
     */
    private static int migrateGestureData(int currentVersion) {
        // Each gesturepwd entry maps a user key to a guide value, which is written in string form
        // under gesture_guide for that user.
        ConcurrentMap<String, Object> map = PrefsManagerV2.getInstance().getCache("gesturepwd");
        boolean isSuccess = true;
        if (map != null && !map.isEmpty()) {
            Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
            List<String> toRemoveKeys = new ArrayList<String>();
            try {
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    UserDatabase.getInstance().putValue(entry.getKey(),
                            "gesture_guide", entry.getValue().toString());
                    //记录需要删除的 key
                    toRemoveKeys.add(entry.getKey());
                }
                //删除数据
                if (!toRemoveKeys.isEmpty()) {
                    // Keys are removed only after every entry has been written; an exception while
                    // writing skips the removal and keeps the flag at 1.
                    String[] removedKeyArray = new String[toRemoveKeys.size()];
                    removedKeyArray = toRemoveKeys.toArray(removedKeyArray);
                    PrefsManagerV2.getInstance().removeKeysInFile(null, "gesturepwd", removedKeyArray);
                }
            } catch (Exception e) {
                isSuccess = false;
                e.printStackTrace();
            }
        }
        // An empty or missing gesture file counts as success, so the flag still advances to 2.
        if (isSuccess) {
            DefaultStorage.getInstance2().putInt("KEY_FOR_VERSION", 2);
            currentVersion = 2;
        }
        return currentVersion;
    }


    /**
     * 老版本的 token 数据需要从旧的数据库中取出来，然后存到 token_id, token_key 中。
     * 数据库操作导致的异常会被忽略。
     */
    public static void update() {
        // token_update 1 marks the move as done; it is set only when a row is processed for a user
        // whose name matches the stored TokenName.
        int tokenUpdate = PrefsManagerV2.getInstance().getIntOrDefault("token_update", 0);
        try {
            if (tokenUpdate == 0) {
                Cursor tokens = CacheDbManager.getInstance().queryTokens();
                if (tokens != null) {
                    if (tokens.getCount() > 0) {
                        while (tokens.moveToNext()) {
                            // Column 2 of the queryTokens cursor is read as the token key and
                            // column 1 as its id.
                            String key = tokens.getString(2);
                            String id = tokens.getString(1);
                            String name = SharedPrefsHelper.getInstance().getString2("TokenName");
                            // Every row is written for the logged-in user while the names match,
                            // so with several rows the last one read wins.
                            if (name.equals(GlobalApp.user.getUserName())) {
                                PrefsManagerV2.getInstance().setInt("token_update", 1);
                                UserDatabase.getInstance().putValue(GlobalApp.user.getUserId(), "token_id", id);
                                UserDatabase.getInstance().putValue(GlobalApp.user.getUserId(), "token_key", key);
                            }
                        }
                    }
                    tokens.close();
                }
            }
        } catch (Exception ex) {
            //IGNORE
        }
    }

}
