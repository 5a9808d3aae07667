/*
 * Converts epoch-millisecond timestamps to compact date or time strings and parses "yyyyMMdd
 * HHmmss" text back, always in GMT+8 whatever the device zone.
 */
package com.zalderel.quote.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtil {
	public static String formatDate(long timestamp) {
		return formatWithPattern("yyyyMMdd", timestamp);
	}
	public static String formatTime(long timestamp) {
		return formatWithPattern("HHmmss", timestamp);
	}
	
	public static String formatWithPattern(String pattern, long timestamp) {
		// SimpleDateFormat is not thread-safe, so each call builds its own instead of sharing one.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return sdf.format(new Date(timestamp));
	}
	
	@SuppressLint("SimpleDateFormat")
	public static long parseDateTime(String datetime) {
		// Stays -1 when parse throws ParseException.
		long ts = -1;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			ts = sdf.parse(datetime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ts;
	}
}
