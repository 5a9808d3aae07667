/*
 * Turns server date strings in the English pattern MMM d, yyyy h:m:s aa into display text. Each
 * formatter first rewrites the input as a compact yyyyMMddHHmmss string and parses those digits
 * back into a Calendar in Asia/Shanghai. It then either formats that Calendar with a pattern or
 * labels it relative to the start of today in the same zone. compareWithNow parses the same
 * pattern directly to place the current time against a start and an end.
 */
package com.garrira.android.stock.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.garrira.android.util.helper.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 股票模块日期格式化工具
 */
public class StockDateUtil {

    /**
     * Index 0 is the yesterday label and index 1 the today label; the sign of the day difference
     * picks one.
     */
    private static final String[] DAY_LABELS = {"昨天", "今天"};

    /**
     * 格式化日期: 今天/昨天/MM-dd
     */
    public static String formatDay(String dateStr) {
        return formatDayWithTime(dateStr, false);
    }

    /**
     * 格式化日期+时间: 今天 10:00 / 昨天 10:00 / 03-01
     *
     * @param dateStr     日期字符串
     * @param includeTime 是否包含时间
     */
    public static String formatDayWithTime(String dateStr, boolean includeTime) {
        if (!TextUtils.isEmpty(dateStr)) {
            dateStr = StockDateUtil.toCompactTimestamp(dateStr);

            long today = StockDateUtil.startOfToday().getTimeInMillis();
            Calendar calendar = StockDateUtil.parseCalendar(dateStr);

            if (calendar == null) {
                return "";
            }

            // One day is 86,400,000 ms, so diffDays is the signed distance from today's midnight,
            // in fractional days.
            long oneDay = 1000L * 60L * 60L * 24L;
            float diffDays = (float) (calendar
                    .getTimeInMillis() - today) / (float) oneDay;
            float _diff = Math.abs(diffDays);

            // Anything within one day either side of midnight gets a word. For example, yesterday
            // at 10:30 is -13.5 h, or -0.5625 days, which gives the yesterday label, plus 10:30
            // when time is requested. Two days back at 10:30 is -1.5625 days and falls through to
            // MM-dd.
            if (_diff <= 1.0f) {
                String label = diffDays >= 0.0f ? StockDateUtil.DAY_LABELS[1]
                        : StockDateUtil.DAY_LABELS[0];
                if (includeTime) {
                    // Characters 8 to 12 of the compact string are HHmm, so the time is cut
                    // straight out of it.
                    label += " "
                            + dateStr.substring(8, 10)
                            + ":"
                            + dateStr.substring(10, 12);
                }
                return label;
            }
            else {
                return StockDateUtil.formatCalendar(calendar, "MM-dd");
            }
        }
        else {
            return "";
        }
    }

    public static String formatCalendar(Calendar cal, String format) {
        // An empty format or a null calendar gives an empty string. Output is always rendered in
        // Asia/Shanghai.
        String dateStr = "";
        if (StringUtils.isNotEmpty(format) && cal != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            dateStr = sdf.format(cal.getTime());
        }
        return dateStr;
    }

    /**
     * 格式化时间: HH:mm
     */
    public static String formatHourMinute(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return "";
        }

        dateStr = StockDateUtil.toCompactTimestamp(dateStr);
        Calendar calendar = StockDateUtil.parseCalendar(dateStr);

