/*
 * Shows a countdown to a wall-clock target time instead of Chronometer's elapsed time. start and
 * stop set a requested state; refreshRunning compares it with the actual state and starts or
 * cancels a once-a-second Handler message. Each message calls updateDisplay, which rounds the
 * remaining milliseconds to seconds, formats them through formatElapsed and the optional wrapping
 * format, renders the result as HTML and tells the handler whether to keep ticking. The tick
 * listener fires on each live tick and on setBase; the complete listener fires once when the
 * handler sees zero.
 */
package com.garrira.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.Chronometer;

import java.math.BigDecimal;
import java.util.Formatter;
import java.util.IllegalFormatException;
import java.util.Locale;

public class CountdownChronometer extends Chronometer
{
	/**
	 * Target time in System.currentTimeMillis() milliseconds; the remaining time is this minus the
	 * current time.
	 */
	private long countdownBase;
	/**
	 * Whether tick messages are actually scheduled; it can differ from started when the countdown
	 * had already expired at start.
	 */
	private boolean runningState;
	/**
	 * The state requested through start, stop or setStarted.
	 */
	private boolean started;

	private Formatter formatter;
	private Locale locale;
	private String formatString;
	/**
	 * Reused argument array for formatter, so a tick does not allocate a new array.
	 */
	private Object[] formatArgs = new Object[1];
	/**
	 * Created only by setFormat with a non-null format; updateDisplay uses it only when
	 * formatString is non-null.
	 */
	private StringBuilder formatBuilder;
	private StringBuilder timeBuilder = new StringBuilder(8);

	/**
	 * Limits the illegal-format log message to the first failure.
	 */
	private boolean formatErrorLogged;

	private OnChronometerTickListener tickListener;
	/**
	 * Uses the tick listener interface but is called only once, after the countdown reaches zero
	 * and stops.
	 */
	private OnChronometerTickListener completeListener;

	/**
	 * When set, formatElapsed always uses it, passing day, hour, minute and second in that order,
	 * whatever the remaining time.
	 */
	private String customFormat;

	private int color1 = 0xFF6634;
	private int color2 = 0x6A62AB;

	public CountdownChronometer(Context context)
	{
		this(context, null, 0, 0);
	}

	public CountdownChronometer(Context context, long base)
	{
		this(context, null, 0, base);
	}

