package com.garrira.android.util;

import android.app.Activity;
import android.app.Application;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.http.HttpError;
import com.garrira.android.http.HttpResponse2;
import com.garrira.android.util.helper.GsonUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.CommonApi;
import com.garrira.android.v2.base.common.HotFixPatchModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.StringCallback;

/**
 * Hot-fix patches: checkPatchUpdate asks the server for the patch of this app version and keeps
 * its version and address; initHotfix reports the kept patch at process start. Applying a patch
 * needs the hot-fix engine, which this build does not have (see README), so none is applied.
 */
public class PatchUtil {
    private static final String TAG = "PatchUtil";
    private static final String KEY_VERSION = "hotfix_patch_version";
    private static final String KEY_URL = "hotfix_patch_url";

    public static void initHotfix(Application application) {
        String version = SharedPrefsHelper.getInstance().getString(KEY_VERSION);
        Logger.info(TAG, StringUtils.isEmpty(version) ? "no patch" : "patch " + version + " known, no engine to apply it");
    }

    public static void checkPatchUpdate(Activity activity) {
        ApiClient.request(CommonApi.class).loadAndroidPatch(DeviceUtils2.getAppVersion(), new StringCallback() {
            @Override
            public void onSuccess(Object data, HttpResponse2 response) {
                HotFixPatchModel patch = GsonUtils.fromJson(String.valueOf(data), HotFixPatchModel.class);
                if (patch != null && StringUtils.isNotEmpty(patch.url)
                        && !patch.version.equals(SharedPrefsHelper.getInstance().getString(KEY_VERSION))) {
                    SharedPrefsHelper.getInstance().saveString(KEY_VERSION, patch.version);
                    SharedPrefsHelper.getInstance().saveString(KEY_URL, patch.url);
                }
            }

            @Override
            public void onFailure(HttpError error) {
                Logger.warn(TAG, "no patch info: " + error.getMessage());
            }
        });
    }
}
