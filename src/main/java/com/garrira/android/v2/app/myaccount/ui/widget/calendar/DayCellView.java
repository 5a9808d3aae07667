/*
 * Draws one day of a month grid as a custom View: the day number (or a one-character marker for
 * the current day) at the top left, an optional rounded badge at the top right, and stacked text
 * labels at the bottom right. The constructor calls setDay, which loads sizes and colours from
 * resources. setDayViewStatus must then be called to decode a status bit mask into the day text,
 * badge text and label list. onDraw only paints what those fields hold, so a cell whose status was
 * never set draws nothing. The current day also gets a filled background inset by the parent
 * grid's divider width.
 */
package com.garrira.android.v2.app.myaccount.ui.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.garrira.android.myaccount.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;

import java.util.ArrayList;

public class DayCellView extends View {
    /**
     * Pixel offsets converted once from dp when the class loads; they place the badge, day text
     * and labels inside the cell.
     */
    private static final int TOP_PAD = DensityUtil.dpToPx(2f);
    private static final int CORNER_RADIUS = DensityUtil.dpToPx(2.5f);
    private static final int BOTTOM_PAD = DensityUtil.dpToPx(3f);
    private static final int RIGHT_PAD = DensityUtil.dpToPx(3.5f);
    private static final int DEFAULT_TEXT_Y = DensityUtil.dpToPx(4f);
    private static final int TEXT_LEFT_PAD = DensityUtil.dpToPx(5f);
    private static final int LABEL_GAP = DensityUtil.dpToPx(6f);
    private static final int BADGE_LEFT_PAD = DensityUtil.dpToPx(6.5f);

    private int dayTextSize;
    private int labelTextSize;
    private int badgeTextSize;
    private int colorDisabledText;
    private int colorDayText;
    private int colorPendingLabel;
    private int colorOngoingLabel;
    private int colorSettledLabel;
    private int colorBadgeText;
    private int colorBadgeBackground;

    /**
     * Baseline for the day text; it starts at a small top offset, and setDayViewStatus adds half
     * the day font's line height to it.
     */
    private int textBaseline = DEFAULT_TEXT_Y;

    private Paint dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Labels in draw order: the last entry sits at the bottom edge and earlier entries are stacked
     * above it.
     */
    private ArrayList<DayLabel> labels = new ArrayList<>();
    private DayLabel currentLabel;

    private Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean visible = true;
    /**
     * Set by setDayViewStatus when the day matches the current date; it makes onDraw fill the
     * background with selectionPaint.
     */
    private boolean isToday = false;

    private String dayText = "";
    private String badgeText = "";
    private RectF badgeRect = new RectF();

    private CalendarDay day;

    /**
     * Text label with its own paint and precomputed size. The width is measured on a fixed
     * two-character sample, so every label gets the same right-aligned x offset, and the height
     * comes from dayPaint's font metrics.
     */
    private class DayLabel {
        public String text;
        public int halfTextHeight;
        public int textHeight;
        public int textWidth;
        public Paint paint;

        public DayLabel(String text, int color) {
            this(text, color, 0);
        }

        public DayLabel(String text, int color, int textSize) {
            this.text = text;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            // Only a zero size applies labelTextSize; the two-argument constructor always passes
            // zero.
            if (textSize == 0) {
                paint.setTextSize(labelTextSize);
            }
            Paint.FontMetricsInt fontMetricsInt = dayPaint.getFontMetricsInt();
            textHeight = fontMetricsInt.bottom - fontMetricsInt.top;
            halfTextHeight = textHeight / 2;
            textWidth = (int) paint.measureText("已收");
        }
    }

    public DayCellView(Context context, CalendarDay day) {
        super(context);
        setDay(day);
    }

    /**
     * Stores the day and reloads every size and colour from resources. It runs from the
     * constructor, so these fields are filled before setDayViewStatus reads them.
     */
    public void setDay(CalendarDay day) {
        this.day = day;
        dayTextSize = getResources().getDimensionPixelSize(R.dimen.textsize_11);
        labelTextSize = getResources().getDimensionPixelSize(R.dimen.textsize_9);
        badgeTextSize = getResources().getDimensionPixelSize(R.dimen.textsize_8);
        colorDisabledText = getResources().getColor(R.color.color_697d91);
        colorDayText = getResources().getColor(R.color.color_13334d);
        colorPendingLabel = getResources().getColor(R.color.color_fc7946);
        colorOngoingLabel = getResources().getColor(R.color.color_55acee);
        colorSettledLabel = getResources().getColor(R.color.color_9dacb6);
        colorBadgeText = getResources().getColor(R.color.color_white);
        colorBadgeBackground = getResources().getColor(R.color.color_e4362d);

        selectionPaint.setStyle(Paint.Style.FILL);
        selectionPaint.setColor(getResources().getColor(R.color.color_ecefff));
    }

    public CalendarDay getDay() {
        return day;
    }

