/*
 * Downloads an update APK for a given url and version with FileDownloader, resuming from whatever
 * part of the file is already on disk, and shows progress in a single notification. When the file
 * is complete, it reads the package info in the background and requires a higher versionName than
 * the installed app. It also requires a first signature equal to the app's own, then installs; a
 * failed version or signature check shows a failure notification, deletes the file and stops the
 * service. url, version, startLength, retryCount, downloadState and downloadTask are shared by
 * these steps. Network changes pause a run on types 0 and 1 and resume it on type 8, and url and
 * version are persisted so a sticky restart can continue.
 */
package com.garrira.android.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.common.component.BroadcastManager;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.component.R;
import com.garrira.android.http.HttpError;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.db.CommonStorage;
import com.garrira.android.v2.app.common.util.PdfDownloadUtil;
import com.garrira.android.v2.base.component.loading.SignatureUtil;
import com.garrira.android.v2.base.net.DownloadState;
import com.garrira.android.v2.base.net.FileDownloader;
import com.garrira.android.v2.base.net.ProgressListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VersionUpdateService extends Service implements BroadcastManager.NetChangeListener {

    /**
     * Set from the start intent or, after a sticky restart, from CommonStorage; also assigned in
     * beginDownload.
     */
    private String version;
    private String url;
    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;
    private FileDownloader downloadTask;
    /**
     * Bytes already on disk when the current FileDownloader run started; the progress callbacks
     * add it to the length and total they receive.
     */
    private long startLength;
    public final int notificationId = 100;
    /**
     * Limits failure-triggered retries to one per beginDownload, which resets retryCount; network
     * resumes pass ignoreCount and bypass the limit.
     */
    public final int maxRetryCount = 1;
    private DownloadListener2 downloadListener;
    private int retryCount;
    private LocalBinder binder = new LocalBinder();
    private NotificationBroadcastReceiver notificationReceiver;
    /**
     * Only START counts as updating; PAUSE and STOP let retryDownload and startDownload run again.
     */
    private DownloadState downloadState = DownloadState.NONE;

    public VersionUpdateService() {
    }

    @Override
    public boolean onNetChanged(int type, int preType) {
        Logger.debug("VersionUpgradeService", "onNetChanged netType:" + type + " preType:" + preType);
        // Network changes are ignored until a partial file exists for the current version.
        if (getDownloadedLength() > 0) {
            // network types 0 and 1 pause the download, type 8 resumes it
            if (type == 1 || type == 0) {
                Logger.debug("VersionUpgradeService", "onNetChanged: pause");
                reportDownloadEvent(UpdateEventConstants.ACTION_DOWNLOAD_PAUSE, UpdateEventConstants.REASON_NETWORK_CHANGED);
                pauseDownload();
            } else if (type == 8 && url != null && version != null && !isUpdating()) {
                if (ApkUpdateHelper.getDownloadStatus(ApkUpdateHelper.getExistingApkFile(version), version) == 1)
                    retryDownload(true);
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("VersionUpgradeService", "onBind");
        // LocalBinder declares no members, so bound clients get no handle on this service.
        return binder;
    }

    @Override
    public void onCreate() {
        Logger.debug("VersionUpgradeService", "onCreate");
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // One builder is reused by every showNotification call, so each call only overwrites the
        // fields it sets.
        notificationBuilder = new Notification.Builder(this);
        // Paired with the false registration in onDestroy; the receiver registered next is
        // likewise unregistered there.
        BroadcastManager.getInstance(this).registerNetListener(this, true);
        notificationReceiver = new NotificationBroadcastReceiver();
        registerReceiver(notificationReceiver, new IntentFilter("notification_delete"));
        // FileDownloader's result callback calls onFinish for a verified complete file and
        // onFileVerified for every other outcome; onStart and onProgress are called but do
        // nothing.
        downloadListener = new DownloadListener2() {
            public void onStart() {
            }

            public void onProgress(long done, long total) {
            }

            public void onFinish(final File file) {
                Logger.debug("VersionUpgradeService", "版本下载成功");
                reportDownloadEvent(UpdateEventConstants.ACTION_DOWNLOAD_SUCCESS, null);
                checkDownloadedApk(file);
            }

            public void onFileVerified(final File file) {
                // A failed run first tries one counted resume; only when no retry starts is the
                // failure classified by whether a regular file was left, then reported.
                if (!retryDownload(false)) {
                    String errorType = "";
                    if (file != null && file.exists() && file.isFile()) {
                        errorType = UpdateEventConstants.REASON_FILE_INVALID;
                    } else {
                        errorType = UpdateEventConstants.REASON_NO_FILE;
                    }
                    Logger.debug("VersionUpgradeService", "版本下载失败:" + errorType);
                    reportDownloadEvent(UpdateEventConstants.ACTION_DOWNLOAD_FAILED, errorType);
                    // isFailed selects the failure notification, so the percentage is not used.
                    showNotification(0, null, true);
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        Logger.debug("VersionUpgradeService", "onDestroy");
        super.onDestroy();
        downloadState = DownloadState.NONE;
        BroadcastManager.getInstance(this).registerNetListener(this, false);
        unregisterReceiver(notificationReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("VersionUpgradeService", "onStartCommand");
        // A null intent comes from the system restarting this START_STICKY service, so the values
        // saved by an earlier start are reused.
        if (intent == null) {
            version = CommonStorage.getInstance().getString("com.garrira.android.update.version");
            url = CommonStorage.getInstance().getString("com.garrira.android.update.url");
        } else {
            version = intent.getStringExtra("version");
            url = intent.getStringExtra("url");
            CommonStorage.getInstance().putString("com.garrira.android.update.url", url);
            CommonStorage.getInstance().putString("com.garrira.android.update.version", version);
        }
        // Nothing starts on network types 0 or 1, the same types that pause a running download.
        if (url != null && version != null && isNetworkAllowed()) {
            startDownload(url, version);
        }
        return Service.START_STICKY;
    }

    public void cancelNotification() {
        if (notificationManager != null) {
            // cancelAll removes every notification this app posted, not only notificationId.
            notificationManager.cancelAll();
        }
    }

    public void reportDownloadEvent(String action, String label) {
        String networkType = DensityUtil.getNetworkTypeName();
        // Every event carries the network type name and SDK level; the reason is added only when
        // label is non-empty.
        Map<String, Object> map = new HashMap();
        map.put(UpdateEventConstants.KEY_NETWORK, networkType);
        map.put(UpdateEventConstants.KEY_SDK_VERSION, Build.VERSION.SDK_INT);
        if (StringUtils.isNotEmpty(label)) {
            map.put(UpdateEventConstants.KEY_REASON, label);
        }
        EventTracker.trackEvent(UpdateEventConstants.EVENT_VERSION_UPDATE, action, map);
    }

    public long getDownloadedLength() {
        // Returns 0 when version is null or the helper finds no file, which callers read as
        // nothing to resume.
        if (version != null) {
            File file = ApkUpdateHelper.getExistingApkFile(version);
            if (file != null) {
                return file.length();
            }
        }
        return 0;
    }

    private void broadcastFinishDownload() {
        Intent intent = new Intent("finishDownloadGarriraApk");
        sendBroadcast(intent);
    }

    private void installApk(File file) {
        cancelNotification();
        IntentUtils.installApk(GlobalApp.getApp(), file.getAbsolutePath());
        stopDownload();
    }

    private void checkDownloadedApk(final File file) {
        // A missing file is only reported here: no notification is shown and the service keeps
        // running.
        if (file == null || !file.exists() || file.isDirectory()) {
            Logger.debug("VersionUpgradeService", "安装包获取版本失败:" + UpdateEventConstants.REASON_FILE_MISSING);
            reportDownloadEvent(UpdateEventConstants.ACTION_PACKAGE_CHECK_FAILED, UpdateEventConstants.REASON_FILE_MISSING);
        } else {
            // Parsing runs in the background and the outcome is handled in the result callback; a
            // null result means the package info could not be read.
            AsyncTaskRunner.execute(new AsyncTaskRunner.BackgroundTask() {
                public Object call() {
                    return parseInfo();
                }

                public SignatureUtil.ApkInfo2 parseInfo() {
                    return SignatureUtil.parseApkInfo(file.getAbsolutePath());
                }
            }, new AsyncTaskRunner.ResultCallback<SignatureUtil.ApkInfo2>() {
                public void onResult(SignatureUtil.ApkInfo2 packageInfo) {
                    if (packageInfo != null) {
                        Logger.debug("VersionUpgradeService", "packageInfo versionCode:" + packageInfo.versionCode + " versionName:" + packageInfo.versionName);
                        if (StringUtils.isNotEmpty(packageInfo.versionName)) {
                            reportDownloadEvent(UpdateEventConstants.ACTION_PACKAGE_VERSION, packageInfo.versionName);

                            String oldVersionName = DeviceUtils2.getVersionName(GlobalApp.getApp(), false);
                            boolean isNewer = isNewerVersion(packageInfo.versionName, oldVersionName);
                            if (isNewer) {

                                Logger.debug("VersionUpgradeService", "安装包为新版本");
                                reportDownloadEvent(UpdateEventConstants.ACTION_NEW_VERSION, null);
                                verifySignature(packageInfo.signatures, file);
                            } else {
                                Logger.debug("VersionUpgradeService", "安装包为老版本:" + UpdateEventConstants.REASON_OLD_VERSION);
                                reportDownloadEvent(UpdateEventConstants.ACTION_PACKAGE_CHECK_FAILED, UpdateEventConstants.REASON_OLD_VERSION);
                                showNotification(notificationId, file, true);
                                // Deletes the older APK so the next start downloads afresh instead
                                // of resuming it.
                                file.delete();
                                stopDownload();
                            }
                        } else {
                            Logger.debug("VersionUpgradeService", "安装包获取版本失败:" + UpdateEventConstants.REASON_EMPTY_VERSION_NAME);
                            reportDownloadEvent(UpdateEventConstants.ACTION_PACKAGE_CHECK_FAILED, UpdateEventConstants.REASON_EMPTY_VERSION_NAME);
                            // An empty versionName does not block installation; only the signature
                            // check still applies.
                            verifySignature(packageInfo.signatures, file);
                        }
                    } else {
                        Logger.debug("VersionUpgradeService", "安装包获取版本失败:" + UpdateEventConstants.REASON_NO_PACKAGE_INFO + " 版本号:" + Build.VERSION.SDK_INT);
                        reportDownloadEvent(UpdateEventConstants.ACTION_PACKAGE_CHECK_FAILED, UpdateEventConstants.REASON_NO_PACKAGE_INFO);
                        showNotification(notificationId, file, true);
                        file.delete();
                        stopDownload();
                    }
                }
            });
        }
    }

    /**
     * Compares dot-separated parts numerically from the left, and the first differing part
     * decides. Examples: "2.10.1" vs "2.9" is newer since 10 > 9; "3.1.0" vs "3.1" is newer
     * because the extra part is reached after equal parts; "3.1" vs "3.1.0" and equal strings are
     * not newer.
     */
    private boolean isNewerVersion(String newVersion, String oldVersion) {
        String[] newVersionCodes = newVersion.split("\\.");
        String[] oldVersionCodes = oldVersion.split("\\.");
        int newVersionSize = newVersionCodes.length;
        int oldVersionSize = oldVersionCodes.length;
        int maxSize = newVersionSize > oldVersionSize ? newVersionSize : oldVersionSize;
        boolean isNewVersion = false;
        // Because i also stays below newVersionSize, the loop runs at most newVersionSize times
        // whatever maxSize is.
        for (int i = 0; i < maxSize && i < newVersionSize; i++) {
            if (i >= oldVersionSize) {
                isNewVersion = true;
                break;
            } else if (parseVersionPart(newVersionCodes[i]) != parseVersionPart(oldVersionCodes[i])) {
                isNewVersion = parseVersionPart(newVersionCodes[i]) > parseVersionPart(oldVersionCodes[i]);
                break;
            }
        }
        return isNewVersion;
    }

    /**
     * Reads only the leading digits: "12beta" gives 12, while "rc1" and "" give 0; a digit run too
     * long for an int throws NumberFormatException and also gives 0.
     */
    private int parseVersionPart(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        try {
            return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Compares only the first signature's character form with the running app's signature from
     * SignatureUtil. A match installs, while a mismatch or no signatures shows the failure
     * notification, deletes the file and stops.
     */
    private void verifySignature(Signature[] signatures, File file) {
        if (signatures != null && signatures.length > 0) {
            String signatureStr = signatures[0].toCharsString();
            if (SignatureUtil.getAppSignature(this).equals(signatureStr)) {
                Logger.debug("VersionUpgradeService", "签名验证成功");
                reportDownloadEvent(UpdateEventConstants.ACTION_SIGNATURE_MATCH, null);
                installApk(file);
            } else {
                Logger.debug("VersionUpgradeService", "签名不匹配:" + UpdateEventConstants.REASON_SIGNATURE_MISMATCH);
                reportDownloadEvent(UpdateEventConstants.ACTION_SIGNATURE_FAILED, UpdateEventConstants.REASON_SIGNATURE_MISMATCH);
                showNotification(notificationId, file, true);
                file.delete();
                stopDownload();
            }
        } else {
            Logger.debug("VersionUpgradeService", "签名获取失败:" + UpdateEventConstants.REASON_SIGNATURE_MISSING);
            reportDownloadEvent(UpdateEventConstants.ACTION_SIGNATURE_FAILED, UpdateEventConstants.REASON_SIGNATURE_MISSING);
            showNotification(notificationId, file, true);
            file.delete();
            stopDownload();
        }
    }

    /**
     * When a run is already active or an argument is null, it only re-sends the start broadcast
     * and analytics event. Otherwise stale files are cleared in the background and beginDownload
     * runs in the result callback, so deletion finishes before the file length is read.
     */
    public void startDownload(final String url, final String version) {
        if (isUpdating() || url == null || version == null) {
            Logger.debug("VersionUpgradeService", "doDownLoadTask isUpdating:" + isUpdating());
            sendBroadcast(new Intent("startDownloadGarriraApk"));
            AnalyticsTracker.sendEvent("下载更新", "下载开始", "", Long.valueOf(0));
            return;
        }
        AsyncTaskRunner.execute(new AsyncTaskRunner.BackgroundTask() {
            public Object call() {
                return deleteOldFile();
            }

            public Void deleteOldFile() {
                deleteInvalidFile(version);
                return null;
            }
        }, new AsyncTaskRunner.ResultCallback<Void>() {
            public void onResult(Void ignored) {
                beginDownload(url, version);
            }
        });
    }

    /**
     * Keeps the file only for status codes -1 and 1; any other code deletes it so beginDownload
     * starts from zero.
     */
    private void deleteInvalidFile(String version) {
        File file = ApkUpdateHelper.getExistingApkFile(version);
        int stateCode = ApkUpdateHelper.getDownloadStatus(file, version);
        if (stateCode != -1 && stateCode != 1) {
            file.delete();
        }
    }

    /**
     * Type values come from DeviceUtils2.getNetworkType; 0 and 1 block downloading.
     */
    private boolean isNetworkAllowed() {
        int type = DeviceUtils2.getNetworkType(this);
        Logger.debug("VersionUpgradeService", "下载时的网络状态 type:" + type);
        return type != 1 && type != 0;
    }

    /**
     * Returns true only when a new run actually started. It needs no active run, url and version
     * set, an allowed network, a partial file and, unless ignoreCount, retryCount below
     * maxRetryCount. Example with maxRetryCount 1: the first failure finds retryCount 0, resumes
     * and sets it to 1; the second finds 1, returns false and the failure is reported.
     */
    private boolean retryDownload(boolean ignoreCount) {
        boolean retryed = false;
        if (isUpdating() || url == null || version == null) {
            Logger.debug("VersionUpgradeService", "重新下载失败 isupdate:" + isUpdating() + " mUrl:" + url + " mVersion:" + version);
            return false;
        }
        if (!isNetworkAllowed())
            return false;
        Logger.debug("VersionUpgradeService", "重新下载 已经重试次数：" + retryCount);
        if (ignoreCount || retryCount < maxRetryCount) {
            startLength = getDownloadedLength();
            // An empty or missing file is never retried, since there is nothing to resume from.
            if (startLength > 0) {
                createDownloadTask(url, version);
                if (downloadTask != null) {
                    downloadState = DownloadState.START;
                    if (!ignoreCount)
                        retryCount++;
                    else
                        retryCount = 0;
                    reportDownloadEvent(UpdateEventConstants.ACTION_DOWNLOAD_START, UpdateEventConstants.REASON_RESUME);
                    downloadTask.start(startLength);
                    retryed = true;
                }
            }
        }
        return retryed;
    }

    /**
     * Builds the FileDownloader only once per service instance; later runs reuse it, keeping the
     * url, file and version of the first call and passing a new offset to start. An empty url or
     * version leaves downloadTask unchanged.
     */
    private void createDownloadTask(final String url, final String version) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(version)) {
            return;
        }
        if (downloadTask == null) {
            String filePath = ApkUpdateHelper.getApkPath(version);
            File file = new File(filePath);
            downloadTask = new FileDownloader(url, file, new ProgressListener() {
                public void onProgress(long length, long total, boolean isComplete) {
                    Logger.debug("VersionUpgradeService", String.valueOf(Looper.myLooper()));
                    Logger.debug("VersionUpgradeService", "onProgress: total ---->" + total + " done ---->" + length);
                    // Adds startLength to both counts, treating total as the remaining bytes.
                    // Example: 4,000,000 bytes on disk, total 6,000,000 and length 1,000,000 give
                    // 100 * 5,000,000 / 10,000,000 = 50; the multiplication is done in long before
                    // the cast.
                    int percentage = (int) (100 * (length + startLength) / (total + startLength));
                    showNotification(percentage, null, false);
                    if (downloadListener != null) {
                        downloadListener.onProgress(startLength + length, startLength + total);
                    }
                }

                public void onPreExecute(long total) {
                    Logger.debug("VersionUpgradeService", "onPreExecute: contentLength ---->" + total);
                    //存放文件总大小
                    CommonStorage.getInstance().putString("com.garrira.android.update.size", String.valueOf(startLength + total));
                }
            }, new PdfDownloadUtil.DownloadCallback() {
                public void onResult(File filepath, HttpError e) {
                    // Any result ends the run, so isUpdating turns false before retryDownload is
                    // tried.
                    downloadState = DownloadState.STOP;
                    // Success needs a file, no HttpError and status code 0 for the file;
                    // everything else goes to onFileVerified for retry or failure.
                    if (filepath == null || e != null || ApkUpdateHelper.getDownloadStatus(filepath, version) != 0) {
                        if (downloadListener != null) {
                            downloadListener.onFileVerified(filepath);
                        }
                        return;
                    }
                    Logger.debug("VersionUpgradeService", "downloadSuccess: filepath ---->" + filepath.getAbsolutePath());

                    if (downloadListener != null) {
                        downloadListener.onFinish(filepath);
                    }
                }
            });
        }
    }

    /**
     * Runs only with external storage mounted. With no partial data it recreates an empty file;
     * otherwise it starts the notification at the stored percentage, e.g. 3,000,000 bytes against
     * a stored size of 12,000,000 gives 25. A missing stored size or an I/O error throws, is
     * printed, and no download starts.
     */
    private void beginDownload(String url, String version) {

        int percentage = 0;
        boolean isSdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        try {
            if (isSdCardExist) {
                // Qualified because the parameters shadow the fields.
                VersionUpdateService.this.url = url;
                VersionUpdateService.this.version = version;
                String filePath = ApkUpdateHelper.getApkPath(version);
                if (filePath == null) {
                    return;
                }
                File file = new File(filePath);
                startLength = getDownloadedLength();
                if (startLength <= 0) {
                    if (file.exists()) {
                        file.delete();
                    }
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                } else {
                    long fileLength = Long.parseLong(CommonStorage.getInstance().getString("com.garrira.android.update.size"));
                    percentage = (int) (startLength * 100 / fileLength);
                }

                // Marked as running before the task starts, so a second startDownload in the
                // meantime only re-broadcasts.
                downloadState = DownloadState.START;

                if (downloadListener != null) {
                    downloadListener.onStart();
                }
                showNotification(percentage, null, false);
                // A fresh start allows one counted retry again.
                retryCount = 0;
                createDownloadTask(url, version);
                Log.d("VersionUpgradeService", "VersionUpdateLogConstant.TITLE_DO_DOWNLOAD mStart:" + startLength);
                reportDownloadEvent(UpdateEventConstants.ACTION_DOWNLOAD_START, startLength > 0 ? UpdateEventConstants.REASON_RESUME : UpdateEventConstants.REASON_NEW_DOWNLOAD);
                downloadTask.start(startLength);
                Intent intent = new Intent("startDownloadGarriraApk");
                sendBroadcast(intent);
                AnalyticsTracker.sendEvent("下载更新", "下载开始", "", Long.valueOf(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * All three forms use notificationId and so replace each other: failure when isFailed,
     * finished with a tap to install when doneFile is set, otherwise progress. The failure form's
     * delete intent reaches NotificationBroadcastReceiver, which stops the service.
     */
    private void showNotification(int percentage, File doneFile, boolean isFailed) {
        Notification notification;
        if (isFailed) {
            Intent intentNotiNotify = new Intent(this, NotificationBroadcastReceiver.class);
            intentNotiNotify.setAction("notification_delete");
            PendingIntent intentDelete = PendingIntent.getBroadcast(this, 0, intentNotiNotify, PendingIntent.FLAG_ONE_SHOT);
            notification = notificationBuilder
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(getString(R.string.download_notify_title))
                    .setContentText("更新失败，请稍后再试")
                    .setDeleteIntent(intentDelete)
                    .getNotification();
        } else if (doneFile != null) {
            Intent intent = createInstallIntent(doneFile);
            PendingIntent pendingIntent = null;
            if (intent != null) {
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            }
            notification = notificationBuilder
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(getString(R.string.download_notify_title))
                    .setContentText("下载完毕 100%")
                    .setProgress(100, 100, false)
                    .setContentIntent(pendingIntent)
                    .getNotification();
        } else {
            Logger.error("VersionUpgradeService", "onProgress: percentage ---->" + percentage);
            notification = notificationBuilder
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(getString(R.string.download_notify_title))
                    .setContentText(getResources().getString(R.string.download_notify_desc) + "  " + percentage + "%")
                    .setProgress(100, percentage, false)
                    .setContentIntent(null)
                    .getNotification();
        }
        // Auto-cancel removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);
    }

    public Intent createInstallIntent(File doneFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Returns null for a missing, empty or non-regular file, leaving the notification without
        // a tap action.
        if (doneFile == null || doneFile.length() <= 0 || !doneFile.exists() || !doneFile.isFile()) {
            return null;
        }
        intent.setDataAndType(Uri.parse("file://" + doneFile.getAbsolutePath()), "application/vnd.android.package-archive");
        // Adds NEW_TASK since the intent is launched from outside any activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public boolean isUpdating() {
        return downloadState == DownloadState.START;
    }

    /**
     * Does nothing before any task exists. The partial file stays on disk, so a later run resumes
     * from its length.
     */
    public void pauseDownload() {

        if (downloadTask != null) {
            downloadState = DownloadState.PAUSE;
            downloadTask.cancel();
        }
    }

    /**
     * Ends the service after an install or a failed check, and when the failure notification is
     * dismissed, then broadcasts "finishDownloadGarriraApk".
     */
    public void stopDownload() {
        Logger.debug("VersionUpgradeService", "stop关闭");
        if (isUpdating()) {
            pauseDownload();
        }
        downloadState = DownloadState.STOP;
        stopSelf();
        broadcastFinishDownload();
    }

    public class LocalBinder extends Binder {
    }

    /**
     * Registered in onCreate for "notification_delete"; dismissing the failure notification stops
     * the download and the service.
     */
    public class NotificationBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("VersionUpgradeService", "收到消除广播 stop");
            stopDownload();
        }

    }
}
