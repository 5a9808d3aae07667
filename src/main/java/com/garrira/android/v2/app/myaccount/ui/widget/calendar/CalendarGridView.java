/*
 * Lays out a calendar grid as a custom ViewGroup with seven columns. updateDays finds the Sunday
 * on or before the first view day, adds seven WeekRowView children for consecutive days from
 * there, then passes the day-cell list and that Sunday to the subclass's bindDayViews. onMeasure
 * gives every child one seventh of the grid width and a fixed height. onLayout places children row
 * by row and records, for subclasses, the vertical span of rows that have a visible child and the
 * column edges of the first row.
 */
package com.garrira.android.v2.app.myaccount.ui.widget.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.util.helper.DensityUtil;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class CalendarGridView extends ViewGroup {
    /**
     * 一周行的高
     */
    public static final int weekRowHeight = DensityUtil.dp2px(42f);
    /**
     * 一日天单元格（可视区域内的尺寸）
     */
    public static final int dayCellSize = DensityUtil.getScreenWidth() / 7;

    /**
     * Static, so every grid shares it: getStartCalendar overwrites and returns this one instance,
     * and a caller holding the returned Calendar sees it change on the next call from any grid.
     */
    private static final Calendar firstDayCalendar = CalendarUtils.getTodayCalendar();

    private final ArrayList<WeekRowView> weekRows = new ArrayList<>();
    private final ArrayList<DayCellView> dayViews = new ArrayList<>();

    /**
     * children的行区间
     * 第一项是行y坐标开始点,第二项是行y坐标结束点，只记录有children view可见的行
     */
    protected ArrayList<Integer[]> rowBounds = new ArrayList<>();
    /**
     * 第一行中各列的右边界x坐标
     */
    protected ArrayList<Integer> columnRightEdges = new ArrayList<>();
    private CalendarDay firstViewDay;

    public CalendarGridView(Context context, CalendarDay firstViewDay) {
        super(context);
        this.firstViewDay = firstViewDay;
    }

    public void updateDays() {
        addWeekRow(getStartCalendar());
        // getStartCalendar is called again because addWeekRow moved the shared calendar forward
        // seven days; calling it again resets it to the start Sunday before binding.
        bindDayViews(dayViews, getStartCalendar());
    }

    protected abstract void bindDayViews(ArrayList<DayCellView> cellViews, Calendar startCalendar);

    private void addWeekRow(Calendar startDate) {
        // Each pass adds a row view for the current day and then moves the date forward one day,
        // so the seven rows cover seven consecutive days.
        for (int i = 0; i < 7; i++) {
            WeekRowView row = new WeekRowView(getContext(), startDate);
            weekRows.add(row);
            addView(row);
            startDate.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new GridLayoutParams();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int rowWidth = measuredWidth / 7;
        int rowHeight;
        setMeasuredDimension(measuredWidth, measuredHeight);
        int count = getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            // WeekRowView children get the fixed week-row height; any other child gets
            // dayCellSize, which is square only when the grid is as wide as the screen.
            rowHeight = child instanceof WeekRowView ? weekRowHeight : dayCellSize;
            child.measure(MeasureSpec.makeMeasureSpec(rowWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0, y = 0, count = getChildCount(), childWidth, childHeight;
        // rowEnd在第一行结束后保持为真，columnRightEdges只记录第一行
        boolean findVisibleChildInRow = false, rowEnd = false;
        View child;
        // Cleared on every layout pass so both lists describe only the current arrangement.
        rowBounds.clear();
        columnRightEdges.clear();
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            // Once a visible child is seen, the flag stays true until the row ends, so at the
            // row's end it means the row has at least one visible child.
            if (!findVisibleChildInRow && child.getVisibility() != View.VISIBLE) {
                findVisibleChildInRow = false;
            } else {
                findVisibleChildInRow = true;
            }
            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth;
            // Every seventh child closes a row: the row's height is taken from that seventh child,
            // and y advances by it.
            if (i % 7 == 6) {
                x = 0;
                rowEnd = true;
                if (findVisibleChildInRow) {
                    Integer[] value = {y, y + childHeight};
                    rowBounds.add(value);
                }
                y += childHeight;
                findVisibleChildInRow = false;
            }
            // rowEnd is already set when index 6 reaches this check, so the list ends with six
            // values, the right edges of columns 0 to 5 of the first row; a width of 700 gives
            // 100, 200, up to 600.
            if (!rowEnd) {
                columnRightEdges.add(x);
            }

        }

    }

    protected Calendar getStartCalendar() {
        getFirstViewDay().copyTo(firstDayCalendar);
        firstDayCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this offset is 0 to -6 and
        // moves back to the Sunday that starts the week; a Wednesday gives 1 - 4 = -3.
        int dayOfWeek = 1 - CalendarUtils.getDayOfWeek(firstDayCalendar);
        if (dayOfWeek > 0) {
            dayOfWeek -= 7;
        }
        firstDayCalendar.add(Calendar.DAY_OF_MONTH, dayOfWeek);
        return firstDayCalendar;
    }

    public CalendarDay getFirstViewDay() {
        return firstViewDay;
    }

    public ArrayList<DayCellView> getDayViews() {
        return dayViews;
    }

    protected static class GridLayoutParams extends MarginLayoutParams {

        public GridLayoutParams() {
            super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

}
