/*
 * Describes one downloadable module, a record persisted through ORMLite annotations. Every
 * filesystem path used for its zip, its extracted directory and its temporary and replaced copies
 * is derived from its names and version. isCorrect admits update candidates only when the required
 * fields are set, the retry count is low enough and the paths stay inside their base directories.
 * Hash checks compare the zip against sha1, verify.json against the verify_sha1 value in extra,
 * and extracted files against entries in verify.json, which updateVerifyJSONObject must load
 * first.
 */
package com.garrira.android.lixianbao.local;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.garrira.android.lixianbao.LiXianBaoLog;
import com.garrira.android.lixianbao.hash.HashVerifier;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import jv.util.FileUtility;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A entity class indicate a file the SDK download from server and how many times the SDK have retried
 */
public class Module {
    /**
     * Values of the status column: LOCAL is set after installation and UPDATE when the module is
     * queued for download.
     */
    public static final int MODULE_STATUS_DEFAULT = 0;
    public static final int MODULE_STATUS_LOCAL = 1;
    public static final int MODULE_STATUS_UPDATE = 2;
    public static final int MODULE_STATUS_FORBID = 3;

    public static final String EXTRA_VERIFY_SHA1 = "verify_sha1";

    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_DOMAIN_NAME = "domain_name";
    public static final String COLUMN_NAME_MODULE_NAME = "module_name";
    public static final String COLUMN_NAME_VERSION = "version";
    public static final String COLUMN_NAME_STATUS = "status";
    public static final String COLUMN_NAME_RETRY_NUM = "retry_num";

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String domain_name;

    @DatabaseField
    public String module_name;

    @DatabaseField
    public int version;

    @DatabaseField
    public String url;

    @DatabaseField
    public String sha1;

    @DatabaseField
    public String extra;

    @DatabaseField
    public int flag;

    @DatabaseField
    public int status;

    @DatabaseField
    public int retry_num;

    /**
     * These are not database columns. They cache the JSON parsed from extra and from verify.json,
     * and extraJSONObject is kept once it has been parsed.
     */
    public JSONObject extraJSONObject = null;
    public JSONObject verifyJSONObject = null;

    /**
     * Fails on the first empty name, url or sha1, on a negative version, on a retry_num of 10 or
     * more, or on a local or zip path that resolves outside its base directory. The
     * do-while(false) loop only exists to allow an early break.
     */
    public boolean isCorrect() {
        boolean isCorrect = true;
        do {
            if (TextUtils.isEmpty(domain_name)) {
                isCorrect = false;
                break;
            }

            if (TextUtils.isEmpty(module_name)) {
                isCorrect = false;
                break;
            }

            if (TextUtils.isEmpty(url)) {
                isCorrect = false;
                break;
            }

            if (TextUtils.isEmpty(sha1)) {
                isCorrect = false;
                break;
            }

            if (version < 0) {
                isCorrect = false;
                break;
            }

            if (retry_num >= 10) {
                isCorrect = false;
                break;
            }

            if (!isInsideDir(String.valueOf(LiXianBaoLog.WEB_DIR), getLocalPath())) {
                isCorrect = false;
                break;
            }

            if (!isInsideDir(String.valueOf(LiXianBaoLog.ZIP_DIR), getZipPath())) {
                isCorrect = false;
                break;
            }
        } while (false);
        return isCorrect;
    }

    /**
     * The target must lie strictly below baseDir. Appending the separator means "/w" does not
     * match "/wx/a" or "/w" itself. An IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String basePath = new File(baseDir).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Includes the version: domain "d", module "m" and version 3 give "dm3". getUniqueModuleName
     * leaves the version out, so it keys one entry per module.
     */
    public String getUnique() {
        final StringBuffer sb = new StringBuffer();
        sb.append(domain_name);
        sb.append(module_name);
        sb.append(version);
        return sb.toString();
    }

    public String getUniqueModuleName() {
        final StringBuffer sb = new StringBuffer();
        sb.append(domain_name);
        sb.append(module_name);
        return sb.toString();
    }

    public String getLocalPath() {
        StringBuilder sb = new StringBuilder(LiXianBaoLog.WEB_DIR);
        // With domain "d" and module "m" the result is WEB_DIR/d/m.
        sb.append("/").append(domain_name).append("/").append(module_name);
        return sb.toString();
    }

    public String getVerifyPath() {
        return getLocalPath() + "/verify.json";
    }

    public String getTmpLocalPath() {
        // These are siblings of the local directory, not subdirectories. Version 3 gives
        // WEB_DIR/d/m3_tmp here, and getDeprecatedLocalPath gives WEB_DIR/d/m3_deprecated.
        return getLocalPath() + version + "_tmp";
    }

    public String getDeprecatedLocalPath() {
        return getLocalPath() + version + "_deprecated";
    }

    public String getZipPath() {
        StringBuilder sb = new StringBuilder(LiXianBaoLog.ZIP_DIR);
        // A flat file name: domain d, module m and version 3 give ZIP_DIR/d_m_3.zip.
        sb.append("/").append(domain_name).append("_").append(module_name).append("_").append(version).append(".zip");
        return sb.toString();
    }

    /**
     * Returns null when extra is empty. A parse failure leaves the cache null, so parsing is tried
     * again on the next call.
     */
    private JSONObject getExtraJSONObject() {
        JSONObject result = null;
        do {
            if (TextUtils.isEmpty(extra)) {
                result = null;
                break;
            }

            if (null == extraJSONObject) {
                try {
                    extraJSONObject = NBSJSONObjectInstrumentation.init(extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            result = extraJSONObject;
        } while (false);
        return result;
    }

    /**
     * Returns the empty string when extra is missing, cannot be parsed or has no verify_sha1. That
     * value still goes to HashVerifier as the expected hash.
     */
    public String getVerifySha1() {
        JSONObject extraJSONObject = getExtraJSONObject();
        if (null != extraJSONObject) {
            return extraJSONObject.optString(EXTRA_VERIFY_SHA1);
        } else {
            return "";
        }
    }

    public boolean zipCheck() {
        return HashVerifier.verify(getZipPath(), sha1);
    }

    public boolean verifyJsonCheck() {
        return HashVerifier.verify(getVerifyPath(), getVerifySha1());
    }

    /**
     * Clears the cache first, so a missing, empty or malformed verify.json leaves verifyJSONObject
     * null, and verifyFile then returns false for every file.
     */
    public void updateVerifyJSONObject() {
        verifyJSONObject = null;
        String verifyPath = getVerifyPath();
        if (FileUtility.isFileExist(verifyPath)) {
            String verifyStr = FileUtility.readFile(verifyPath);
            if (!TextUtils.isEmpty(verifyStr)) {
                try {
                    verifyStr = verifyStr.replaceAll("\\/", "/");
                    verifyJSONObject = NBSJSONObjectInstrumentation.init(verifyStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * subFilePath is relative to the module directory and is also the verify.json key whose value
     * is the expected hash. An unknown key, a null cache or an empty path gives false.
     */
    public boolean verifyFile(String subFilePath) {
        if (null != verifyJSONObject && !TextUtils.isEmpty(subFilePath)) {
            String fileJsonKey = verifyJSONObject.optString(subFilePath);
            if (!TextUtils.isEmpty(fileJsonKey)) {
                String filePath = getLocalPath() + "/" + subFilePath;
                return HashVerifier.verify(filePath, fileJsonKey);
            }
        }
        return false;
    }
}
