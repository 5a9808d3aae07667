/*
 * Wraps Android SharedPreferences for the SDK: typed getters and setters over one default file,
 * plus separate files for push settings, update messages, login data and shared data. Every method
 * opens its file by name with MODE_PRIVATE on the given Context. A null Context makes reads return
 * a fixed fallback and makes writes do nothing. Writes end in Editor.commit, which writes
 * synchronously and reports success. Values in the shared-data file are stored encrypted with a
 * key kept in that same file and created on first use, so clearing that file also discards the key
 * and the next access generates a new one.
 */
package com.pingan.anydoor.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Base64;

import com.garnonia.hyperion.core.hfendecrypt.DESCoder;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.model.MessagePushContent;
import com.pingan.anydoor.common.model.SdkPushMessageConfig;
import com.pingan.anydoor.module.login.model.LoginInfo;

import java.security.SecureRandom;

/**
 * Suppresses the lint check about editors left unfinished; every editor obtained in this class
 * ends with commit.
 */
@SuppressLint("CommitPrefEdits")
public final class PreferencesUtils {
	
	private static final String TAG = "PreferencesUtils";

    /**
     * Each name is a separate preference file: the generic getters and setters use
     * PREFERENCES_NAME, and the other methods each use one of the rest as shown.
     */
    private static String PREFERENCES_NAME = "anyDoor_preferences";
    private static String PREFERENCE_LOGIN_NAME = "anyDoor_preferences_loginingo";
    private static String CREDIT_INFO_PREFS_NAME = "anyDoor_preferences_credit_info";
    private static String SHARE_DATA_PREFS_NAME = "anyDoor_preferences_sharedata_info";
    private static String PUSH_PREFS_NAME = "anyDoor_preference_push";
    private static String MESSAGE_PREFS_NAME = "anyDoor_preference_message";

