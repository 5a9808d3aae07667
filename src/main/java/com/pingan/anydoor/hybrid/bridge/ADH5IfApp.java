/*
 * Answers two JS bridge calls about other apps on the device: whether a package is installed, and
 * launching an installed app with an optional uri, class name and bundle parameters. Each method
 * parses the caller's argument JSON and a separate JSON that carries "returnType". Each reply goes
 * through ADH5IfManager.postEvent, with 1001 for success and 1002 for failure. openApp also
 * records each launch attempt and its outcome through AppJumpHelper.trackJumpEvent. Parse failures
 * are reported with the Object return type, because the caller's return type may not have been
 * read at that point.
 */
package com.pingan.anydoor.hybrid.bridge;

import android.text.TextUtils;

import com.garnonia.hyperion.core.hfhybird.HFJsCallbackParam;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.module.app.AppDownloadManager;
import com.pingan.anydoor.module.app.AppManager;
import com.pingan.anydoor.module.plugin.AppJumpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ADH5IfApp {


    /**
     * Returns the installed flag and also posts it to JS. The installed check goes through
     * AnydoorDbHelper.InitialConfigTable, not the AppManager check that openApp uses.
     */
    public static boolean getAppInstalled(HFJsCallbackParam hfJsCallbackParam, String jsonString, String returnTypeJson) {
        try {
            // getString throws JSONException when "deviceType", "package" or "returnType" is
            // absent, so any missing key ends in the catch block below.
            JSONObject jsonObject = new JSONObject(jsonString);
            String deviceType = jsonObject.getString("deviceType");
            String packageName = jsonObject.getString("package");
            JSONObject returnTypeJosn = new JSONObject(returnTypeJson);
            String returnType = returnTypeJosn.getString("returnType");

            if (returnType != null) {
                // The comparison ignores case, so "android" passes. An empty value or "iOS" gets
                // the 1002 operating-system mismatch reply.
                if (!TextUtils.isEmpty(deviceType) && deviceType.equalsIgnoreCase("ANDROID")) {
                    boolean isInstal = AnydoorDbHelper.InitialConfigTable.isPackageInstalled(PAAnydoor.getInstance().getContext().getApplicationContext(), packageName);
                    if (isInstal) {
                        // postEvent delivers only when returnType is "Json" or "Object" (empty
                        // counts as Json). With "json" in lower case, nothing is posted, yet this
                        // method still returns true.
                        ADH5IfManager.postEvent(hfJsCallbackParam, 1001, "{\"result\":\"true\"}", returnType);

                        return true;
                    } else {
                        ADH5IfManager.postEvent(hfJsCallbackParam, 1001, "{\"result\":\"false\"}", returnType);

                        return false;
                    }

                } else {
                    ADH5IfManager.postEvent(hfJsCallbackParam, 1002, "{\"error\":\"当前操作系统不匹配\"}", returnType);
                    return false;
                }

            }

        } catch (JSONException e) {
            // Every JSON error is reported in the Object format with the exception message,
            // whatever return type the caller asked for.
            ADH5IfManager.postEvent(hfJsCallbackParam, 1002, "{\"error\":\"" + e.getMessage() + "\"}", ADH5IfManager.RETURN_TYPE_OBJECT);
            return false;
        }

        // Reached only when returnType is null; in that case no reply is posted.
        return false;
    }

    /**
     * The checks run in this order: null argument, empty package, app not installed, uri without
     * "&url=", installed version too old for the uri. The first failing check posts 1002, logs a
     * failed jump and stops.
     */
    public static void openApp(HFJsCallbackParam hfJsCallbackParam, String jsonString, String returnTypeJson) {
        try {
            if (jsonString == null) {
                ADH5IfManager.postEvent(hfJsCallbackParam, 1002, "{\"code 4\" : \"package为空\"}", ADH5IfManager.RETURN_TYPE_OBJECT);
            } else {
                HFLogger.i("ADH5IfApp", "openApp jsonString :" + jsonString);
                JSONObject jsonObject = new JSONObject(jsonString);
                // The optional keys default to "" through has(). "returnType", read below, is
                // required and throws if it is missing.
                String packageName = jsonObject.has("package") ? jsonObject.getString("package") : "";
                String uri = jsonObject.has("uri") ? jsonObject.getString("uri") : "";
                String className = jsonObject.has("className") ? jsonObject.getString("className") : "";
                String bundlePars = jsonObject.has("bundlePars") ? jsonObject.getString("bundlePars") : "";
                String androidVersion = jsonObject.has("androidVersion") ? jsonObject.getString("androidVersion") : "";
                JSONObject returnTypeJosn = new JSONObject(returnTypeJson);
                String returnType = returnTypeJosn.getString("returnType");

                if (returnType != null) {
                    HFLogger.i("ADH5IfApp", "returnTypeStr:" + returnType);

                    if (TextUtils.isEmpty(packageName)) {
                        ADH5IfManager.postEvent(hfJsCallbackParam, 1002, "{\"code 4\" : \"package为空\"}", returnType);
                    } else {
                        AppJumpHelper.getInstance();
                        AppJumpHelper.trackJumpEvent("尝试调起app对应位置", packageName, uri);

                        if (!AppManager.getInstance().isInstalled(packageName)) {
                            ADH5IfManager.postEvent(hfJsCallbackParam, 1002, "{\"code 7 \":\" app未安装\"}", returnType);
                            AppJumpHelper.getInstance();
                            AppJumpHelper.trackJumpEvent("未成功调起app对应位置", packageName, uri);
                        } else {
                            if (!TextUtils.isEmpty(uri) && !uri.contains("&url=")) {
                                ADH5IfManager.postEvent(hfJsCallbackParam, 1002, "{\"code 8 \":\" uri格式错误，请将模块地址配置在【&url=】后\"}", returnType);
                                AppJumpHelper.getInstance();
                                AppJumpHelper.trackJumpEvent("未成功调起app对应位置", packageName, uri);
                            } else {
                                String installedAppVersion = AppManager.getInstance().getVersionName(packageName);
                                // The version is checked only when a uri is given. An empty uri
                                // skips compareVersion entirely.
                                boolean isUviOpt = !TextUtils.isEmpty(uri);

                                if (isUviOpt && !AppJumpHelper.getInstance().compareVersion(installedAppVersion, androidVersion)) {
                                    ADH5IfManager.postEvent(hfJsCallbackParam, 1002, "{\"code 7 \":\" 已安装版本不支持打开该uri\"}", returnType);
                                    AppJumpHelper.getInstance();
                                    AppJumpHelper.trackJumpEvent("未成功调起app对应位置", packageName, uri);
                                    return;
                                }

                                // Success is posted after the launch call returns, without
                                // checking any launch result. The package is then stored with
                                // setJumpPackage.
                                AppDownloadManager.getInstance().launchAppWithUri(packageName, uri, className, bundlePars);
                                ADH5IfManager.postEvent(hfJsCallbackParam, 1001, "{\"code 0 \": \"打开app成功\"}", returnType);
                                AppJumpHelper.getInstance().setJumpPackage(packageName);
                                AppJumpHelper.getInstance();
                                AppJumpHelper.trackJumpEvent("成功调起app对应位置", packageName, uri);
                            }
                        }

                    }
                }
            }

        } catch (Exception e) {
            // Catches every exception, not only JSON errors, and answers in the Object format.
            ADH5IfManager.postEvent(hfJsCallbackParam, 1002, "{\"error\":\"" + e.getMessage() + "\"}", ADH5IfManager.RETURN_TYPE_OBJECT);
        }
    }


}
