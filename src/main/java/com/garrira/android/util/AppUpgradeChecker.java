package com.garrira.android.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.other.LumiVersionUpgradeJsonDataModel;
import com.garrira.android.v2.app.club.callback.ClubCallback;
import com.garrira.android.v2.app.common.request.CommonApi;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server whether this app version must be upgraded before the club pages open. A reply
 * with an upgrade address is an upgrade: shown to the user (when a screen is given and showDialog
 * is set) with a button that opens the address; the callback then hears onUpgradeHandled.
 * Otherwise the check passes: onCheckPassed and onReady. Either way onCallback ends it.
 */
public class AppUpgradeChecker {

    public static void checkUpgrade(Activity activity, ClubCallback callback) {
        checkUpgrade(activity, callback, true, false);
    }

    /** forceUpgrade shows a needed upgrade even when showDialog is off. */
    public static void checkUpgrade(final Activity activity, final ClubCallback callback, final boolean showDialog,
                                    final boolean forceUpgrade) {
        Map<String, String> params = new HashMap<>();
        params.put("appVersion", DeviceUtils2.getAppVersion());
        params.put("platform", "android");
        CommonApi.checkVersionUpgrade(params, new ResponseCallback<LumiVersionUpgradeJsonDataModel>() {
            @Override
            public void onMappSuccess(LumiVersionUpgradeJsonDataModel model, ResponseInfo info) {
                if (model != null && StringUtils.isNotEmpty(model.url)) {
                    if ((showDialog || forceUpgrade) && activity != null && !activity.isFinishing()) {
                        offerUpgrade(activity, model.url);
                    }
                    if (callback != null) {
                        callback.onUpgradeHandled();
                    }
                } else if (callback != null) {
                    callback.onCheckPassed();
                    callback.onReady();
                }
                if (callback != null) {
                    callback.onCallback();
                }
            }

            @Override
            public void onMappFailure(LumiVersionUpgradeJsonDataModel model, ResponseInfo info) {
                if (callback != null) {
                    callback.onCallback();
                }
            }
        });
    }

    private static void offerUpgrade(final Activity activity, final String url) {
        AlertHelper.newBuilder(activity)
                .setMessage("当前版本过低，请升级后使用")
                .setButtons((CharSequence) "立即升级")
                .setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder builder, int whichButton) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .show();
    }
}