    /**
     * Returns defValue both for a missing key and for a null context; a key stored under another
     * type makes SharedPreferences throw ClassCastException.
     */
    public static int getIntOrDefault(Context context, String key, int defValue) {
        int result = defValue;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            result = preferences.getInt(key, defValue);
        }
        return result;
    }

    /**
     * Same fallback rules as getIntOrDefault, for long values.
     */
    public static long getLongOrDefault(Context context, String key,long defValue) {
        long result = defValue;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            result = preferences.getLong(key, defValue);
        }
        return result;
    }

    // The given default is not applied; -1 is returned for a missing key or context.
    private static float getFloatOrDefault(Context context, String key,
                                          float defValue) {
        float result = -1.0f;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            result = preferences.getFloat(key, -1);
        }
        return result;
    }

    /**
     * A missing key or a null context both yield defValue.
     */
    public static boolean getBooleanOrDefault(Context context, String key, boolean defValue) {
        boolean result = defValue;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            result = preferences.getBoolean(key, defValue);
        }
        return result;
    }

    public static String getStringOrDefault(Context context, String key,
                                            String defValue) {
        // With a null context the result is the empty string rather than defValue; otherwise a
        // missing key gives defValue, which may itself be null.
        String result = "";
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            result = preferences.getString(key, defValue);
        }
        return result;
    }

    /**
     * Writes to the default file and returns commit's result, which is also false for a null
     * context; a null value removes the key, as Editor.putString does.
     */
    public static boolean putString(Context context, String key, String value) {
        boolean result = false;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putString(key, value);
            result = editor.commit();
        }
        return result;
    }

    /**
     * Behaves exactly like putString.
     */
    public static boolean saveString(Context context, String key, String value) {
        boolean result = false;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putString(key, value);
            result = editor.commit();
        }
        return result;
    }

    /**
     * Returns commit's result, or false when the context is null.
     */
    public static boolean putInt(Context context, String key, int value) {
        boolean result = false;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putInt(key, value);
            result = editor.commit();
        }
        return result;
    }
    
    /**
     * Used by clearRequestTimes to reset stored times to 0.
     */
    public static boolean putLong(Context context, String key, long value) {
        boolean result = false;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putLong(key, value);
            result = editor.commit();
        }
        return result;
    }

    /**
     * Same lookup as getFloatOrDefault: -1.0 for a missing key or a null context, so a stored -1.0
     * cannot be told apart from an absent one.
     */
    private static float getFloat2(Context context, String key) {
        float result = -1.0f;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            result = preferences.getFloat(key, -1.0f);
        }
        return result;
    }

    /**
     * Returns commit's result, or false for a null context.
     */
    private static boolean putFloat(Context context, String key, float value) {
        boolean result = false;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putFloat(key, value);
            result = editor.commit();
        }
        return result;
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        boolean result = false;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            result = editor.commit();
        }
        return result;
    }

    /**
     * False is returned both for a missing key and for a null context.
     */
    public static boolean getBoolean3(Context context, String key) {
        boolean result = false;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            result = preferences.getBoolean(key, result);
        }
        return result;
    }

    /**
     * -1 marks both a missing key and a null context, so a stored -1 reads the same as no value.
     */
    public static long getLong3(Context context, String key) {
        long result = -1;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            result = preferences.getLong(key, result);
        }
        return result;
    }

    /**
     * Same -1 convention as getLong3, for int values.
     */
    public static int getInt3(Context context, String key) {
        int result = -1;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            result = preferences.getInt(key, result);
        }
        return result;
    }

    /**
     * Unlike the getters above, a missing key gives null while a null context gives the empty
     * string, so callers must handle both.
     */
    public static String getString3(Context context, String key) {
        String result = "";
        if (context == null) {
            return result;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        result = preferences.getString(key, null);
        return result;
    }

    /**
     * Same as getString3, but reads from the preference file named by name.
     */
    private static String getPrefsString(String name, Context context, String key) {
        String result = "";
        if (context == null) {
            return result;
        }
        SharedPreferences preferences = context.getSharedPreferences(name,
                Context.MODE_PRIVATE);
        result = preferences.getString(key, null);
        return result;
    }

    // The given default is not applied; a missing key yields null.
    private static String getPrefsStringIgnoringDefault(String name, Context context, String key, String defValue) {
        String result = "";
        if (context == null) {
            return result;
        }
        SharedPreferences preferences = context.getSharedPreferences(name,
                Context.MODE_PRIVATE);
        result = preferences.getString(key, null);
        return result;
    }


    /**
     * Decrypts with the stored key; a missing entry is read as the empty string, and decryptDes
     * turns any failure into the empty string, so the result is never null.
     */
    public static String getDecryptedString(Context context, String key) {
        String result = "";
        if (context == null) {
            return result;
        }
        SharedPreferences preferences = context.getSharedPreferences(SHARE_DATA_PREFS_NAME,
                Context.MODE_PRIVATE);
        // Fetching the key first may create and save one when none exists yet.
        String encryptkey = getOrCreateEncryptKey(context);
        String encryptstr = preferences.getString(key, "");
        result = decryptDes(encryptstr, encryptkey);
        return result;
    }

    /**
     * Stores value encrypted and Base64-encoded under key in the shared-data file; if encryption
     * fails the empty string is stored instead, and commit's result is not reported.
     */
    public static void putEncryptedString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(SHARE_DATA_PREFS_NAME,
                Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        String encryptkey = getOrCreateEncryptKey(context);
        String encryptstr = encryptDes(value, encryptkey);
        editor.putString(key, encryptstr);
        editor.commit();
    }

    /**
     * Returns the key kept under "encryptkey" in the shared-data file, generating it on first use;
     * the empty string comes back only for a null context.
     */
    private static String getOrCreateEncryptKey(Context context) {
        String result = "";
        if (context == null) {
            return result;
        }
        SharedPreferences preferences = context.getSharedPreferences(SHARE_DATA_PREFS_NAME,
                Context.MODE_PRIVATE);
        String encryptkey = preferences.getString("encryptkey", "");
        if (TextUtils.isEmpty(encryptkey)) {
            // Builds the key from 24 SecureRandom draws; each is reduced with Math.abs and % 10
            // and appended as its decimal text.
            SecureRandom random = new SecureRandom();
            for (int i = 0; i < 24; i++) {
                encryptkey = encryptkey + (Math.abs(random.nextInt() + 1) % 10);
            }
            // The new key is saved through the context held by PAAnydoor, not the context
            // argument, and is returned whether or not that write succeeds.
            saveEncryptKey(PAAnydoor.getInstance().getContext(), encryptkey);
        }
        return encryptkey;
    }

    private static void saveEncryptKey(final Context context, final String value) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(SHARE_DATA_PREFS_NAME,
                Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("encryptkey", value);
        editor.commit();
    }

    /**
     * Encrypts the default-charset bytes of str with DESCoder using the key's bytes, then
     * Base64-encodes with DEFAULT flags, which insert line breaks; any exception, including one
     * from a null str, is logged and yields the empty string.
     */
    private static String encryptDes(String str, final String encryptKey) {
        String result = "";
        try {
            result = new String(Base64.encode(DESCoder.encode(str.getBytes(), encryptKey.getBytes()), Base64.DEFAULT));
        } catch (Exception e) {
            HFLogger.e(TAG, e.toString());
        }
        return result;
    }

    /**
     * Reverses encryptDes: Base64-decodes, decrypts with the key bytes and builds a String in the
     * default charset; any exception is logged and yields the empty string.
     */
    private static String decryptDes(String str, final String encryptKey) {
        String result = "";
        try {
            result = new String(DESCoder.decode(Base64.decode(str, Base64.DEFAULT), encryptKey.getBytes()));
        } catch (Exception e) {
            HFLogger.e(TAG, e.toString());
        }
        return result;
    }

    /**
     * Stores both fields of config in the push file in one commit; config is used without a check,
     * so it must be non-null.
     */
    public static void savePushConfig(Context context, SdkPushMessageConfig config) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PreferencesUtils.PUSH_PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("pushSwitch", config.getPushSwitch());
        editor.putLong("cycleTime", config.getCycleTime());
        editor.commit();
    }

    /**
     * Returns null only for a null context; otherwise returns a new object whose switch defaults
     * to "N" and whose cycle time defaults to -1 when nothing was saved.
     */
    public static SdkPushMessageConfig getPushConfig(Context context) {
        SdkPushMessageConfig config = null;
        if (context == null) {
            return config;
        }
        config = new SdkPushMessageConfig();
        SharedPreferences preferences = context.getSharedPreferences(PreferencesUtils.PUSH_PREFS_NAME, Context.MODE_PRIVATE);
        config.setPushSwitch(preferences.getString("pushSwitch", "N"));
        config.setCycleTime(preferences.getLong("cycleTime", -1));
        return config;
    }


    /**
     * Clears every entry of the shared-data file, including "encryptkey", so the next encrypted
     * read or write creates a new key.
     */
    public static void clearShareData(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PreferencesUtils.SHARE_DATA_PREFS_NAME, Context.MODE_PRIVATE);
            Editor edit = preferences.edit();
            if (edit != null) {
                edit.clear();
                edit.commit();
            }
        }
    }


    /**
     * Writes the six update-related strings of config to the message file in a single commit; a
     * null field removes its key.
     */
    public static void saveMessagePushContent(Context context, MessagePushContent config) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PreferencesUtils.MESSAGE_PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        String appVersion = config.getAppVersion();
        String downloadAddress = config.getDownloadAddress();
        String needUpdateVersion = config.getNeedUpdateVersion();
        String simpleURL = config.getSimpleURL();
        String simpleVersionDesc = config.getSimpleVersionDesc();
        String versionDescription = config.getVersionDescription();
        editor.putString("appVersion", appVersion);
        editor.putString("downloadAddress", downloadAddress);
        editor.putString("needUpdateVersion", needUpdateVersion);
        editor.putString("simpleURL", simpleURL);
        editor.putString("simpleVersionDesc", simpleVersionDesc);
        editor.putString("versionDescription", versionDescription);
        editor.commit();
    }

    /**
     * Missing fields read back as empty strings, except needUpdateVersion, which defaults to "N";
     * a null context returns null.
     */
    public static MessagePushContent getMessagePushContent(Context context) {
        MessagePushContent config = null;
        if (context == null) {
            return config;
        }
        config = new MessagePushContent();
        SharedPreferences preferences = context.getSharedPreferences(PreferencesUtils.MESSAGE_PREFS_NAME, Context.MODE_PRIVATE);
        config.setAppVersion(preferences.getString("appVersion", ""));
        config.setDownloadAddress(preferences.getString("downloadAddress", ""));
        config.setNeedUpdateVersion(preferences.getString("needUpdateVersion", "N"));
        config.setSimpleURL(preferences.getString("simpleURL", ""));
        config.setSimpleVersionDesc(preferences.getString("simpleVersionDesc", ""));
        config.setVersionDescription(preferences.getString("versionDescription", ""));
        return config;
    }


    /**
     * The ticket passes through CommonTools.encryptString and is written only when non-empty, so
     * an empty ticket leaves any earlier stored ticket in place; mamcId and key are always
     * written.
     */
    private static void saveLoginInfo(Context context, LoginInfo info) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PreferencesUtils.PREFERENCE_LOGIN_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        String sso = info.mamcSsoTicket;
        if (!TextUtils.isEmpty(sso)) {
            sso = CommonTools.encryptString(sso);
            editor.putString("mamc_sso_ticket", sso);
        }
        editor.putString("mamcId", info.mamcID);
        editor.putString("key", info.key);
        editor.commit();
    }

    /**
     * The stored ticket, or the empty string when absent, passes through
     * CommonTools.decryptString; with a null context the new LoginInfo is returned without any of
     * these fields set here.
     */
    private static LoginInfo getLoginInfo(Context context) {
        LoginInfo result = new LoginInfo();
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PreferencesUtils.PREFERENCE_LOGIN_NAME, Context.MODE_PRIVATE);
            String sso = preferences.getString("mamc_sso_ticket", "");
            String mamcId = preferences.getString("mamcId", "");
            String key = preferences.getString("key", "");
            sso = CommonTools.decryptString(sso);
            result.mamcSsoTicket = sso;
            result.mamcID = mamcId;
            result.key = key;
        }
        return result;
    }

    /**
     * Removes every entry of the login file in one commit.
     */
    private static void clearLoginInfo(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PreferencesUtils.PREFERENCE_LOGIN_NAME, Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.clear();
            editor.commit();
        }
    }

    /**
     * Resets the stored request times to 0 and the version strings to empty or "0" in the default
     * file, using the context from PAAnydoor. Each call commits on its own, so this makes twelve
     * separate synchronous writes, and a null context leaves all of them unchanged.
     */
    public static void clearRequestTimes() {
        PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), "initialConfig", 0);
        PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), "rymPluginRequestTime", 0);
        PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), "appLastReqTime", 0);
        PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), "messageRequestTime", 0);
        PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), "toggleRequestTime", 0);
        PreferencesUtils.putString(PAAnydoor.getInstance().getContext(), "plugin_talkingdata", "");
        PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), "buleMessageReqTime", 0);
        PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), "voiceCommandRequest", 0);
        PreferencesUtils.putString(PAAnydoor.getInstance().getContext(), "plugin_DataVersion", "0");
        PreferencesUtils.putString(PAAnydoor.getInstance().getContext(), "dataVersion", "");
        PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), "rymBannerRequestTime", 0);
        PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), "request_silent_download_config_time", 0);
    }
}
