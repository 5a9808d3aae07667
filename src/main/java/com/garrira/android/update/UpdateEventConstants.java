/*
 * Holds the string names used in analytics events about APK updates: an event name, action ids,
 * detail keys and detail values. The last block adds alias names that point to the same strings,
 * so reporting under either name sends identical values. The fields are public and not final; each
 * alias holds the value its source had when the class was initialized, so reassigning a source
 * field later does not change its alias.
 */
package com.garrira.android.update;

public class UpdateEventConstants
{
    /**
     * ApkUpdateHelper tracks the update click under this event name, with CLICK_UPDATE as the
     * action.
     */
    public static String LOCAL_VERSION_UPDATE = "localVersionUpdate";

    // 本地升级事件ID
    public static String LOAD_SUCCESS = "loadSuccess";
    public static String LOAD_FAILED = "loadFailed";
    public static String VALIDATE_SIGN_SUCCESS = "validateSignSuccess";
    public static String VALIDATE_SIGN_FAILED = "validateSignFailed";
    public static String VALIDATE_VERSION_SUCCESS = "validateVersionSuccess";
    public static String VALIDATE_VERSION_FAILED = "validateVersionFailed";
    public static String DO_DOWNLOAD = "doDownload";
    public static String PAUSE_DOWNLOAD = "pauseDownload";
    /**
     * Tracked when an update click starts the download service.
     */
    public static String CLICK_UPDATE = "clickUpdate";

    // 本地升级事件Detail
    public static String APK_VERSION = "apkVersion";
    /**
     * Key under which ApkUpdateHelper puts DOWNLOAD_RESUME or DOWNLOAD_START.
     */
    public static String DETAIL= "detail";
    public static String NETWORK_TYPE = "netWorkType";
    public static String ANDROID_SDK = "androidSdk";

    // 本地升级属性值
    public static String VALIDATE_SIGN_NOT_MATCH = "VALIDATE_SIGN_NOT_MATCH";
    public static String VALIDATE_SIGN_NULL = "VALIDATE_SIGN_NULL";
    public static String VALIDATE_VERSION_LOWER = "VALIDATE_VERSION_LOWER";
    public static String VALIDATE_VERSION_NULL = "VALIDATE_VERSION_NULL";
    public static String VALIDATE_PACKAGE_INFO_NULL = "VALIDATE_PACKAGE_INFO_NULL";
    public static String VALIDATE_FILE_NULL = "VALIDATE_FILE_NULL";
    public static String LOAD_FAILED_FILE_WRONG = "LOAD_FAILED_FILE_WRONG";
    public static String LOAD_FAILED_FILE_NULL = "LOAD_FAILED_FILE_NULL";
    
    /**
     * DOWNLOAD_RESUME is chosen when the APK file for the version already exists, and
     * DOWNLOAD_START otherwise.
     */
    public static String DOWNLOAD_RESUME = "DOWNLOAD_RESUME";
    public static String DOWNLOAD_START = "DOWNLOAD_START";
    public static String DOWNLOAD_PAUSE_NETWORK_CHANGE = "DOWNLOAD_PAUSE_NETWORK_CHANGE";
    

    // The names VersionUpdateService reports under: each is one of the values above.
    public static String EVENT_VERSION_UPDATE = LOCAL_VERSION_UPDATE;
    public static String KEY_NETWORK = NETWORK_TYPE;
    public static String KEY_SDK_VERSION = ANDROID_SDK;
    /**
     * KEY_REASON and DETAIL hold the same key string, so reason values and the click detail land
     * in one field.
     */
    public static String KEY_REASON = DETAIL;
    public static String ACTION_DOWNLOAD_START = DO_DOWNLOAD;
    public static String ACTION_DOWNLOAD_PAUSE = PAUSE_DOWNLOAD;
    public static String ACTION_DOWNLOAD_SUCCESS = LOAD_SUCCESS;
    public static String ACTION_DOWNLOAD_FAILED = LOAD_FAILED;
    public static String ACTION_PACKAGE_VERSION = APK_VERSION;
    public static String ACTION_NEW_VERSION = VALIDATE_VERSION_SUCCESS;
    public static String ACTION_PACKAGE_CHECK_FAILED = VALIDATE_VERSION_FAILED;
    public static String ACTION_SIGNATURE_MATCH = VALIDATE_SIGN_SUCCESS;
    public static String ACTION_SIGNATURE_FAILED = VALIDATE_SIGN_FAILED;
    public static String REASON_SIGNATURE_MISMATCH = VALIDATE_SIGN_NOT_MATCH;
    public static String REASON_SIGNATURE_MISSING = VALIDATE_SIGN_NULL;
    public static String REASON_OLD_VERSION = VALIDATE_VERSION_LOWER;
    public static String REASON_EMPTY_VERSION_NAME = VALIDATE_VERSION_NULL;
    public static String REASON_NO_PACKAGE_INFO = VALIDATE_PACKAGE_INFO_NULL;
    public static String REASON_FILE_MISSING = VALIDATE_FILE_NULL;
    public static String REASON_FILE_INVALID = LOAD_FAILED_FILE_WRONG;
    public static String REASON_NO_FILE = LOAD_FAILED_FILE_NULL;
    /**
     * These two hold the same strings as the click detail values, so a resume or new download
     * reads alike in either report.
     */
    public static String REASON_RESUME = DOWNLOAD_RESUME;
    public static String REASON_NEW_DOWNLOAD = DOWNLOAD_START;
    public static String REASON_NETWORK_CHANGED = DOWNLOAD_PAUSE_NETWORK_CHANGE;
}
