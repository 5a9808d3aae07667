/*
 * Counts down a fixed duration, calling onTick at regular intervals and onFinish at the end, on a
 * Handler tied to the constructing thread. start records the stop time on the uptime clock and
 * schedules the first message one interval later. Each message either finishes, or ticks and
 * schedules the next message at the next interval boundary, or at the stop time if that comes
 * first.
 */
package com.garrira.android.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class TickTimer
{
	private final long countDownInterval;
	private final long millisInFuture;

	private long nextTickTime;

	/**
	 * Uptime at which the countdown ends; set by start.
	 */
	private long stopTime;

	public TickTimer(long millisInFuture, long countDownInterval)
	{
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	public abstract void onFinish();

	public abstract void onTick(long millisUntilFinished);

	/**
	 * A zero or negative duration calls onFinish at once on the caller's thread, with no tick.
	 * Example: a 3000 duration and a 1000 interval started at uptime 0 give stopTime 3000 and a
	 * first message at 1000.
	 */
	public final synchronized TickTimer start()
	{
		if (millisInFuture <= 0)
		{
			this.onFinish();
		}
		else
		{
			this.nextTickTime = SystemClock.uptimeMillis();
			this.stopTime = nextTickTime + millisInFuture;
			this.nextTickTime += countDownInterval;
			tickHandler.sendMessageAtTime(tickHandler.obtainMessage(1), this.nextTickTime);
		}

		return this;
	}

	private Handler tickHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			synchronized (TickTimer.this)
			{
				// The remaining time comes from the clock, not from counting intervals.
				final long millisLeft = stopTime - SystemClock.uptimeMillis();

				if (millisLeft <= 0)
				{
					onFinish();
				}
				else
				{
					onTick(millisLeft);

					long now = SystemClock.uptimeMillis();

					// skip ticks that were missed while onTick ran
					do
					{
						// Skips intervals that have already passed: with a tick due at 1000 and
						// onTick ending at 2500, nextTickTime goes to 2000, then 3000.
						nextTickTime += countDownInterval;
					}
					while (now > nextTickTime);

					// The last message is clamped to stopTime, where millisLeft is 0 and onFinish
					// runs; in the example, 3000 is not below stopTime 3000.
					if (nextTickTime < stopTime)
					{
						sendMessageAtTime(obtainMessage(1), nextTickTime);
					}
					else
					{
						sendMessageAtTime(obtainMessage(1), stopTime);
					}
				}
			}
		}
	};
}
