/*
 * Immutable value holding a year, month, day of month and day of week, built from Calendar or Date
 * instances through CalendarUtils and passed between components as a Parcelable. Equality and
 * hashing use only year, month and day, so two instances differing only in dayOfWeek are equal.
 * The text helpers render the month as month + 1, matching the zero-based month documented on
 * getMonth.
 */
package com.garrira.android.v2.app.myaccount.ui.widget.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 持有日期的模型
 */
public final class CalendarDay implements Parcelable {
    private final int year;
    private final int month;
    private final int day;
    private final int dayOfWeek;

    public static CalendarDay of(int year, int month, int day, int dayOfWeek) {
        return new CalendarDay(year, month, day, dayOfWeek);
    }

    /**
     * 将一个Calendar实例转化为CalendarDay
     */
    public static CalendarDay fromCalendar(Calendar calendar) {
        // A null calendar yields null instead of throwing; fromDate passes a null Date through the
        // same way.
        return calendar == null ? null : of(CalendarUtils.getYear(calendar), CalendarUtils.getMonth(calendar),
                CalendarUtils.getDayOfMonth(calendar), CalendarUtils.getDayOfWeek(calendar));
    }

    public static CalendarDay fromDate(Date date) {
        return date == null ? null : fromCalendar(CalendarUtils.toShanghaiCalendar(date));
    }


    /**
     * 默认创建一个当前日期的CalendarDay实例
     */
    @Deprecated
    public CalendarDay() {
        this(CalendarUtils.getTodayCalendar());
    }

    /**
     * 利用一个Calendar实例创建CalendarDay对象
     *
     * @param calendar
     */
    @Deprecated
    public CalendarDay(Calendar calendar) {
        this(CalendarUtils.getYear(calendar), CalendarUtils.getMonth(calendar), CalendarUtils.getDayOfMonth(calendar),
                CalendarUtils.getDayOfWeek(calendar));
    }

    /**
     * @param year
     * @param month
     * @param day
     * @param dayOfWeek
     */
    @Deprecated
    public CalendarDay(int year, int month, int day, int dayOfWeek) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.dayOfWeek = dayOfWeek;
    }

    /**
     * @return The calendar year
     */
    public int getYear() {
        return year;
    }

    /**
     * @return The Calendar month, starting at 0 for January and ending at 11 for December.
     */
    public int getMonth() {
        return month;
    }

    /**
     * @return The day of the month, between 1 and the number of days in the given month of the given year.
     */
    public int getDay() {
        return day;
    }

    public boolean isWeekend () {
        // Relies on dayOfWeek holding java.util.Calendar day-of-week constants, as the
        // Calendar-based constructors supply.
        return dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY;
    }

    /**
     * 判断一个日期模型和一个Calendar是否匹配
     */
    public boolean matches(Calendar calendar) {
        // Compares the raw Calendar.MONTH value with the stored month and ignores time of day and
        // dayOfWeek.
        return calendar != null && calendar.get(Calendar.YEAR) == year
                && calendar.get(Calendar.MONTH) == month
                && calendar.get(Calendar.DAY_OF_MONTH) == day;
    }

    /**
     * 将利用此日期模型数据更新Calendar
     *
     * @param calendar
     */
    public void copyTo(Calendar calendar) {
        // clear resets every field, including time of day, so the calendar ends at midnight of
        // this date instead of keeping its previous hours.
        calendar.clear();
        calendar.set(year, month, day);
    }


    public String formatDate() {
        final Calendar calendar = CalendarUtils.createCalendar(year, month, day);
        // A fresh formatter per call, since SimpleDateFormat instances hold mutable state; output
        // is four-digit year, two-digit month and day joined by hyphens.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(calendar.getTime());
    }

    /**
     * @return A string representing the month of this date
     */
    public String getMonthKey() {

       StringBuilder date = new StringBuilder();
        date.append(getYear()).append("-");
        // A month above 8 means month + 1 is at least 10, so no padding is needed; e.g. month 8
        // gives "-09" and month 9 gives "-10".
        if (getMonth() > 8) {
            date.append(getMonth() + 1);
        } else {
            date.append("0").append(getMonth() + 1);
        }
        return date.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CalendarDay that = (CalendarDay) o;

        // dayOfWeek is left out, keeping equals consistent with hashCode.
        return day == that.day && month == that.month && year == that.year;

    }

    @Override
    public int hashCode() {
        return computeKey(year, month, day);
    }

    /**
     * 计算equals和hashCode方法的值
     *
     * @param year
     * @param month
     * @param day
     * @return
     */
    private static int computeKey(int year, int month, int day) {
        // Month and day each stay below 100, so they occupy separate decimal slots; e.g. month 11,
        // day 31 adds 1131 to year * 10000, and distinct valid dates give distinct keys.
        return year * 10000 + month * 100 + day;
    }

    @Override
    public String toString() {
        // Month is shown one-based without zero padding, unlike getMonthKey.
        return year + "-" + (month + 1) + "-" + day;
    }

    public String formatYearMonth() {
        StringBuilder sb = new StringBuilder();
        sb.append(year).append("年").append(month + 1).append("月");
        return sb.toString();
    }

    public String formatMonth() {
        StringBuilder sb = new StringBuilder();
        sb.append(month + 1).append("月");
        return sb.toString();
    }

    /**
     * Needed for Parcelable
     */
    public static final Parcelable.Creator<CalendarDay> CREATOR = new Parcelable.Creator<CalendarDay>() {
        @Override
        public CalendarDay createFromParcel(Parcel parcel) {
            return new CalendarDay(parcel);
        }

        @Override
        public CalendarDay[] newArray(int size) {
            return new CalendarDay[size];
        }
    };

    public CalendarDay(Parcel in) {
        this(in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must match the read order in the Parcel constructor; changing order or count
        // breaks reading parcels back.
        out.writeInt(year);
        out.writeInt(month);
        out.writeInt(day);
        out.writeInt(dayOfWeek);
    }
}
