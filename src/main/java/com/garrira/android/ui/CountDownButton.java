/*
 * Runs a countdown on a Handler that posts a message to itself every interval seconds. While the
 * count runs, the button shows the remaining seconds through textFormat and is disabled.
 * startCountDown resets the state and posts the first step at once. stop sets stopped and clears
 * all pending messages, and the handler checks that flag before it changes anything. The listener
 * gets onFinish on the last step and onTick after every message, and detaching the button from its
 * window stops the count.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 倒计时按钮，默认倒数60秒
 */
public class CountDownButton extends Button {
	/**
	 * Defaults that the no-argument startCountDown uses; the two-argument form overwrites them.
	 */
	public int totalSeconds = 60;
	public int interval = 1;
	private OnCountDownListener listener;

	/**
	 * 显示文字格式化
	 */
	public String textFormat = "";
	/**
	 * 默认显示文字
	 */
	public String defaultText;

	/**
	 * Seconds left, lowered by interval on each handler step that runs while the count is not
	 * stopped.
	 */
	public int remainSeconds;

	boolean stopped;

	
	public CountDownButton(Context context) {
		this(context, null);
	}

	public CountDownButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CountDownButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stop();
	}


	public CountDownButton setTexts(String defaultText, String textFormat) {
		this.defaultText = defaultText;
		this.textFormat = textFormat;
		setText(defaultText);
		return this;
	}

	public CountDownButton setCountDownText(String defaultText, String textFormat) {
		return setTexts(defaultText, textFormat);
	}

	public void startCountDown() {
		startCountDown(totalSeconds, interval);
	}

	public void startCountDown(int totalSeconds, int interval) {
		// Clears any countdown still pending before resetting, so two message chains never run at
		// once.
		stop();
		this.totalSeconds = totalSeconds;
		this.interval = interval;
		this.remainSeconds = totalSeconds;
		this.stopped = false;
		// The first step runs right away and already subtracts one interval, so with 60 and 1 the
		// button shows 59 at once.
		handler.sendEmptyMessage(0);
	}

	public void setOnCountDownListener(OnCountDownListener listener) {
		this.listener = listener;
	}

	public void resume() {
		boolean wasStopped = stopped;
		stop();
		// Posts again only if the count was running and had time left. A count already stopped,
		// including one stopped by detaching, stays stopped.
		if (wasStopped || remainSeconds == 0)
			return;
		stopped = false;
		handler.sendEmptyMessage(0);
	}

	private void stop() {
		stopped = true;
		// Passing null removes every pending callback and message on this handler.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Built with no Looper argument, so it uses the looper of the thread that creates the button.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Fires one step before the count reaches zero: with remainSeconds 1 and interval 1,
			// onFinish runs, the count drops to 0, and the else branch restores the default text.
			if (listener != null && !stopped && remainSeconds - interval <= 0)
				listener.onFinish();

			if (!stopped)
				remainSeconds -= interval;

			if (remainSeconds > 0 && !stopped) {
				// Pads single digits to two characters, so 5 becomes "05" before it is put into
				// textFormat.
				String sec = remainSeconds < 10 ? ("0" + remainSeconds) : String.valueOf(remainSeconds);
				setText(String.format(textFormat, sec));
				setEnabled(false);
				// The interval is in seconds; the delay is in milliseconds.
				sendEmptyMessageDelayed(0, interval * 1000);
			} else {
				setText(defaultText);
				setEnabled(true);
			}

			if (listener != null)
				listener.onTick(totalSeconds, interval, remainSeconds, stopped);
		};
	};

	public static abstract class OnCountDownListener {
		public void onTick(int totalSeconds, int interval, int remainSeconds, boolean stopped) {
		}

		public void onFinish() {
		}
	}

}
