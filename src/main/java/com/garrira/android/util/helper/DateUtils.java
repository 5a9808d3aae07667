package com.garrira.android.util.helper;

import com.garrira.android.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates as text. A format is named by its number: 1 and 5 "yyyyMMddHHmmss", 2 "yyyyMMdd",
 * 3 "yyyy-MM-dd", 4 "yyyy-MM-dd HH:mm:ss". Differences compare two times at the precision of the
 * format they are read in, so format 2 gives whole days.
 */
public class DateUtils {
    private static final String[] FORMATS = {"yyyyMMddHHmmss", "yyyyMMddHHmmss", "yyyyMMdd", "yyyy-MM-dd",
            "yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss"};
    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
            "Nov", "Dec"};
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    private static SimpleDateFormat formatOf(int format) {
        return new SimpleDateFormat(FORMATS[format], Locale.CHINA);
    }

    public static Calendar now() {
        return Calendar.getInstance();
    }

    /** Now in format 5. */
    public static String getCurrentTime() {
        return format(now(), 5);
    }

    public static String getNowTime() {
        return getCurrentTime();
    }

    /** Today in format 2. */
    public static String currentDateString() {
        return format(now(), 2);
    }

    public static String format(Calendar calendar, int format) {
        return formatOf(format).format(calendar.getTime());
    }

    public static String formatCalendar(Calendar calendar, int format) {
        return format(calendar, format);
    }

    /** The day of the week, e.g. "周三". */
    public static String format(Calendar calendar) {
        return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** A "yyyy-MM-dd" date as "yyyy年MM月dd日", or null when it is no such date. */
    public static String formatDate(String date) {
        try {
            return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(formatOf(3).parse(date));
        } catch (Exception e) {
            return null;
        }
    }

    /** An English month name or its first three letters as "01" to "12"; anything else unchanged. */
    public static String convertMonth(String month) {
        for (int i = 0; i < MONTHS.length; i++) {
            if (month.regionMatches(true, 0, MONTHS[i], 0, 3)) {
                return String.format(Locale.US, "%02d", i + 1);
            }
        }
        return month;
    }

    /** A 12-hour "h:mm[:ss]" as 24-hour "HHmmss". */
    public static String convertTime(String time, boolean isAM) {
        String[] parts = time.split(":");
        int hour = Integer.parseInt(parts[0].trim()) % 12 + (isAM ? 0 : 12);
        int minute = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
        int second = parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0;
        return String.format(Locale.US, "%02d%02d%02d", hour, minute, second);
    }

    /** first minus second in ms, both read in the given format; 0 when either is no such date. */
    public static long getTimeDiff(String first, String second, int format) {
        try {
            SimpleDateFormat parser = formatOf(format);
            return parser.parse(first).getTime() - parser.parse(second).getTime();
        } catch (ParseException e) {
            Logger.warn("DateUtils", "not a date in " + FORMATS[format] + ": " + first + ", " + second);
            return 0;
        }
    }

    public static long getIntervalMillis(String first, String second, int format) {
        return getTimeDiff(first, second, format);
    }

    public static long diffMillis(String first, Calendar second, int format) {
        return getTimeDiff(first, format(second, format), format);
    }

    /** Whole days from second to first, both cut to the given format. */
    public static long diff(Calendar first, Calendar second, int format) {
        return getTimeDiff(format(first, format), format(second, format), format) / DAY_MILLIS;
    }

    public static boolean isAfter(String first, String second, int format) {
        return getTimeDiff(first, second, format) > 0;
    }
}
