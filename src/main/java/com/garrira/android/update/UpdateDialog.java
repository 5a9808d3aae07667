/*
 * Shows the update description and drives the steps that follow it. startUpdate checks external
 * storage, then either offers to install an already downloaded package whose signature matches the
 * running app or shows this dialog. The "downloadSwitch" config value chooses whether
 * ApkUpdateHelper or ApkDownloader2 does the download. The update button asks for confirmation and
 * then starts the download. For updateType 2 the dialog stays open and registers receivers for
 * "startDownloadGarriraApk" and, on the helper path, "finishDownloadGarriraApk"; these later close
 * the dialog and exit to the home screen, while other update types cancel the dialog at once.
 */
package com.garrira.android.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.component.R;
import com.garrira.android.config.ConfigStorage;
import com.garrira.android.entity.AppUpdateResponse;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StatusBars;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.File;
import java.util.Arrays;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private AppUpdateResponse.AppUpdateInfo updateInfo;

    /**
     * Created on first need and registered only for forced updates. Each receiver unregisters
     * itself and clears its field when its broadcast arrives, so a later registration starts with
     * a new object.
     */
    private DownloadCompleteReceiver downloadReceiver = null;
    private InstallCompleteReceiver installReceiver = null;
    /**
     * Set only in startUpdate from the "downloadSwitch" config value. If the dialog is shown some
     * other way, it stays false and ApkDownloader2 is used.
     */
    private boolean useDownloadManager;

    public UpdateDialog(Context context, AppUpdateResponse.AppUpdateInfo updateInfo) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.updateInfo = updateInfo;
    }

    /**
     * Storage must be mounted first, and a stored package is checked before any dialog appears.
     */
    public void startUpdate() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toasts.showText("SD卡暂不可用");
            return;
        }

        // 升级时，如果手机内有更新包，则直接弹出安装界面
        String apkPath = ApkUpdateHelper.getApkPath(updateInfo.version);
        // A valid package is a non-empty regular file whose package name and signatures match this
        // app.
        boolean isApkFileLegal = isApkValid(apkPath);
        useDownloadManager = ConfigStorage.getBoolean("downloadSwitch", false);
        if (useDownloadManager) {
            // On the helper path, install is offered only when getDownloadStatus returns 0 for
            // this file and version; otherwise the dialog is shown.
            if (isApkFileLegal && ApkUpdateHelper.getDownloadStatus(new File(apkPath), updateInfo.version)
                    == 0) {
                promptInstall(apkPath);
            } else {
                show();
            }
        } else {
            // This is the id that ApkDownloader2 saved after its last enqueue, or -1 when there is
            // none.
            long downloadId = SharedPrefsHelper.getInstance().getLong2("downloadId", -1L);
            DownloadManager downloadManager =
                    (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadStatusReader statusReader = new DownloadStatusReader(downloadManager);
            // An id that DownloadManager no longer knows gives -1 from the reader, which is not
            // STATUS_SUCCESSFUL, so the file alone never triggers an install on this path.
            if (isApkFileLegal && statusReader.getStatus(downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                promptInstall(apkPath);  //直接安装
            } else if (DownloadProviderChecker.isDownloadEnabled(context)) {
                //下载时，如果本地已有下载任务则直接删除
                downloadManager.remove(downloadId);
                // Reached only when the provider is enabled, after the old task was removed so
                // that the new download replaces it. Otherwise the checker's prompt is the only
                // UI.
                show();
            }
        }
    }

    /**
     * 检查本地下载的安装文件是否合法
     */
    public boolean isApkValid(String apkFilePath) {
        // The empty-path check runs first, and the archive parse comes last, only for a non-empty
        // regular file.
        boolean isExists = false;
        if (!StringUtils.isEmpty(apkFilePath)) {
            File apkFile = new File(apkFilePath);
            if (apkFile != null && apkFile.length() > 0 && apkFile.exists() && apkFile.isFile()
                    && isSignedLikeThisApp(apkFilePath)) { //文件存在、大小大于0且签名与当前应用一致
                isExists = true;
            }
        }
        return isExists;
    }

    /**
     * Rejects an archive that cannot be parsed, has no signatures, or names another package, then
     * compares it with the installed app's signatures. Arrays.equals needs the same count and the
     * same order. A NameNotFoundException yields false.
     */
    private boolean isSignedLikeThisApp(String apkFilePath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null
                    || !context.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installedInfo.signatures != null
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 根据版本号，生成apk文件名，避免出现冲突
     */
    private String buildApkFileName() {
        // Example: version "5.2.1" gives "garrira521.apk". A null updateInfo or an empty version
        // gives "".
        String apkFileName = "";
        if (updateInfo != null && !StringUtils.isEmpty(updateInfo.version)) {
            apkFileName = "garrira" + updateInfo.version.replaceAll("\\.", "") + ".apk";
        }
        return apkFileName;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_update_desc);
        WebView webView = (WebView) findViewById(R.id.update_desc_webview);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
        // Fixes the description height at 170dp, converted to pixels for this screen.
        params.height = DensityUtil.dipToPx(170.0F);
        webView.setLayoutParams(params);
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setAlpha(80.0f);
        }
        // Without update info, the dialog cancels itself right after creation.
        if (updateInfo == null) {
            cancel();
        } else {
            if (StringUtils.isEmpty(updateInfo.description)) {
                // This writes into the shared updateInfo object, so later readers see the
                // placeholder too.
                updateInfo.description = "请更新";
            }
            TextView versionTitle = (TextView) findViewById(R.id.version_title);
            if (StringUtils.isNotEmpty(updateInfo.version)) {
                // With an empty version, the title keeps the layout's own text.
                versionTitle.setText("发现新版");
            }
            // Uses an empty base URL and an empty history URL; the description is rendered as HTML
            // with the JavaScript setting enabled above.
            webView.loadDataWithBaseURL("", updateInfo.description, "text/html", "UTF-8", "");
            Button updateButton = (Button) findViewById(R.id.update_desc_btn);
            TextView cancelButton = (TextView) findViewById(R.id.update_btn_cancel);
            GarriraUtils.buildIconfontTypeface(cancelButton, context.getResources()).setText(context.getString(R.string.alertclose));
            updateButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);

            // 升级类型为强制升级时，不显示取消按钮
            if (updateInfo.updateType == 2) {
                cancelButton.setVisibility(View.GONE);

                //强制弹出对话时，点击物理按键退出应用
                setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dialog.cancel() also notifies this listener. In forced mode, the
                        // cancel() calls in onClick and in the receivers therefore end the process
                        // too, not just the back key.
                        System.exit(0);
                    }
                });
            }

            //处理状态栏透明
            Window window = getWindow();
            // Only on API 23 and above, and only when the host Activity is full screen, is the
            // dialog's status bar made translucent; any other context skips this step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context instanceof Activity) { // 如果是Activity，且全屏的情况下处理
                    final boolean isFullScreen = StatusBars.isFullScreen(
                            ((Activity) context).getWindow());
                    if (isFullScreen) { // 如果是全屏状态栏透明
                        StatusBars.setTranslucentStatusBar(window);
                    }
                }
            }
            // The window fills the screen and dims what is behind it by half.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.dimAmount = 0.5f;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void onClick(View v) {
        // The trace enter and exit calls must pair, which is why the early return below makes its
        // own exit call.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.update_desc_btn) {
            // With no download URL, the update button only cancels; in forced mode that also ends
            // the process through the cancel listener.
            if (updateInfo == null || StringUtils.isEmpty(updateInfo.downloadUrl)) {
                cancel();
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            AnalyticsTracker.sendEvent("appupdate", "click", String.valueOf(updateInfo.updateType), 1L);
            promptDownload();
        } else if (id == R.id.update_btn_cancel) {
            // Cancel is tracked with a null label and value 0, and update with the update type and
            // value 1.
            AnalyticsTracker.sendEvent("appupdate", "click", null, 0L);
            cancel();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 退出应用
     */
    private void exitApp() {
        // Records the current time under "BackHomeTime" before jumping to the home tab with
        // EXIT_APP.
        SharedPrefsHelper.getInstance().saveLong("BackHomeTime", System.currentTimeMillis());
        HomeJumpBuilder.create(context).setTab(NaviTab.EXIT_APP).start();
    }

    /**
     * 弹框提示安装
     */
    private void promptInstall(final String apkFilePath) {
        // Forced updates get a single confirm button, and any reported button except 8 installs.
        // Other update types get two buttons, and only the value 4 installs.
        if (updateInfo.updateType == 2) {
            AlertHelper.newBuilder(context)
                    .setMessage(context.getString(R.string.download_apk_install_tip))
                    .setButtons((CharSequence) context.getString(R.string.download_apk_install_confirm))
                    .setListener(new AlertHelper.AlertActionListener() {

                        @Override
                        public void onAlertAction(AlertBuilder alertBuilder, int button) {
                            if (button != 8) {
                                IntentUtils.installApk(context, apkFilePath);
                            }
                        }
                    }).show();
        } else {
            AlertHelper.newBuilder(context)
                    .setMessage(context.getString(R.string.download_apk_install_tip))
                    .setButtons(context.getString(R.string.download_apk_install_cancel),
                            context.getString(R.string.download_apk_install_confirm))
                    .setListener(new AlertHelper.AlertActionListener() {
                        @Override
                        public void onAlertAction(AlertBuilder alertBuilder, int button) {
                            if (button == 4) {
                                IntentUtils.installApk(context, apkFilePath);
                            }
                        }
                    }).show();
        }
    }

    /**
     * 弹框提示是否下载
     */
    private void promptDownload() {
        String updateHeaderMessage = context.getString(R.string.update_alert_desc);
        //强制升级时，修改弹框提示文字
        if(updateInfo.updateType == 2){
            updateHeaderMessage = context.getString(R.string.update_alert_desc_cannot_use);
        }
        AlertHelper.newBuilder(context)
                .setMessage(updateHeaderMessage)
                .setButtons((CharSequence) context.getString(R.string.update_alert_btn))
                .setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder alertBuilder, int button) {
                        // Any reported button except 8 starts the download.
                        if (button != 8) {
                            if (useDownloadManager) {
                                ApkUpdateHelper.getInstance().checkStorageAndUpdate(updateInfo);
                            } else {
                                ApkDownloader2.getInstance().download(
                                        context, updateInfo.downloadUrl, buildApkFileName());
                            }
                            //强制更新不消失、注册广播
                            if (updateInfo.updateType == 2) {
                                // In a forced update the dialog stays open and waits for
                                // "startDownloadGarriraApk", which ApkDownloader2 broadcasts after
                                // enqueueing.
                                if (downloadReceiver == null) {
                                    downloadReceiver = new DownloadCompleteReceiver();
                                }
                                // An existing receiver object is reused if its earlier broadcast
                                // has not yet arrived.
                                context.registerReceiver(downloadReceiver,
                                        new IntentFilter("startDownloadGarriraApk"));

                                // The finish broadcast is awaited only on the helper path;
                                // ApkDownloader2 sends just the start broadcast.
                                if (useDownloadManager) {
                                    if (installReceiver == null) {
                                        installReceiver = new InstallCompleteReceiver();
                                    }

                                    context.registerReceiver(installReceiver,
                                            new IntentFilter("finishDownloadGarriraApk"));
                                }
                            } else {
                                // For non-forced updates, the dialog closes as soon as the
                                // download is started.
                                cancel();
                            }
                        }
                    }
                }).show();
    }

    /**
     * Reacts to "startDownloadGarriraApk", which is sent once a download is enqueued, and runs
     * once per registration.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (downloadReceiver != null) {
                context.unregisterReceiver(downloadReceiver);
                downloadReceiver = null;
            }
            if (useDownloadManager) {
                // On the helper path, a loading indicator covers the top Activity, and the dialog
                // stays until InstallCompleteReceiver fires.
                LoadingHelper.getInstance().show(GlobalApp.topActivity, "", false);
            } else {
                //关闭当前对话框
                cancel();
                //强制更新，退出应用
                exitApp();
            }
        }
    }

    /**
     * Reacts to "finishDownloadGarriraApk", which is registered only for forced updates on the
     * helper path. It hides the loading indicator shown by DownloadCompleteReceiver, closes the
     * dialog and exits.
     */
    class InstallCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (installReceiver != null) {
                context.unregisterReceiver(installReceiver);
                installReceiver = null;
            }

            LoadingHelper.getInstance().dismiss(GlobalApp.topActivity);
            //当前页面关闭
            cancel();
            //强制更新，退出应用
            exitApp();
        }
    }
}
