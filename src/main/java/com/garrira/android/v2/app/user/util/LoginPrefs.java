/*
 * Reads and writes login state on the device: the last typed phone and user names, the login mode,
 * the face-lock value and the lock key and version kept for each user. Most accessors first test
 * whether KEY_FOR_VERSION in DefaultStorage is 0 or UpdateHelper.migrationSucceeded is false. If
 * so, they use legacy SharedPrefsHelper keys; otherwise they use DefaultStorage or, for lock data,
 * the user_compatible table of UserDatabase. The face lock, the login mode and
 * LAST_HASNOT_INPUTINFO_NEEDGOLOGIN always use DefaultStorage. Getters read only the store the
 * test selects, so the result of the test at read time decides which copy is seen.
 */
package com.garrira.android.v2.app.user.util;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.crypto.DesUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.util.UpdateHelper;
import com.garrira.android.v2.app.user.LoginMode;
import com.garrira.android.v2.app.user.db.UserDatabase;
import com.garrira.android.v2.base.component.storage.DefaultStorage;

// Until the storage migration has run, values are kept in the legacy shared preferences.
public class LoginPrefs {

    /**
     * Returns the same value as getFaceLock.
     */
    public static String getFaceFlag() {
        return getFaceLock();
    }

    /**
     * Returns the same value as getUserName.
     */
    public static String getCacheUserName() {
        return getUserName();
    }

    public static String getFaceLock() {
        // Holds the key and version that setFaceLock joined, or "" when nothing was saved.
        String lockKey = DefaultStorage.getInstance2().getValue("faceLock", "");
        return lockKey;
    }

    public static void setFaceLock(String key, String version) {
        // For example, key "k1" and version "3" are stored as "k1_3"; the two parts are not stored
        // separately.
        String stringValue = key + "_" + version;
        DefaultStorage.getInstance2().setValue("faceLock", stringValue);
    }

    public static void setLastInputMode(LoginMode loginMode) {
        DefaultStorage.getInstance2().setValue("lastInputMode", loginMode.getValue());
    }

    public static String getLastInputMode() {
        // With nothing saved, the value of the phone login mode is returned.
        String value = DefaultStorage.getInstance2().getValue("lastInputMode", LoginMode.LOGIN_MODE_PHONE.getValue());
        return value;
    }

    public static void setLastHasNotInputInfo(String str) {
        DefaultStorage.getInstance2().setValue("LAST_HASNOT_INPUTINFO_NEEDGOLOGIN", str);
    }

    public static String getLastHasNotInputInfo() {
        // Read with getString and no default, unlike the getValue reads in this class.
        return DefaultStorage.getInstance2().getString("LAST_HASNOT_INPUTINFO_NEEDGOLOGIN");
    }

    public static void setInputPhone(String str) {
        if (DefaultStorage.getInstance2().getInt("KEY_FOR_VERSION") == 0 || !UpdateHelper.migrationSucceeded) {
            // Before migration the legacy key is written too, and DefaultStorage is written in
            // every case, so the value is already there when reads switch to DefaultStorage.
            SharedPrefsHelper.getInstance().saveString("InputPhone", str);
        }
        DefaultStorage.getInstance2().setValue("InputPhone", str);
    }

    public static String getInputPhone() {
        if (DefaultStorage.getInstance2().getInt("KEY_FOR_VERSION") == 0 || !UpdateHelper.migrationSucceeded) {
            return SharedPrefsHelper.getInstance().getString2("InputPhone");
        }
        return DefaultStorage.getInstance2().getString("InputPhone");
    }

    public static String getInputUserName() {
        if (DefaultStorage.getInstance2().getInt("KEY_FOR_VERSION") == 0 || !UpdateHelper.migrationSucceeded) {
            return SharedPrefsHelper.getInstance().getString2("InputUserName");
        }
        String name = DefaultStorage.getInstance2().getValue("InputUserName", "");
        return name;
    }

    public static void setInputUserName(String username) {
        if (DefaultStorage.getInstance2().getInt("KEY_FOR_VERSION") == 0 || !UpdateHelper.migrationSucceeded) {
            SharedPrefsHelper.getInstance().saveString("InputUserName", username);
        }
        DefaultStorage.getInstance2().setValue("InputUserName", username);
    }

    public static String getUserName() {
        if (DefaultStorage.getInstance2().getInt("KEY_FOR_VERSION") == 0 || !UpdateHelper.migrationSucceeded) {
            return SharedPrefsHelper.getInstance().getString2("UserName");
        }
        String name = DefaultStorage.getInstance2().getValue("UserName", "");
        return name;
    }

    public static void setUserName(String username) {
        if (DefaultStorage.getInstance2().getInt("KEY_FOR_VERSION") == 0 || !UpdateHelper.migrationSucceeded) {
            SharedPrefsHelper.getInstance().saveString("UserName", username);
        }
        DefaultStorage.getInstance2().setValue("UserName", username);
    }