        return calendar == null ? "" : StockDateUtil.formatCalendar(calendar,
                "HH:mm");
    }

    /**
     * 格式化日期: yyyy-MM-dd
     */
    public static String formatDateOnly(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return "";
        }

        dateStr = StockDateUtil.toCompactTimestamp(dateStr);
        Calendar calendar = StockDateUtil.parseCalendar(dateStr);

        return calendar == null ? "" : StockDateUtil.formatCalendar(calendar,
                "yyyy-MM-dd");
    }

    /**
     * 格式化日期时间: yyyy-MM-dd HH:mm
     */
    public static String formatDateMinute(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return "";
        }

        dateStr = StockDateUtil.toCompactTimestamp(dateStr);
        Calendar calendar = StockDateUtil.parseCalendar(dateStr);

        return calendar == null ? "" : StockDateUtil.formatCalendar(calendar,
                "yyyy-MM-dd HH:mm");
    }

    public static String toCompactTimestamp(String dateStr) {
        // The result has 14 digits, which is the layout parseCalendar slices by position.
        return reformatDate(dateStr, "yyyyMMddHHmmss");
    }

    @SuppressLint("SimpleDateFormat")
    private static String reformatDate(String dateStr, String pattern) {
        if (TextUtils.isEmpty(dateStr)) {
            return "";
        }

        SimpleDateFormat input =
                new SimpleDateFormat("MMM d, yyyy h:m:s aa", Locale.ENGLISH);
        Date date = new Date();
        // If parsing fails, the exception is only printed and the current time set just above is
        // formatted instead, so bad input gives a timestamp for now rather than an error.
        try {
            date = input.parse(dateStr);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        // This formatter uses the device's default time zone.
        SimpleDateFormat output = new SimpleDateFormat(pattern);
        return output.format(date);
    }

    public static Calendar parseCalendar(String dateStr) {
        // An empty string, or one shorter than 8 characters, gives null, which each caller in this
        // class turns into an empty string.
        if (StringUtils.isEmpty(dateStr) || dateStr.length() < 8) {
            return null;
        }

        Calendar calendar =
                Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        // Calendar months are zero-based, hence month - 1 below. Seconds default to 0 when the
        // string is shorter than 14 characters.
        int year = Integer.parseInt(dateStr.substring(0, 4));
        int month = Integer.parseInt(dateStr.substring(4, 6));
        int date = Integer.parseInt(dateStr.substring(6, 8));
        int hourOfDay = StringUtils.toInt(dateStr.substring(8, 10));
        int minute = StringUtils.toInt(dateStr.substring(10, 12));
        int second =
                dateStr.length() >= 14 ? StringUtils.toInt(dateStr.substring(12,
                        14)) : 0;
        calendar.set(year, month - 1, date, hourOfDay, minute, second);
        calendar.set(Calendar.MILLISECOND, second);
        return calendar;
    }

    public static Calendar startOfToday() {
        Calendar calendar =
                Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Clearing every field below the day gives midnight in Asia/Shanghai, the reference point
        // for the relative labels.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }


    /**
     * Returns 1 when the end has already passed, 0 while now lies between start and end inclusive,
     * and 2 when the window has not yet begun. A value that fails to parse keeps the time taken
     * just before parsing.
     */
    @SuppressLint("SimpleDateFormat")
    public static int compareWithNow(String startTime, String endTime) {
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy h:m:s aa", Locale.ENGLISH);
        Date ds = new Date();
        Date de = new Date();
        try {
            ds = format.parse(startTime);
            de = format.parse(endTime);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        long ts = ds.getTime();
        long te = de.getTime();
        long tn = System.currentTimeMillis();
        if (te < tn) {
            return 1;
        }
        else if (ts <= tn && tn <= te) {
            return 0;
        }
        return 2;
    }

    /**
     * 格式化交易时间
     * 今天 09:31
     * N天后 09:31 (N 不超过 7)
     * 03-02 09:31 (过去的时间或更远的时间)
     */
    public static String formatTradeTime(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return "";
        }

        dateStr = StockDateUtil.toCompactTimestamp(dateStr);

        long today = StockDateUtil.startOfToday().getTimeInMillis();
        Calendar calendar = StockDateUtil.parseCalendar(dateStr);

        if (calendar == null) {
            return "";
        }

        long oneDay = 1000L * 60L * 60L * 24L;
        float diffDays = (float) (calendar
                .getTimeInMillis() - today) / (float) oneDay;
        float _diff = Math.abs(diffDays);

        String time = dateStr.substring(8, 10) + ":" + dateStr.substring(10, 12);

        // For example, tomorrow at 09:31 is about 1.396 days ahead, truncated to 1, giving 1天后
        // 09:31. Eight days ahead truncates to 8, which is beyond 7, so it falls to MM-dd HH:mm
        // like past times.
        if (diffDays >= 0.0f && diffDays < 1.0f) {
            return "今天" + " " + time;
        }
        else if (diffDays < 0.0f) {
            return StockDateUtil.formatCalendar(calendar, "MM-dd HH:mm");
        }
        else if ((int) _diff <= 7) {
            return (int) _diff + "天后" + " " + time;
        }
        else {
            return StockDateUtil.formatCalendar(calendar, "MM-dd HH:mm");
        }
    }

}
