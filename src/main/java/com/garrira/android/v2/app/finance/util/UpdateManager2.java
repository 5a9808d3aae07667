/*
 * Keeps the latest app update info in a process-wide singleton and drives the upgrade prompts from
 * it. Until setUpdateInfo has been given a non-null info, or while its updateType is 0,
 * showUnsupportedAlert shows only a one-button notice. Choosing upgrade sends an analytics event,
 * and showUpdateDialog then starts a download through one of two downloaders, picked by a stored
 * config switch. For updateType 2 a broadcast receiver is registered; when its broadcast arrives,
 * it unregisters itself and exitApp saves the current time and goes to the home activity with
 * NaviTab.EXIT_APP.
 */
package com.garrira.android.v2.app.finance.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.config.ConfigStorage;
import com.garrira.android.entity.AppUpdateResponse.AppUpdateInfo;
import com.garrira.android.finance.R;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.update.ApkDownloader2;
import com.garrira.android.update.ApkUpdateHelper;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.base.component.jump.NaviTab;

public class UpdateManager2 {
    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls cannot
     * create two instances.
     */
    private static UpdateManager2 instance;
    /**
     * Non-null only after an updateType 2 download was started and before its broadcast arrives;
     * onReceive clears it.
     */
    private DownloadReceiver downloadReceiver = null;

    // 检测到的app信息
    private AppUpdateInfo updateInfo;

    public static synchronized UpdateManager2 getInstance() {
        if (instance == null) {
            instance = new UpdateManager2();
        }
        return instance;
    }

    /**
     * A null info is ignored, so once set, updateInfo stays non-null for the rest of the process.
     */
    public void setUpdateInfo(final AppUpdateInfo info) {
        if (info != null) {
            updateInfo = info;
        }
    }

    // 记录返回首页时间并退出应用
    private void exitApp() {
        SharedPrefsHelper.getInstance().saveLong("BackHomeTime", (System.currentTimeMillis()));
        BusFacade.goHomeActivity(GlobalApp.topActivity, NaviTab.EXIT_APP);
    }

    /**
     * Builds the file name from the version without its dots: "5.2.1" gives "garrira521.apk", and an
     * empty version gives "". updateInfo must be set.
     */
    private String getApkFileName() {
        if (TextUtils.isEmpty(updateInfo.version)) {
            return "";
        }
        String jJBBH = updateInfo.version;
        jJBBH = jJBBH.replaceAll("\\.", "");
        return "garrira" + jJBBH + ".apk";
    }

    /**
     * Called only from the upgrade action of showUnsupportedAlert, whose branch has already
     * ensured updateInfo is non-null, so no check is repeated here.
     */
    private void showUpdateDialog() {
        if (GlobalApp.topActivity != null) {
            String desc = GlobalApp.topActivity.getString(R.string.update_alert_desc);

            if (updateInfo.updateType == 2) {
                desc = GlobalApp.topActivity.getString(R.string.update_alert_desc_cannot_use);
            }
            AlertHelper.newBuilder(GlobalApp.topActivity)
                    .setMessage(desc)
                    .setButtons((CharSequence) GlobalApp.topActivity.getString(R.string.update_alert_btn))
                    .setListener(new AlertHelper.AlertActionListener() {
                        @Override
                        public void onAlertAction(AlertBuilder builder, int i) {
                            // Any action other than 8 starts the download. The downloadSwitch
                            // config chooses between ApkUpdateHelper, which first checks storage,
                            // and ApkDownloader2, which is given the versioned file name.
                            if (i != 8) {
                                if (ConfigStorage.getBoolean("downloadSwitch", false)) {
                                    ApkUpdateHelper.getInstance().checkStorageAndUpdate(updateInfo);
                                } else {
                                    ApkDownloader2.getInstance().download(GlobalApp.topActivity, updateInfo.downloadUrl, getApkFileName());
                                }

                                // For updateType 2 the receiver waits for
                                // "startDownloadGarriraApk" and exits the app when it arrives;
                                // other types leave the app running during the download.
                                if (updateInfo.updateType == 2) {
                                    if (downloadReceiver == null) {
                                        downloadReceiver = new DownloadReceiver();
                                    }
                                    GlobalApp.topActivity.registerReceiver(downloadReceiver, new IntentFilter("startDownloadGarriraApk"));
                                }
                            }
                        }
                    })
                    .show();
        }
    }

    public void showUnsupportedAlert(boolean enforce) {
        // Nothing is shown without a live, unfinished top activity, or when enforce is true.
        if (GlobalApp.topActivity != null && !GlobalApp.topActivity.isFinishing() && !enforce) {
            // Without update info, or with updateType 0, only a one-button notice appears; any
            // other type offers the upgrade.
            if (updateInfo == null || updateInfo.updateType == 0) {
                AlertHelper.newBuilder(GlobalApp.topActivity)
                        .setMessage("当前客户端版本不支持该产品")
                        .setButtons((CharSequence) "确认")
                        .show();
            } else {
                AlertHelper.newBuilder(GlobalApp.topActivity)
                        .setMessage("当前客户端版本不支持该产品，请前往升级版本")
                        .setButtons("取消", "升级")
                        .setListener(new AlertHelper.AlertActionListener() {
                            @Override
                            public void onAlertAction(AlertBuilder builder, int which) {
                                // Only action 4 proceeds, and only when a download URL is present.
                                // The analytics event is sent before the update dialog is shown.
                                if (which == 4) {
                                    if (!StringUtils.isEmpty((CharSequence) updateInfo.downloadUrl)) {
                                        //统计对应版本下载
                                        AnalyticsTracker.sendEvent("appupdate", "click", String.valueOf(updateInfo.updateType), Long.valueOf(1L));
                                        showUpdateDialog();
                                    }
                                }
                            }
                        })
                        .show();
            }

        }
    }

    /**
     * 接收开始下载的广播，退出应用
     **/
    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering through the received context and clearing the field lets a later
            // updateType 2 download create and register a fresh receiver.
            if (downloadReceiver != null) {
                context.unregisterReceiver(downloadReceiver);
                downloadReceiver = null;
            }
            exitApp();
        }
    }
}
