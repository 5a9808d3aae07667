/*
 * Holds two mutable static values, a flag and a position.
 */
package com.garrira.android.calendar;

public class CalendarFlags {
    public static boolean enabled = false;
    public static int position = 0;
}
