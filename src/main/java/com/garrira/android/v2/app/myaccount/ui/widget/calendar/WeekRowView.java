package com.garrira.android.v2.app.myaccount.ui.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Calendar;

/**
 * One weekday cell of the calendar's header row, e.g. "一" for a Monday; the grid makes it
 * weekRowHeight tall.
 */
public class WeekRowView extends TextView {
    private static final String[] WEEKDAYS = {"日", "一", "二", "三", "四", "五", "六"};

    public WeekRowView(Context context, Calendar day) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#697D91"));
        setTextSize(12);
        setText(WEEKDAYS[day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY]);
    }
}
