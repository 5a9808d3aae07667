/*
 * Runs a background Timer that logs heap figures every 10 seconds. When free heap drops to 1024 KB
 * or less, it requests garbage collection. Start and stop share the two static fields, and stop
 * cancels both and clears them.
 */
package com.pingan.pavideo.main.utils;

import com.pingan.pavideo.crash.utils.LogM;

import java.util.Timer;
import java.util.TimerTask;

public class MemoryUtils {

	private static final String TAG = "MemoryUtils";
	private static Timer timeCheckMemory;
	private static TimerTaskCheckMemory taskCheckMemory;

	/**
	 * 启动内存检测
	 */
	public static void startTimerCheckMemory() {
		LogM.d(TAG,"startTimerRefresh--开始内存检测");
		//先做清理，再做创建
		stopTimerCheckMemory();
		if (timeCheckMemory == null)
			timeCheckMemory = new Timer();
		if (taskCheckMemory == null)
			taskCheckMemory = new TimerTaskCheckMemory();
		//延时10毫秒开始执行任务，之后每隔指定时间进行定时任务
		timeCheckMemory.scheduleAtFixedRate(taskCheckMemory, 10,10*1000);//10s
	}

	/**
	 * 停止内存检测
	 */
	public static void stopTimerCheckMemory() {
		LogM.d(TAG,"stopTimerRefresh--停止内存检测");
		if (timeCheckMemory != null) {
			timeCheckMemory.cancel();
			timeCheckMemory = null;
		}
		if (taskCheckMemory != null) {
			taskCheckMemory.cancel();
			taskCheckMemory = null;
		}
	}

	/**
	 * 内存检测的具体实现
	 */
	private static class TimerTaskCheckMemory extends TimerTask {

		@Override
		public void run() {
			int maxMemory = (int) Runtime.getRuntime().maxMemory() / 1024 / 1024;
			long totalMemory = (int) Runtime.getRuntime().totalMemory() / 1024 / 1024;
			// Free memory is kept in KB, unlike the MB figures above, so it can be compared
			// against the 1024 KB limit.
			long freeMemory = (int) Runtime.getRuntime().freeMemory() / 1024;
			LogM.i(TAG,"MemoryUtils---> maxMemory=" + maxMemory + "M,totalMemory=" + totalMemory + "M,freeMemory=" + freeMemory + "kb");
			//判断内存不足1024KB=1M，主动释放内存
			if (freeMemory <=  1024) {
				LogM.e(TAG,"内存不足1M，主动释放内存。");
				System.gc();
			}
		}
	}
}
