/*
 * Finishes an APK update that was queued with the system DownloadManager. When a download-complete
 * broadcast carries the id saved in SharedPrefsHelper under "downloadId", it clears the saved id
 * and file name and checks that the download succeeded. It then reports the file size to
 * analytics, for names without "stock_", and asks IntentUtils to install the file. The id and file
 * name are written by ApkDownloader.enqueueDownload, so that method must run first.
 */
package com.garrira.android.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.view.FileUtils;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ApkDownloadCompleteReceiver extends BroadcastReceiver {

    private DownloadManager downloadManager;
    private DownloadStatusReader downloader;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Both reads fall back to -1. Only a broadcast whose id equals the stored one is
            // handled, so other downloads finished by the same DownloadManager are ignored.
            long myid = SharedPrefsHelper.getInstance().getLong2("downloadId",-1);

            if(downloadId == myid){
                String apkName = "";
                apkName = SharedPrefsHelper.getInstance().getString2("com.garrira.android.update.downloadfilename");
                // Keys are removed before the status check, so a later broadcast for the same id
                // no longer matches, whether or not this download succeeded.
                SharedPrefsHelper.getInstance().removeKey("downloadId");
                SharedPrefsHelper.getInstance().removeKey("com.garrira.android.update.downloadfilename");
                downloadManager = (DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE);
                downloader = new DownloadStatusReader(downloadManager);

                int status = downloader.getStatus(myid);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    // Rebuilds the destination that ApkDownloader gave the DownloadManager: the
                    // public "GARRIRA" folder on external storage plus the saved file name.
                    String filePath = Environment
                            .getExternalStorageDirectory()
                            .getAbsolutePath()
                            + File.separator
                            + "GARRIRA"
                            + File.separator
                            + apkName;

                    // The inner catch swallows reporting errors so installation still runs.
                    if(!filePath.contains("stock_")){
                        try {
                            AnalyticsTracker.sendEvent("下载更新","下载成功","",Long.valueOf(FileUtils.sizeOf(filePath)));
                            Map<String,Object> eventMap = new HashMap<>();
                            eventMap.put("size",String.valueOf(FileUtils.sizeOf(filePath)));
                            EventTracker.trackEvent("externalVersionUpdate","apkSize",eventMap);
                        } catch (Exception e ){
                        }
                    }

                    IntentUtils.installApk(context, filePath);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
