/*
 * Replaces the default uncaught-exception handler so that a crash is written to a log file on
 * external storage, logged, and followed by process exit. init must run first: it creates the log
 * directory and file, saves the previous handler and installs this one. On a crash,
 * handleException appends the stack trace when crash logging is enabled, logs it from a new
 * thread, waits one second and calls System.exit. The saved handler is called only if
 * handleException returns false.
 */
package com.garrira.android.util;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.garrira.android.AppCrashConfig;
import com.garrira.android.DebugConfig;
import com.garrira.android.util.helper.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = CrashHandler.class.getSimpleName();
	
	public static File crashLogFile;
	private static CrashHandler instance;
	private Context context;
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {

	}

	public static CrashHandler getInstance() {
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/garrira/log");
		if (!file.exists()) {
			file.mkdirs();
		}
		crashLogFile = new File(file, "crash_log.txt");
		if (!crashLogFile.exists()) {
			try {
				crashLogFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Captured before it is replaced, so uncaughtException can still delegate to it.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (!handleException(ex) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}

	}

	public void exitApp() {
		killProcess(context);
	}
	
	/**
	 * 直接退出应用
	 * @param context Context对象
	 */
	public static void killProcess(Context context) {
		// Ends the process with status 0; the context is not used.
		System.exit(0);
	}

	private boolean handleException(final Throwable ex) {
		// A null throwable counts as handled: nothing is logged and the process is not ended.
		if (ex == null) {
			return true;
		}
		// Failures while writing the file are ignored, so the crash still proceeds to the exit.
		try {
			if(crashLogFile!=null){
				if(DebugConfig.crashLogEnabled){
						// Opened in append mode, so each crash adds a timestamp line and stack
						// trace after the earlier ones.
						PrintWriter printer = new PrintWriter(new FileOutputStream(
								crashLogFile, true));
						printer.println(dateFormat.format(new Date(System
								.currentTimeMillis())));
						ex.printStackTrace(printer);
						printer.close();
				}
			}
		} catch (Exception e){

		}
		new Thread() {
			@Override
			public void run() {
				// The thread gets its own Looper for the logging work; Looper.loop then blocks it
				// until the process ends.
				Looper.prepare();
				ex.printStackTrace();
				Logger.error("CRASH",new AppCrashConfig(4, 7, 2).getDescription(Thread.currentThread().getName(), ex));
				Looper.loop();
			}
		}.start();
		try {
			// Gives the logging thread up to one second before exitApp ends the process.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			Logger.error(TAG, "Error : " + e.getMessage());
		}
		exitApp();
		return DebugConfig.crashLogEnabled;
	}
}
