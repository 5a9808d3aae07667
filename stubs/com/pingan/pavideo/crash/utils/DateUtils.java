package com.pingan.pavideo.crash.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the video SDK's date helper (the video SDK can't be had): dates as text for log
 * file names.
 */
public class DateUtils {
    private static final String SHORT = "yyyy-MM-dd";

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    public static String getNowShortStr() {
        return now(SHORT);
    }

    public static String getNowLongLongStr() {
        return now("yyyy-MM-dd HH:mm:ss.SSS");
    }

    public static String getNowStr4FileName() {
        return now("yyyyMMddHHmmss");
    }

    /**
     * The day that lies the given number of days (e.g. "-1") from a yyyy-MM-dd date.
     */
    public static String getNextDay(String date, String days) {
        SimpleDateFormat format = new SimpleDateFormat(SHORT, Locale.US);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date));
            calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(days));
            return format.format(calendar.getTime());
        } catch (ParseException e) {
            return date;
        }
    }
}
