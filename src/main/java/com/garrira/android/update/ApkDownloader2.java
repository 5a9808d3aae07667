/*
 * Downloads an update package with the system DownloadManager into the public external directory
 * "GARRIRA". download checks that the downloads provider is enabled and that external storage is
 * mounted, clears that directory on a background thread, then enqueues the request in the
 * main-thread callback. The single shared instance keeps the context, the DownloadManager and the
 * current download id between those steps. The id is also saved under "downloadId" so that the
 * next run can remove the previous task.
 */
package com.garrira.android.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.component.R;
import com.garrira.android.util.helper.Toasts;

import java.io.File;

import jv.util.FileUtility;

/**
 * App升级下载器
 */
public class ApkDownloader2 {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile ApkDownloader2 instance = null;

    private Context context;
    private DownloadManager downloadManager;
    private long downloadId = 0;

    private ApkDownloader2() {
    }

    /**
     * The inner null check stops two threads that both passed the outer check from each creating
     * an instance.
     */
    public static ApkDownloader2 getInstance() {
        if (instance == null) {
            synchronized (ApkDownloader2.class) {
                if (instance == null) {
                    instance = new ApkDownloader2();
                }
            }
        }
        return instance;
    }

    public void download(Context context, final String url, final String fileName) {
        this.context = context;
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Loads the id saved by the previous enqueue so clearDownloadDir can remove that old task;
        // the value is -1 when none was saved.
        downloadId = SharedPrefsHelper.getInstance().getLong2("downloadId", -1L);

        if (!DownloadProviderChecker.isDownloadEnabled(context)) {
            return;
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toasts.showText("SD卡暂不可用");
            return;
        }

        // The callback is posted to the main thread only after clearing ends, so enqueueing never
        // overlaps with deleting the old files.
        AsyncTaskRunner.execute(new AsyncTaskRunner.BackgroundTask<Void>() {
            @Override
            public Void call() {
                clearDownloadDir();
                return null;
            }
        }, new AsyncTaskRunner.ResultCallback<Void>() {
            @Override
            public void onResult(Void none) {
                enqueueDownload(url, fileName);
            }
        });
    }

    private void clearDownloadDir() {
        File downloadDir = Environment.getExternalStoragePublicDirectory("GARRIRA");
        if (downloadDir.exists() && downloadDir.isDirectory()) {
            FileUtility.removeAllFilesFromDir(downloadDir.getPath());
            downloadManager.remove(downloadId);
        }
    }

    private void enqueueDownload(String url, String fileName) {
        File downloadDir = Environment.getExternalStoragePublicDirectory("GARRIRA");
        // && binds tighter than ||, so this reads as (exists and is a directory) or mkdirs(). If
        // the directory cannot be created, nothing is enqueued or broadcast.
        if (downloadDir.exists() && downloadDir.isDirectory() || downloadDir.mkdirs()) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url)); //下载地址

            request.setDestinationInExternalPublicDir("GARRIRA", fileName); //存储路径

            request.setTitle(context.getString(R.string.download_notify_title));
            request.setDescription(context.getString(R.string.download_notify_desc));
            request.setVisibleInDownloadsUi(false);

            downloadId = downloadManager.enqueue(request); //添加下载任务，成功返回下载ID

            SharedPrefsHelper.getInstance().saveLong("downloadId", downloadId);
            SharedPrefsHelper.getInstance().saveString("com.garrira.android.update.downloadfilename", fileName);
            // An UpdateDialog in forced-update mode waits for this broadcast before it closes.
            context.sendBroadcast(new Intent("startDownloadGarriraApk"));

            AnalyticsTracker.sendEvent("下载更新", "下载开始", "", 0L);
        }
    }
}