	public CountdownChronometer(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0, 0);
	}

	public CountdownChronometer(Context context, AttributeSet attrs, int defStyle, long base)
	{
		super(context, attrs, defStyle);
		initBase(base);
	}

	private void initBase(long base)
	{
		countdownBase = base;
		// Draws the initial remaining time at construction without starting ticks.
		updateDisplay(System.currentTimeMillis());
	}

	public void setBase(long base)
	{
		this.countdownBase = base;
		// Unlike setBaseData, notifies the tick listener and redraws immediately.
		notifyTick();
		updateDisplay(System.currentTimeMillis());
	}
	
	public void setBaseData(long base)
	{
		// Stores the target only; the text changes at the next tick or redraw.
		this.countdownBase = base;
	}
	
	@Override
	public long getBase()
	{
		// Returns the countdown target rather than Chronometer's elapsed-time base.
		return this.countdownBase;
	}

	public void setFormat(String format)
	{
		formatString = format;
		if (format != null && formatBuilder == null)
			formatBuilder = new StringBuilder(format.length() * 2);
	}

	public String getFormat()
	{
		return formatString;
	}

	public void setCustomChronoFormat(String format)
	{
		customFormat = format;
	}

	public String getCustomChronoFormat()
	{
		return customFormat;
	}

	@Override
	public void setOnChronometerTickListener(OnChronometerTickListener listener)
	{
		tickListener = listener;
	}

	@Override
	public OnChronometerTickListener getOnChronometerTickListener()
	{
		return tickListener;
	}

	public void setOnCompleteListener(OnChronometerTickListener listener)
	{
		completeListener = listener;
	}

	public OnChronometerTickListener getOnCompleteListener()
	{
		return completeListener;
	}

	@Override
	public void start()
	{
		started = true;
		refreshRunning();
	}

	@Override
	public void stop()
	{
		started = false;
		refreshRunning();
	}

	@Override
	public void setStarted(boolean started)
	{
		this.started = started;
		refreshRunning();
	}

	/**
	 * Recomputes and shows the remaining time, and returns false once it is zero or less.
	 */
	private synchronized boolean updateDisplay(long currentTime)
	{
		boolean stillTicking = true;

		long delta = countdownBase - currentTime;
		
		Logger.debug("CountdownChronometer", "mBase = " + countdownBase);
		
		// Milliseconds become seconds through float division, then HALF_UP rounding: 4499 ms gives
		// 4.499 and shows 4, while 4500 ms gives 4.5 and shows 5.
		BigDecimal  bigDecimal = new BigDecimal(((float)delta / (float)1000));
		// 四舍五入
		BigDecimal bigDecimal2 = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
		long yes = bigDecimal2.longValue();
		
		Logger.debug("CountdownChronometer", "yes bigdecimal = " + yes);
		
		long seconds = yes;

		Logger.debug("CountdownChronometer", "seconds = " + seconds);
		
		// Past targets clamp to zero, so no negative count is shown and the caller stops ticking.
		if (seconds <= 0)
		{
			seconds = 0;
			stillTicking = false;
		}
		
		String text = formatElapsed(timeBuilder, seconds);	//	23:59:55
		
		Logger.debug("CountDown", "CountDown Number = " + text);
		
		if (formatString != null)
		{
			Locale loc = Locale.getDefault();
			// Recreates the Formatter when the default locale has changed since the last tick.
			if (formatter == null || !loc.equals(locale))
			{
				locale = loc;
				formatter = new Formatter(formatBuilder, loc);
			}
			formatBuilder.setLength(0);
			formatArgs[0] = text;
			try
			{
				formatter.format(formatString, formatArgs);
				// On an illegal format, the unwrapped text from formatElapsed is shown instead.
				text = formatBuilder.toString();
			}
			catch (IllegalFormatException ex)
			{
				if (!formatErrorLogged)
				{
					Logger.debug("CountdownChronometer", "Illegal format string: " + formatString);
					formatErrorLogged = true;
				}
			}
		}

		// Parsed as HTML because formatHint inserts font color tags.
		setText(Html.fromHtml(text));
		return stillTicking;
	}

	private void refreshRunning()
	{
		boolean running = started;
		Logger.debug("CountdownChronometer", "running = "+running+", mRunning = "+runningState);

		// Acts only on a change, so repeated start calls do not queue extra tick messages.
		if (running != runningState)
		{
			if (running)
			{
				// Draws at once. If the target has already passed, the view stays stopped and
				// neither listener is called, unlike expiry during ticking.
				if (updateDisplay(System.currentTimeMillis()))
				{
					notifyTick();
					// The first follow-up tick comes one second later; message code 3 is the one
					// that removeMessages cancels.
					tickHandler.sendMessageDelayed(Message.obtain(tickHandler, 3), 1000);
				}
				else
				{
					running = false;
					tickHandler.removeMessages(3);
				}
			}
			else
			{
				tickHandler.removeMessages(3);
			}
			// Records false when the countdown was already over, so a later start repeats the
			// check.
			runningState = running;
		}
	}

	void notifyTick()
	{
		if (tickListener != null)
		{
			tickListener.onChronometerTick(this);
		}
	}

	void notifyComplete()
	{
		if (completeListener != null)
		{
			completeListener.onChronometerTick(this);
		}
	}

	/**
	 * Built with no Looper argument, so it is bound to the Looper of the thread that constructs
	 * the view.
	 */
	private Handler tickHandler = new Handler()
	{
		@Override
		public void handleMessage(Message m)
		{
			// Drops messages that arrive after stop, since stop clears runningState.
			if (runningState)
			{
				boolean continueTicks = updateDisplay(System.currentTimeMillis());
				if (continueTicks)
				{
					notifyTick();
					sendMessageDelayed(Message.obtain(this, 3), 1000);
				}
				else
				{
					// stop comes first so runningState is false and pending messages are removed
					// before the complete listener runs.
					stop();
					notifyComplete();
				}
			}
		}
	};

	/**
	 * Splits a non-negative second count into days, hours, minutes and seconds, then picks a
	 * layout: customFormat if set, the day layout when days exist, the hour layout when hours
	 * exist, otherwise formatHint. Example: 90061 s gives 1 day, 1 hour, 1 minute and 1 second,
	 * shown as 1:01:01:01.
	 */
	private String formatElapsed(StringBuilder recycle, long elapsedSeconds)
	{
		long DAY = 0;
		long HOUR = 0;
		long MINUTE = 0;
		long SECOND = elapsedSeconds;
		
		Logger.debug("CountdownChronometer", "elapsedSeconds = " + elapsedSeconds);
		
		if (SECOND >= 86400)
		{
			DAY = SECOND / 86400;
			SECOND = SECOND % 86400;
		}
		if (SECOND >= 3600)
		{
			HOUR = SECOND / 3600;
			SECOND = SECOND % 3600;
		}
		if (SECOND >= 60)
		{
			MINUTE = SECOND / 60;
			SECOND = SECOND % 60;
		}

		Logger.debug("CountdownChronometer", "seconds = " + SECOND);
		
		// customFormat takes priority even for counts under one hour.
		if (customFormat != null)
		{
			String text = formatDhms(recycle, customFormat, DAY, HOUR, MINUTE, SECOND);
			return text;
		}
		else if (DAY > 0)
		{
			String text = formatDhms(recycle, "%1$02d:%2$02d:%3$02d:%4$02d", DAY, HOUR, MINUTE, SECOND);
			return text;
		}
		else if (HOUR > 0)
		{
			String text = formatHms(recycle, "%1$02d:%2$02d:%3$02d", HOUR, MINUTE, SECOND);
			return text;
		}
		else
		{
			String text = formatHint(recycle, "%1$02d", MINUTE, SECOND);
			return text;
		}
	}

	/**
	 * The fast path applies only to the default four-field format. It writes days unpadded, pads
	 * the other fields to two digits by hand and reuses the caller's builder; any other format
	 * goes through String.format with all four values.
	 */
	private static String formatDhms(StringBuilder recycle, String format, long DAY, long HOUR, long MINUTE, long SECOND)
	{
		String text;
		char sep = ':';	
		if ("%1$02d:%2$02d:%3$02d:%4$02d".equals(format))
		{
			// Optimized fast path for the specific (default) format above
			if (recycle == null)
				recycle = new StringBuilder(8);
			else
				recycle.setLength(0);
			recycle.append(DAY).append(sep);
			// The tens digit is written as 0 below ten. digitChar needs a single digit, which
			// holds because formatElapsed keeps hours below 24 and minutes and seconds below 60.
			if (HOUR < 10)
				recycle.append('0');
			else
				recycle.append(digitChar(HOUR / 10));
			recycle.append(digitChar(HOUR % 10)).append(sep);
			if (MINUTE < 10)
				recycle.append('0');
			else
				recycle.append(digitChar(MINUTE / 10));
			recycle.append(digitChar(MINUTE % 10)).append(sep);
			if (SECOND < 10)
				recycle.append('0');
			else
				recycle.append(digitChar(SECOND / 10));
			recycle.append(digitChar(SECOND % 10));
			text = recycle.toString();
		}
		else
		{
			text = String.format(format, DAY, HOUR, MINUTE, SECOND);
		}
		return text;
	}

	/**
	 * Same scheme as formatDhms without the day field; hours are written unpadded.
	 */
	private static String formatHms(StringBuilder recycle, String format, long hours, long minutes, long seconds)
	{
		String text;
		char sep = ':';	
		if ("%1$02d:%2$02d:%3$02d".equals(format))
		{
			// Optimized fast path for the specific (default) format above
			if (recycle == null)
				recycle = new StringBuilder(8);
			else
				recycle.setLength(0);
			recycle.append(hours).append(sep);
			if (minutes < 10)
				recycle.append('0');
			else
				recycle.append(digitChar(minutes / 10));
			recycle.append(digitChar(minutes % 10)).append(sep);
			if (seconds < 10)
				recycle.append('0');
			else
				recycle.append(digitChar(seconds / 10));
			recycle.append(digitChar(seconds % 10));
			text = recycle.toString();
		}
		else
		{
			text = String.format(format, hours, minutes, seconds);
		}
		return text;
	}

	/**
	 * The fast path wraps the two-digit seconds value in a font color tag between a fixed Chinese
	 * prefix and suffix. Other formats use String.format with minutes and seconds.
	 */
	private static String formatHint(StringBuilder recycle, String format, long minutes, long seconds)
	{
		String text;
		if ("%1$02d".equals(format))
		{
			// Optimized fast path for the specific (default) format above
			if (recycle == null)
				recycle = new StringBuilder(8);
			else
				recycle.setLength(0);
			
			recycle.append("数字将于");
			
			if (seconds < 10)
			{
				// Five seconds or fewer use #ff6634; every other value uses #6a62ab.
				if(seconds <= 5)
				{
					recycle.append("<font color='#ff6634'>");
					
				}else{
					recycle.append("<font color='#6a62ab'>");
				}
				recycle.append('0');
				
				
			}
			else
			{
				recycle.append("<font color='#6a62ab'>");
				recycle.append(digitChar(seconds / 10));
			}
			recycle.append(digitChar(seconds % 10));
			
			// Needed in both branches, since each branch opens one font tag.
			recycle.append("</font>");
			recycle.append("秒后刷新");
			text = recycle.toString();
		}
		else
		{
			text = String.format(format, minutes, seconds);
		}
		return text;
	}

	/**
	 * Valid only for 0 to 9; larger values give non-digit characters.
	 */
	private static char digitChar(long d)
	{
		return (char) ('0' + d);
	}
}