    @Override protected void onDraw(Canvas canvas) {
        // The background is painted first so the day text, badge and labels are drawn over it.
        if (isToday) {
            canvas.drawRect(MonthCalendarView.DIVIDER_WIDTH, 0, getWidth(), getHeight() - MonthCalendarView.DIVIDER_WIDTH, selectionPaint);
        }

        if (StringUtils.isNotEmpty(dayText)) {
            canvas.drawText(dayText, TEXT_LEFT_PAD, textBaseline, dayPaint);
        }

        if (StringUtils.isNotEmpty(badgeText)) {
            badgePaint.setColor(colorBadgeBackground);
            badgePaint.setTextAlign(Paint.Align.CENTER);
            badgePaint.setTextSize(DensityUtil.spToPx(9f));
            Paint.FontMetricsInt fontMetricsInt = badgePaint.getFontMetricsInt();
            // The badge is as wide as one measured glyph plus BADGE_LEFT_PAD and ends RIGHT_PAD
            // from the right edge; its height is one line of the badge font, offset down by
            // TOP_PAD.
            badgeRect.set(getWidth() - badgePaint.measureText("逾") - BADGE_LEFT_PAD, TOP_PAD, getWidth() - RIGHT_PAD, fontMetricsInt.bottom - fontMetricsInt.top + TOP_PAD);
            canvas.drawRoundRect(badgeRect, CORNER_RADIUS, CORNER_RADIUS, badgePaint);
            badgePaint.setColor(colorBadgeText);
            // Centres the text vertically: baseline = (rect top + rect bottom - metrics bottom -
            // metrics top) / 2. For example, a rect from 2 to 16 with metrics top -10 and bottom 3
            // gives (18 + 7) / 2 = 12.5, which the 0.5 offset moves to 12.
            canvas.drawText(badgeText, badgeRect.centerX() - 0.2f, (badgeRect.bottom + badgeRect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2f - 0.5f, badgePaint);
        }

        if (labels != null) {
            // Walks the labels from last to first so each label can be placed relative to the one
            // drawn below it.
            for (int i = labels.size() - 1; i >= 0; i--) {
                currentLabel = labels.get(i);
                if (i == labels.size() - 1) {
                    canvas.drawText(currentLabel.text, getWidth() - currentLabel.textWidth - CORNER_RADIUS, getHeight() - BOTTOM_PAD, currentLabel.paint);
                } else {
                    // With two labels in a 60 px cell, label 1 sits at baseline 60 - BOTTOM_PAD,
                    // and label 0 at 60 - (half of label 1's line height) - LABEL_GAP.
                    canvas.drawText(currentLabel.text, getWidth() - currentLabel.textWidth - CORNER_RADIUS, getHeight() - labels.get(i + 1).halfTextHeight - LABEL_GAP, currentLabel.paint);
                }
            }
        }
    }

    /**
     * Receives the 0/4/8 codes from MonthCalendarView.computeDayStyle; the visible flag is set
     * only when VISIBLE is passed.
     */
    public void applyVisibility(int visibility) {
        setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            visible = true;
        }
    }

    /**
     * Decodes the mask built by MonthCalendarView.addDayCell. Bit 1 shows the badge. Bits 4 and 2
     * choose the collection label, and pending wins over settled. Bits 0x10 and 8 choose the
     * repayment label, and ongoing wins over settled. A null day leaves the cell unchanged.
     */
    public void setDayViewStatus(int status) {
        if (day != null) {
            // Compares against the calendar from CalendarUtils.getShanghaiCalendar(); a match
            // replaces the number with a one-character marker and turns on the background.
            if (day.matches(CalendarUtils.getShanghaiCalendar())) {
                dayText = "今";
                isToday = true;
            } else {
                dayText = String.valueOf(day.getDay());
            }
            dayPaint.setTextSize(dayTextSize);
            // Weekend days use the dimmer colour.
            if (day.isWeekend()) {
                dayPaint.setColor(colorDisabledText);
            } else {
                dayPaint.setColor(colorDayText);
            }

            Paint.FontMetricsInt fontMetricsInt = dayPaint.getFontMetricsInt();
            textBaseline += (fontMetricsInt.bottom - fontMetricsInt.top) / 2;

            // Clearing first means a new status replaces the old labels instead of adding to them.
            labels.clear();

            // day status
            if ((status & 0x1f) != 0) {
                if ((status & 1) != 0) {
                    badgePaint.setTextSize(badgeTextSize);
                    badgeText = "逾";
                }
                if ((status & 4) != 0) {
                    DayLabel label = new DayLabel("待收", colorPendingLabel);
                    labels.add(label);
                } else if ((status & 2) != 0) {
                    DayLabel label = new DayLabel("已收", colorSettledLabel);
                    labels.add(label);
                }
                if ((status & 0x10) != 0) {
                    DayLabel label = new DayLabel("待还", colorOngoingLabel);
                    labels.add(label);
                } else if ((status & 8) != 0) {
                    DayLabel label = new DayLabel("已还", colorSettledLabel);
                    labels.add(label);
                }
            }
        }
    }
}
