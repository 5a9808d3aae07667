/*
 * Static date helpers built on java.util.Calendar. Most of them return or fill a Calendar holding
 * only a date at midnight in the default time zone, with copyDate dropping the time of day. A
 * shared calendar in the Asia/Shanghai zone supplies the day for getShanghaiCalendar.
 */
package com.garrira.android.v2.app.myaccount.ui.widget.calendar;

import android.text.TextUtils;

import com.garrira.android.util.helper.DateUtils;
import com.garrira.android.util.helper.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarUtils {

    /**
     * Public, mutable and shared by all callers; setShanghaiTime changes what getShanghaiCalendar
     * returns.
     */
    public static final Calendar shanghaiCalendar = Calendar.getInstance();

    static {
        shanghaiCalendar.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    public static void setShanghaiTime(long currentTime) {
        shanghaiCalendar.setTimeInMillis(currentTime);
    }

    public static Calendar getShanghaiCalendar() {
        Calendar calendar = Calendar.getInstance();
        // The year, month and day read in Shanghai time are set on a default-zone Calendar at
        // midnight, so the day follows Shanghai even when the device zone differs.
        copyDate(shanghaiCalendar, calendar);
        return calendar;
    }

    public static Calendar toShanghaiCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        // Copying a calendar onto itself works because copyDate reads all three fields before
        // clearing, so the time of day is dropped; a null date keeps the current time, giving
        // today.
        copyDate(calendar, calendar);
        return calendar;
    }

    public static Calendar getTodayCalendar() {
        Calendar calendar = Calendar.getInstance();
        copyDate(calendar, calendar);
        return calendar;
    }

    public static void setToMonthStart(Calendar c) {
        int year = getYear(c), month = getMonth(c);
        // clear() resets the time and all other fields, so the result is midnight on the first of
        // the month.
        c.clear();
        c.set(year, month, 1);

    }

    public static Calendar createCalendar(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // month is zero-based, as java.util.Calendar expects.
        calendar.set(year, month, day);
        return calendar;
    }

    public static void copyDate(Calendar src, Calendar dst) {
        int year = getYear(src);
        int month = getMonth(src);
        int date = getDayOfMonth(src);
        dst.clear();
        dst.set(year, month, date);
    }

    public static int getYear(Calendar calendar) {
        return calendar.get(Calendar.YEAR);
    }

    public static int getMonth(Calendar calendar) {
        return calendar.get(Calendar.MONTH);
    }

    public static int getDayOfMonth(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int getDayOfWeek(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 根据年和月的数字取得替天数
     */
    public static int getDaysInMonth(int year, int month) {
        // Takes a one-based month, unlike createCalendar. Rolling day 1 back by one wraps to the
        // month's last day without changing the month, so month 2 of a leap year returns 29.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.roll(Calendar.DAY_OF_MONTH, -1);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static String formatDateString(String s) {
        String result = "";
        // Only strings of exactly ten characters are parsed, as yyyy-MM-dd; any other input, or a
        // parse failure, yields an empty string.
        if (StringUtils.isNotEmpty((CharSequence) s) && s.length() == 10) {
            SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd");
            try {
                result = DateUtils.format(toShanghaiCalendar(from.parse(s)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String toYearMonth(String dateString) {
        String result = dateString;
        // Keeps the leading yyyy-MM part of a longer date string; shorter, empty or null input is
        // returned unchanged.
        if (StringUtils.isNotEmpty((CharSequence) dateString) && dateString.length() >= 7) {
            result = dateString.substring(0, 7);
        }
        return result;
    }

    public static boolean isNonZeroText(String text) {
        // Only the exact text "0" counts as zero, so "0.00" returns true.
        return StringUtils.isNotEmpty((CharSequence) text) && !TextUtils.equals("0", text);
    }

}
