/*
 * Lays out one month as a six-by-seven grid of DayCellView children built from a
 * CalendarJsonModel, and draws the grid lines and the selection border itself. For each cell,
 * addDayCell looks up the day's collection and repayment entries by its formatted date and folds
 * them into a status mask for DayCellView.setDayViewStatus. It then marks the cell matching
 * selectedDate and advances the shared Calendar by one day. A click on a day that has an entry
 * moves the selection, notifies the DayClickListener and sends an analytics event. The public
 * collectionDetails and repaymentDetails fields are overwritten by every lookup, so they hold the
 * last day looked up.
 */
package com.garrira.android.v2.app.myaccount.ui.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.myaccount.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.CalendarJsonModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MonthCalendarView extends CalendarGridView {
    /**
     * Copies of the base class's cell and week-header heights for use by other classes.
     */
    public static final int ROW_HEIGHT = dayCellSize;
    public static final int WEEK_HEADER_HEIGHT = weekRowHeight;

    /**
     * Grid line thickness; DayCellView also uses it to inset its current-day background.
     */
    public static final int DIVIDER_WIDTH = DensityUtil.spToPx(0.5f);

    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint selectedBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Cell drawn with the selection border; it is replaced by a successful click or by the cell
     * matching selectedDate.
     */
    private DayCellView selectedView;

    public HashMap<String, CalendarJsonModel.CollectionCalendarDetails> collectionDetails;
    public HashMap<String, CalendarJsonModel.RepaymentCalendarDetails> repaymentDetails;
    private CalendarJsonModel calendarData;

    private String selectedDate;
    private DayClickListener selectionListener;

    public MonthCalendarView(Context context, CalendarDay month, CalendarJsonModel calendarData, String selectedDate, DayClickListener listener) {
        super(context, month);

        setBackgroundResource(R.color.color_white);

        this.calendarData = calendarData;
        this.selectedDate = selectedDate;
        this.selectionListener = listener;

        // ViewGroups skip onDraw by default, and the grid lines and selection border are drawn
        // there.
        setWillNotDraw(false);

        linePaint.setColor(getResources().getColor(R.color.color_weak_1));
        linePaint.setStrokeWidth(1);

        selectedBorderPaint.setStrokeWidth(DIVIDER_WIDTH);
        selectedBorderPaint.setStyle(Paint.Style.STROKE);
        selectedBorderPaint.setColor(getResources().getColor(R.color.color_aab7ff));

        updateDays();
    }

    @Override
    protected void bindDayViews(ArrayList<DayCellView> dayViews, Calendar mutableDate) {
        // Builds 42 cells. Rows 4 and 5 are flagged so their days outside the month become GONE
        // instead of INVISIBLE.
        for (int row = 0; row < 6; row++) {
            boolean isInvisibleRow = row >= 4;

            for (int column = 0; column < 7; column++) {
                addDayCell(dayViews, mutableDate, isInvisibleRow);
            }
        }
    }

    /**
     * The visibility argument carries the row flag from bindDayViews, not a View visibility code.
     */
    private void addDayCell(ArrayList<DayCellView> dayViews, Calendar mutableDate, boolean visibility) {
        CalendarDay thisDay = CalendarDay.fromCalendar(mutableDate);
        DayCellView dayCellView = new DayCellView(getContext(), thisDay);
        int dayStatus = 0;
        // Without data, or with both maps missing, the status stays 0 and the cell shows only its
        // day text.
        if (calendarData == null || (calendarData.oneMonthCollectionMap == null && calendarData.oneMonthRepaymentMap == null)) {
            // do nothing
        } else {
            // get details data
            String dayKey = thisDay.formatDate();
            collectionDetails = calendarData.oneMonthCollectionMap != null ? calendarData.oneMonthCollectionMap.get(dayKey) : null;
            repaymentDetails = calendarData.oneMonthRepaymentMap != null ? calendarData.oneMonthRepaymentMap.get(dayKey) : null;

            // collection
            if (collectionDetails != null && collectionDetails.get("OVERDUE") != null) {
                dayStatus |= 1;
            }
            if (collectionDetails != null && collectionDetails.get("ONGOING") != null) {
                dayStatus |= 4;
            }

            // repayment
            if (repaymentDetails != null && repaymentDetails.get("OVERDUE") != null) {
                dayStatus |= 1;
            }
            if (repaymentDetails != null && repaymentDetails.get("ONGOING") != null) {
                dayStatus |= 0x10;
            }

            // repayment or collection settled
            if (collectionDetails != null && (dayStatus & 4) == 0 && collectionDetails.get("SETTLED") != null) {
                dayStatus |= 2;
            }
            // A SETTLED repayment sets bit 8; DayCellView shows it only when bit 0x10 is clear.
            if (repaymentDetails != null && (dayStatus & 8) == 0 && repaymentDetails.get("SETTLED") != null) {
                dayStatus |= 8;
            }
        }

        // checkout selected day
        dayCellView.setDayViewStatus(dayStatus);
        // An empty selectedDate selects nothing; otherwise the cell whose formatted date is equal
        // becomes selectedView.
        if (StringUtils.isNotEmpty(selectedDate) && selectedDate.equals(thisDay.formatDate())) {
            selectedView = dayCellView;
            dayCellView.setSelected(true);
        }

        dayCellView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDayView(view, true);
            }
        });

        // Maps to 0, 4 or 8, which are View.VISIBLE, INVISIBLE and GONE.
        dayCellView.applyVisibility(computeDayStyle(thisDay, visibility));
        dayViews.add(dayCellView);
        addView(dayCellView, new CalendarGridView.GridLayoutParams());
        // Advanced after this cell has read the date, so the next call builds the following day.
        mutableDate.add(Calendar.DATE, 1);
    }

    /**
     * Clicks do nothing without a listener, without data, or on a day with no entry in either map.
     */
    private void selectDayView(View view, boolean shouldTrackCalendarClick) {
        if (selectionListener != null && view instanceof DayCellView) {
            String selectedDay = ((DayCellView) view).getDay().formatDate();
            if (calendarData == null || (calendarData.oneMonthCollectionMap == null && calendarData.oneMonthRepaymentMap == null)) {

            } else {
                // get details data
                collectionDetails = calendarData.oneMonthCollectionMap != null ? calendarData.oneMonthCollectionMap.get(selectedDay) : null;
                repaymentDetails = calendarData.oneMonthRepaymentMap != null ? calendarData.oneMonthRepaymentMap.get(selectedDay) : null;
                if (collectionDetails != null || repaymentDetails != null) {
                    if (view != selectedView) {
                        // Clears the old cell's selected state before the clicked cell takes over.
                        if (selectedView != null) {
                            selectedView.setSelected(false);
                        }
                    }
                    selectedView = (DayCellView) view;
                    view.setSelected(true);
                    selectionListener.onDayClick((DayCellView) view, calendarData);
                    // Redraws the grid so the border moves to the new selectedView.
                    invalidate();

                    if (shouldTrackCalendarClick) trackCalendarClick();
                }
            }
        }
    }

    /**
     * Sends a calendar click event; the category and title are carried in the map.
     */
    private void trackCalendarClick() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("category", "calendar");
        map.put("title", "calendar_click");
        EventTracker.trackEvent("category", "title", null, null, map);
    }

    @Override protected void onDraw(Canvas canvas) {
        if (rowBounds != null) {
            // Horizontal lines span the screen width from AppStateCache, not the view width.
            canvas.drawLine(0, 0, AppStateCache.getInstance().getScreenWidth(), 0, linePaint);
            for (int i = 0; i < rowBounds.size(); i++) {
                if (i == 0) {
                    // Index 0 of each rowBounds entry is used as the row top and index 1 as the
                    // row bottom; only the first row also gets a top line.
                    canvas.drawRect(0, rowBounds.get(i)[0], AppStateCache.getInstance().getScreenWidth(), rowBounds.get(i)[0] + DIVIDER_WIDTH, linePaint);
                }
                canvas.drawRect(0, rowBounds.get(i)[1] - DIVIDER_WIDTH, AppStateCache.getInstance().getScreenWidth(), rowBounds.get(i)[1], linePaint);
            }
        }

        if (columnRightEdges != null) {
            for (int i = 0; i < columnRightEdges.size(); i++) {
                // Vertical lines start below the week header, so the header has no column
                // dividers.
                canvas.drawRect(columnRightEdges.get(i), weekRowHeight, columnRightEdges.get(i) + DIVIDER_WIDTH, getMeasuredHeight(), linePaint);
            }
        }

        if (selectedView != null) {
            // The rectangle reaches DIVIDER_WIDTH above the top and right of the cell, so the
            // border covers the adjoining grid lines.
            canvas.drawRect(selectedView.getLeft(), selectedView.getTop() - DIVIDER_WIDTH, selectedView.getRight() + DIVIDER_WIDTH, selectedView.getBottom(), selectedBorderPaint);
        }

        super.onDraw(canvas);
    }

    // 0 = visible, 8 = gone, 4 = invisible
    private int computeDayStyle(CalendarDay day, boolean visibility) {
        // A day in the same month as getFirstViewDay() gets 0. Otherwise a row-4-or-5 cell gets 8
        // and earlier rows get 4. For example, a previous-month day in row 0 stays INVISIBLE and
        // keeps its space.
        int style = (getFirstViewDay().getMonth() == day.getMonth()) ? 0 : visibility ? 8 : 4;
        return style;
    }

    /**
     * Called with the clicked cell and the month's data after the selection has moved.
     */
    public interface DayClickListener {
        public void onDayClick(DayCellView dayCellView, CalendarJsonModel data);
    }
}
