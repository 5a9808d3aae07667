/*
 * Checks whether the current process has a name containing ":seconddex", and deletes a note file
 * kept at the root of external storage. createFileName builds the note path on first use and
 * caches it in a static field.
 */
package com.garrira.android.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;

import java.io.File;
import java.util.List;

public class DexLoaderHelper
{
    private static final String TAG = DexLoaderHelper.class.getSimpleName();
    private static String noteFilePath = "";

    /**
     * Scans running app processes for the entry whose pid matches this process, and returns true
     * only when that entry's name contains ":seconddex". A null context gives false.
     */
    public static boolean isSecondDexProcess(Application context)
    {
        if (null != context)
        {
            int myPid = android.os.Process.myPid();

            ActivityManager actvityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> list = actvityManager.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo info : list)
            {
                if (myPid == info.pid && info.processName.contains(":seconddex"))
                    return true;
            }
        }

        return false;
    }

    /*
	 * 创建存储文件路径
	 */
    private static void createFileName()
    {
        if (StringUtils.isEmpty(noteFilePath))
        {
            Logger.error(TAG, "GarriraDexLoader#createFileName");
            // Built once; later calls reuse the cached path because it is no longer empty.
            noteFilePath = Environment.getExternalStorageDirectory().toString() + File.separator + "dexloader.note";
        }
    }

    public static void cleanupNoteFile()
    {
        // Nothing is deleted when DensityUtil.hasExternalStorage() reports false.
        if (DensityUtil.hasExternalStorage())
        {
            createFileName();

            File file = new File(noteFilePath);
            if (file.exists())
                file.delete();
        }
    }
}
