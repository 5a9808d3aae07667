/*
 * Tells whether the code runs in the app's main process by reading the process name, from
 * Application on Android P and later and from /proc/self/cmdline before that.
 */
package com.garrira.android.util;

import android.app.Application;
import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Which process of the app this is: the main one is named after the package, the others add
 * ":name".
 */
public class ProcessUtil {

    public static boolean isMainProcess() {
        String name = processName();
        // A name that cannot be read counts as not main.
        return name != null && !name.contains(":");
    }

    private static String processName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int length = in.read(buffer);
            int end = 0;
            // cmdline holds the name ended by a NUL byte, so the name stops at the first zero or
            // at the bytes read; a read of -1 leaves an empty name.
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                // read already done
            }
        }
    }
}