    public static String getLastInputInfo() {
        String lastInputInfo = DefaultStorage.getInstance2().getValue("lastInputInfo", "");
        if (StringUtils.isEmpty(lastInputInfo)) {
            // With no saved lastInputInfo, this falls back to the saved user name through
            // getUserName, which applies the same legacy-or-new test.
            lastInputInfo = LoginPrefs.getUserName();
        }
        return lastInputInfo;
    }

    public static String getLastInviteUserName() {
        if (DefaultStorage.getInstance2().getInt("KEY_FOR_VERSION") == 0 || !UpdateHelper.migrationSucceeded) {
            return SharedPrefsHelper.getInstance().getString2("LAST_INVITE_USER_NAME");
        }
        return DefaultStorage.getInstance2().getValue("LAST_INVITE_USER_NAME", "");
    }

    public static void setLastInviteUserName(String inviteUserName) {
        if (DefaultStorage.getInstance2().getInt("KEY_FOR_VERSION") == 0 || !UpdateHelper.migrationSucceeded) {
            SharedPrefsHelper.getInstance().saveString("LAST_INVITE_USER_NAME", inviteUserName);
        }
        DefaultStorage.getInstance2().setValue("LAST_INVITE_USER_NAME", inviteUserName);
    }

    public static String getLockRecord(String username) {
        return getLockKey(username);
    }

    public static String getLockKey(String username) {
        if (DefaultStorage.getInstance2().getInt("KEY_FOR_VERSION") == 0 || !UpdateHelper.migrationSucceeded) {
            // An empty user name gives null without a lookup; otherwise the legacy key is the user
            // name with "lk" appended, so user "u1" reads "u1lk".
            String lockKey = StringUtils.isEmpty(username) ? null : SharedPrefsHelper.getInstance().getString2(username + "lk");
            if (StringUtils.isNotEmpty(lockKey)) {
                try {
                    // The legacy value is passed through DesUtil.decryptDes; if that throws, the
                    // text read from preferences is returned unchanged.
                    lockKey = DesUtil.decryptDes(lockKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return lockKey;
        }
        // After migration the value comes from the lock_key column of the user_compatible row
        // keyed by user_name, with no decryption step. This call also leaves the shared
        // UserDatabase instance pointed at user_compatible.
        String lockKey = UserDatabase.getInstanceForTable("user_compatible").getValue(username, "lock_key");
        return lockKey;
    }

    public static String getLockVersion(String username) {
        if (DefaultStorage.getInstance2().getInt("KEY_FOR_VERSION") == 0 || !UpdateHelper.migrationSucceeded) {
            // The legacy key is the user name with "lv" appended.
            return SharedPrefsHelper.getInstance().getString2(username + "lv");
        }

        String value = UserDatabase.getInstanceForTable("user_compatible").getValue(username, "lock_version");
        return value;
    }

    public static void setLockKey(String username, String lockKey) {
        if (DefaultStorage.getInstance2().getInt("KEY_FOR_VERSION") == 0 || !UpdateHelper.migrationSucceeded) {
            // The lock key is saved as passed, and only the store the test selects is written, not
            // both as the name setters do.
            SharedPrefsHelper.getInstance().saveString(username + "lk", lockKey);
        } else {
            UserDatabase.getInstanceForTable("user_compatible").put(username, "lock_key", lockKey);
        }
    }

    public static void setLockVersion(String username, String lockVersion) {
        if (DefaultStorage.getInstance2().getInt("KEY_FOR_VERSION") == 0 || !UpdateHelper.migrationSucceeded) {
            SharedPrefsHelper.getInstance().saveString(username + "lv", lockVersion);
        } else {
            UserDatabase.getInstanceForTable("user_compatible").put(username, "lock_version", lockVersion);
        }
    }

    public static void clearLockKey(String username) {
        if (DefaultStorage.getInstance2().getInt("KEY_FOR_VERSION") == 0 || !UpdateHelper.migrationSucceeded) {
            // Only the store chosen by the test is cleared; a copy in the other store stays where
            // it is.
            SharedPrefsHelper.getInstance().removeKey(username + "lk");
            SharedPrefsHelper.getInstance().commitEdits();
        } else {
            UserDatabase.getInstanceForTable("user_compatible").remove(username, "lock_key");
        }
    }

    public static void clearLockVersion(String username) {
        if (DefaultStorage.getInstance2().getInt("KEY_FOR_VERSION") == 0 || !UpdateHelper.migrationSucceeded) {
            SharedPrefsHelper.getInstance().removeKey(username + "lv");
            SharedPrefsHelper.getInstance().commitEdits();
        } else {
            UserDatabase.getInstanceForTable("user_compatible").remove(username, "lock_version");
        }
    }
}
