/*
 * Locates, sizes and starts the download of an update APK on external storage. getApkPath derives
 * the file location from a version string. getExistingApkFile and getDownloadStatus compare that
 * file with the size recorded in CommonStorage for the same version. checkStorageAndUpdate
 * requires mounted external storage and then calls startDownloadService, which tracks a
 * start-or-resume click event and passes the version and URL to VersionUpdateService. The
 * singleton is built when the class loads and takes the application context from GlobalApp, so
 * GlobalApp.getApp() must already return it by then.
 */
package com.garrira.android.update;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.entity.AppUpdateResponse;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.db.CommonStorage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ApkUpdateHelper
{
    private Context context;
    private static ApkUpdateHelper instance = new ApkUpdateHelper();

    private ApkUpdateHelper()
    {
        context = GlobalApp.getApp();
    }

    public static ApkUpdateHelper getInstance()
    {
        return instance;
    }

    public static String getApkPath(String version)
    {
        if (StringUtils.isEmpty(version))
        {
            return null;
        }
        // Dots are removed, so version "3.1.2" gives "finapp312.apk".
        String fileName = "finapp" + version.replaceAll("\\.", "") + ".apk";

        // Example result: the external storage root, then FINAPP, then finapp312.apk, joined with
        // the platform separator.
        StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append("FINAPP").append(File.separator)
                .append(fileName);
        String apkPath = sb.toString();
        return apkPath;
    }

    public void checkStorageAndUpdate(AppUpdateResponse.AppUpdateInfo data)
    {
        // When storage is not mounted only a toast is shown: no service starts and no event is
        // tracked.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            Toasts.showText("SD卡暂不可用");
            return;
        }
        startDownloadService(data);
    }

    /**
     * 本地是否存在要安装的apk
     */
    public static File getExistingApkFile(String latestVersion)
    {
        // An empty version gives null, and so does a path that exists but is a directory.
        if (!StringUtils.isEmpty(latestVersion))
        {
            String apkPath = getApkPath(latestVersion);
            File file = new File(apkPath);
            if (file != null && file.exists() && file.isFile())
            {
                return file;
            }
        }

        return null;
    }

    /**
     * 取得记录的待下载apk的总大小
     *
     * @param latestVersion 要下载的版本号
     * @return 版本号与记录不符或没有记录时返回0
     */
    public static long getExpectedApkSize(String latestVersion)
    {
        if (!StringUtils.isEmpty(latestVersion))
        {
            // The stored size counts only when it was recorded for this exact version; a size left
            // from another version gives 0. A non-numeric stored size makes Long.parseLong throw
            // NumberFormatException to the caller.
            if (latestVersion.equals(CommonStorage.getInstance().getString("com.garrira.android.update.version")))
            {
                String strSize = CommonStorage.getInstance().getString("com.garrira.android.update.size");
                if (StringUtils.isNotEmpty(strSize))
                {
                    return Long.parseLong(strSize);
                }
            }
        }
        return 0;
    }

    /**
     * 获取文件的下载状态，并不能保证下载apk的完整性
     *
     * @param file 文件
     * @return -1表示文件不存在或大小未知 0表示下载完毕 1表示下载进行中 2表示下载进行中，但文件已经损坏
     */
    public static int getDownloadStatus(File file,String latestVersion)
    {
        int status = -1;
        if (file != null && file.exists() && file.isFile())
        {
            try
            {
                long start, total;
                start = file.length();
                total = getExpectedApkSize(latestVersion);

                Logger.log("VersionUpdateService", "file total:" + total + " start:" + start);
                // A zero-length file or an unknown expected size keeps -1, so a freshly created
                // empty file is reported like a missing one.
                if (start == 0 || total == 0)
                {
                    return status;
                }
                // Example with 5000 expected bytes: a 3000-byte file gives 1, a 5000-byte file
                // gives 0, and a 6000-byte file gives 2.
                if (start == total)
                {
                    status = 0;
                }
                else
                    if (start < total)
                    {
                        status = 1;
                    }
                    else
                    {
                        status = 2;
                    }
            }
            catch (Exception e)
            {
                // A bad stored size thrown from getExpectedApkSize ends up here, and the status
                // stays -1.
                e.printStackTrace();
            }
        }
        return status;

    }

    /**
     * 统计点击升级事件并启动下载服务
     */
    private void startDownloadService(AppUpdateResponse.AppUpdateInfo data)
    {
        if (data != null)
        {

            boolean isApkExist = false;
            // An APK already present for this version marks the click as a resume rather than a
            // fresh start in the tracked event.
            if (getExistingApkFile(data.version) != null)
            {
                isApkExist = true;
            }

            Logger.log("VersionUpdateService", "点击开始升级, isApkExist:" + isApkExist);
            Map<String, Object> mUpdateInfo = new HashMap<String, Object>();
            mUpdateInfo.put(UpdateEventConstants.DETAIL, isApkExist ? UpdateEventConstants.DOWNLOAD_RESUME : UpdateEventConstants.DOWNLOAD_START);
            EventTracker.trackEvent(UpdateEventConstants.LOCAL_VERSION_UPDATE, UpdateEventConstants.CLICK_UPDATE, mUpdateInfo);
            // The service reads the version and URL from the "version" and "url" extras; a null
            // data argument skips tracking and the service start.
            Intent intent = new Intent(context, VersionUpdateService.class);
            intent.putExtra("version", data.version);
            intent.putExtra("url", data.downloadUrl);
            context.startService(intent);
        }
    }
}
