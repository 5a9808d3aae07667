/*
 * Writes timestamped debug lines to a text file on external storage, but only when the developer
 * config is loaded; otherwise each call does nothing.
 */
package com.garrira.android.lutv;

import android.os.Environment;

import com.garrira.android.DebugConfig;
import com.garrira.android.util.Logger;
import com.garrira.android.common.view.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LuTVLog {
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    public static void log(String message){
        if (DebugConfig.devConfigLoaded) {
            String date = FORMAT.format(new Date(System.currentTimeMillis()));
            String logInfo = Logger.format(message);
            // The directory and the file are created on demand before each write. A failed file
            // creation is printed, and the write is still attempted.
            File file = new File(Environment.getExternalStorageDirectory() + "/sample/log");
            if (!file.exists()) {
                file.mkdirs();
            }
            File actualLogFile = new File(file, "lutv_log.txt");
            if (!actualLogFile.exists()) {
                try {
                    actualLogFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Each line is the formatted time, a colon separator, then the Logger-formatted
            // message.
            FileUtils.writeToFile(date + " : " + logInfo, actualLogFile.getAbsolutePath());
        }
    }
}
