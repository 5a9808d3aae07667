/*
 * Logs messages with a level letter and sends them to logcat only while the static DEBUG switch is
 * on. Each level has a one-argument form, which passes logWrite false, and a two-argument form,
 * which prints and then calls storeLogInfo. storeLogInfo appends a line to a text file on external
 * storage, but only when DEBUG and logWrite are both true, so with DEBUG off nothing is printed or
 * written.
 */
package com.pingan.safekeyboard;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

public class PASKLog {
    /**
     * 是否是调试模式.
     */
    public static boolean DEBUG = false;
    /**
     * Wrapped as >>TAG<< both in the logcat tag and in each file line.
     */
    private static final String TAG = PASKLog.class.getSimpleName();
    /**
     * Created once when the class loads and shared by every file write.
     */
    private static Calendar calendar = Calendar.getInstance();

    /**
     * log error英文字符串打印调试.
     *
     * @param msg 打印的消息
     */
    public static void e(String msg) {
        // Prints while DEBUG is on but never reaches the file.
        e(msg, false);
    }

    /**
     * log error英文字符串打印调试.
     *
     * @param msg 打印的消息
     */
    public static void e(String msg, boolean logWrite) {
        if (PASKLog.DEBUG)
            Log.e(">>" + TAG + "<<", msg);
        storeLogInfo(msg, "E", logWrite);
    }

    /**
     * log debug 英文字符串打印调试.
     *
     * @param msg 打印的消息
     */
    public static void d(String msg) {
        d(msg, false);
    }


    /**
     * log debug 英文字符串打印调试.
     *
     * @param msg 打印的消息
     */
    public static void d(String msg, boolean logWrite) {
        if (PASKLog.DEBUG)
            Log.d(">>" + TAG + "<<", msg);
        storeLogInfo(msg, "D", logWrite);
    }

    /**
     * log verbose 英文字符串打印调试.
     *
     * @param msg 打印的消息
     */
    public static void v(String msg) {
        v(msg, false);
    }

    /**
     * log verbose 英文字符串打印调试.
     *
     * @param msg 打印的消息
     */
    public static void v(String msg, boolean logWrite) {
        if (PASKLog.DEBUG)
            Log.v(">>" + TAG + "<<", msg);
        storeLogInfo(msg, "V", logWrite);
    }

    /**
     * log info 英文字符串打印调试.
     *
     * @param msg 打印的消息
     */
    public static void i(String msg) {
        i(msg, false);
    }

    /**
     * log info 英文字符串打印调试.
     *
     * @param msg 打印的消息
     */
    public static void i(String msg, boolean logWrite) {
        if (PASKLog.DEBUG)
            Log.i(">>" + TAG + "<<", msg);
        storeLogInfo(msg, "I", logWrite);
    }

    /**
     * log warn 英文字符串打印调试.
     *
     * @param msg 打印的消息
     */
    public static void w(String msg) {
        w(msg, false);
    }

    /**
     * log warn 英文字符串打印调试.
     *
     * @param msg 打印的消息
     */
    public static void w(String msg, boolean logWrite) {
        if (PASKLog.DEBUG)
            Log.w(">>" + TAG + "<<", msg);
        storeLogInfo(msg, "W", logWrite);
    }

    /**
     * 记录日志信息到文件.
     *
     * @param logMsg
     *            需要记录到文件中日志信息
     * @param level
     *          　DEBUG级别 D
     *          　ERROR级别 E
     *          不同类型错误等级
     */
    private static void storeLogInfo(String logMsg, String level, boolean logWrite) {

        // Both switches must be on, because DEBUG alone only controls logcat.
        if (PASKLog.DEBUG && logWrite) {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.paic/log/"
                    + "logFile.txt");
            FileOutputStream fos = null;
            PrintWriter pw = null;
            try {
                // The result of mkdirs is not checked, so a failure to create the folder shows up
                // as FileNotFoundException below.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // true opens the file in append mode, so earlier lines are kept.
                fos = new FileOutputStream(file, true);
                pw = new PrintWriter(fos);
                // Each line holds the time, the level letter, the tag and the message, separated
                // by tabs, and ends with a carriage return before println's own line separator.
                pw.println(calendar.getTime().toLocaleString() + "\t" + level + "\t" + ">>" + TAG + "<<" + "    \t"
                        + logMsg + "\r");
                fos.flush();
            } catch (FileNotFoundException e1) {
                // Reports through the one-argument e, which passes logWrite false, so a failed
                // write cannot trigger another file write.
                PASKLog.e(e1.toString());
            } catch (IOException e) {
                PASKLog.e(e.toString());
            } finally {
                try {
                    // Closing pw flushes its buffer and also closes fos, so the later fos.close
                    // has no further effect.
                    if (pw != null) {
                        pw.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    PASKLog.e(e.toString());
                }
            }
        }
    }
}
