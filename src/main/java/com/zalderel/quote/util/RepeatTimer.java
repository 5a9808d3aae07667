/*
 * Calls onTick every intervalMs (5000 unless changed) on the Looper of the thread that constructed
 * the timer; start waits one interval first, startImmediately fires at once.
 */
package com.zalderel.quote.util;

import android.os.Handler;

public class RepeatTimer {

	private long intervalMs = 5000;
	private Handler handler = new Handler();


	public RepeatTimer(TickListener listener) {
		this.listener = listener;
	}

	public void start() {

		handler.postDelayed(tickTask, intervalMs);
	}

	public void startImmediately() {

		handler.postDelayed(tickTask, 0);
	}

	public void stop() {

		handler.removeCallbacks(tickTask);
		listener.onTimerStop();
		listener.onTimerStopped();
	}

	public void setInterval(long ms) {
		intervalMs = ms;
	}

	private TickListener listener;
	
	public interface TickListener {
		public void onTick();
		default void onTimerStop() {}
		default void onTimerStopped() {}
	}
	
	private Runnable tickTask = new Runnable () {
		
		@Override
		public void run() {
			
			// Re-posting before onTick lets a stop() inside onTick cancel the next tick.
			handler.postDelayed(tickTask, intervalMs);
			listener.onTick();
		}
	};
}
