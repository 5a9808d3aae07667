/*
 * Draws a framed grid: axis lines, latitude and longitude lines with their titles, then the
 * subclass's entries, then a cross line on top. Each onDraw recomputes in a fixed order.
 * layoutQuadrant sizes the data area from the view size and the space reserved for titles,
 * clampDisplay fits the window to the data, calcValueRange has the subclass set maxValue and
 * minValue, and initAxisY and initAxisX rebuild the titles from those. onTouchEvent classifies
 * each touch as a cross line, a slide or a pinch and routes it through replaceable listeners,
 * whose defaults call touchDown/touchMoved/touchUp, moveDisplay and zoomDisplay. Changes to the
 * window go to an OnDisplayCursorListener, and cross-line touches go to an OnTouchChartListener so
 * that a second chart can follow.
 */
package com.zenvavo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zenvavo.common.ChartCursor;
import com.zenvavo.listener.OnDisplayCursorListener;
import com.zenvavo.listener.OnTouchChartListener;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the chart views: a data area framed by a border, latitude (horizontal) and longitude
 * (vertical) lines with their titles, a window of entries [displayFrom, displayFrom + number)
 * that a slide moves and a pinch resizes, and a cross line that follows the finger.
 * Subclasses give the data through getDataSize, getDataDate and calcDataValueRange, and draw it in
 * drawData.
 */
public abstract class GridChart extends View implements ChartCursor {

    /** Y titles stand on the right for this position, on the left for any other. */
    public static final int AXIS_Y_POSITION_RIGHT = 8;
    /** X titles stand at the top for this position, at the bottom for any other. */
    public static final int AXIS_X_POSITION_TOP = 2;

    /** Handles a slide; setOnSlipGestureListener(null) turns sliding off. */
    public interface OnSlipGestureListener {
        /**
         * steps counts whole entry slots the finger has travelled. It is positive when the finger
         * moves left, which the default handler turns into a move toward later entries.
         */
        void onSlip(GridChart chart, int steps);
    }

    /** Handles a pinch; setOnZoomGestureListener(null) turns zooming off. */
    public interface OnZoomGestureListener {
        /**
         * scale is the new finger distance divided by the previous one, so it is above 1 when the
         * fingers spread, and the default handler then shows fewer entries.
         */
        void onZoom(GridChart chart, float scale);
    }

    /** Handles a press that shows the cross line; setOnTouchGestureListener(null) turns it off. */
    public interface OnTouchGestureListener {
        /**
         * action is ACTION_DOWN, ACTION_MOVE or ACTION_UP. ACTION_UP is also sent when a slide or
         * a pinch takes over, to hide the cross line.
         */
        void onTouch(GridChart chart, int action, PointF point);
    }

    /** The area where the data is drawn, with its inner padding. */
    public static class Quadrant {
        /**
         * startX/startY is the top-left corner in view pixels, and width/height the full size. The
         * padding fields shrink only the area where entries are placed and values are scaled, not
         * the frame.
         */
        float startX;
        float startY;
        float width;
        float height;
        float paddingTop;
        float paddingBottom;
        float paddingLeft;
        float paddingRight;

        public float getStartX() {
            return startX;
        }

        public float getStartY() {
            return startY;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        public float getQuadrantEndX() {
            return startX + width;
        }

        public float getQuadrantEndY() {
            return startY + height;
        }

        public float getPaddingStartX() {
            return startX + paddingLeft;
        }

        public float getPaddingStartY() {
            return startY + paddingTop;
        }

        public float getPaddingWidth() {
            return width - paddingLeft - paddingRight;
        }

        public float getPaddingHeight() {
            return height - paddingTop - paddingBottom;
        }

        /**
         * Bottom of the padded area, where valueToY places minValue.
         */
        public float getPaddingEndY() {
            return getPaddingStartY() + getPaddingHeight();
        }
    }

    /**
     * Rewritten in place by layoutQuadrant. Only start and size are written there, so padding set
     * through the setters survives every layout.
     */
    protected final Quadrant dataQuadrant = new Quadrant();
    /**
     * The vertical scale's bounds. Subclasses set them in calcDataValueRange; without data they
     * keep their last values, which are 0 at first.
     */
    protected double maxValue;
    protected double minValue;
    /**
     * Reset on each ACTION_DOWN, and set when the press has lasted past the long-press timeout by
     * the time the first move is classified.
     */
    protected boolean isLongPressed;
    /**
     * Rebuilt by initAxisY on every draw, so a list given to setLatitudeTitles lasts only until
     * the next draw.
     */
    protected List<String> latitudeTitles = new ArrayList<String>();
    /**
     * Optional second column of titles drawn inside the right edge, matched to latitudeTitles by
     * index; surplus entries are never drawn.
     */
    protected List<String> latitudeRightTitles;
    /**
     * Rebuilt by initAxisX only while longitudeTitlesPosition is null and there is data.
     */
    protected List<String> longitudeTitles = new ArrayList<String>();
    protected List<Integer> longitudeTitlesPosition;

    private int axisXColor = 0xFF888888;
    private int axisYColor = 0xFF888888;
    private int borderColor = 0xFF888888;
    private int latitudeColor = 0xFFCCCCCC;
    private int longitudeColor = 0xFFCCCCCC;
    private int crossLinesColor = 0xFF00AAFF;
    private int latitudeFontColor = 0xFF000000;
    private int longitudeFontColor = 0xFF000000;
    private int crossLinesFontColor = 0xFF00AAFF;
    /**
     * Sizes in pixels, as passed to Paint.setTextSize; the cross-line titles also use the latitude
     * size.
     */
    private float latitudeFontSize = 18;
    private float longitudeFontSize = 18;
    private float axisWidth = 1;
    private float borderWidth = 1;
    private float latitudeWidth = 1;
    private float longitudeWidth = 1;
    protected float lineWidth = 1;
    /**
     * Both count gaps between lines, so 4 yields five latitude titles and 3 yields four longitude
     * titles.
     */
    private int latitudeNum = 4;
    private int longitudeNum = 3;
    /**
     * Only AXIS_X_POSITION_TOP and AXIS_Y_POSITION_RIGHT are tested, so these defaults put the X
     * titles at the bottom and the Y titles on the left.
     */
    private int axisXPosition = 1;
    private int axisYPosition = 4;
    /**
     * Space reserved outside the data area for titles, in pixels. The Y width is not reserved when
     * the latitude titles are drawn inside.
     */
    private float axisXTitleQuadrantHeight = 30;
    private float axisYTitleQuadrantWidth = 100;
    /**
     * Narrows the data area from the right without moving its left edge.
     */
    private float contentMarginRight;
    private boolean displayLatitude = true;
    private boolean displayLongitude = true;
    private boolean displayLatitudeTitle = true;
    private boolean displayLongitudeTitle = true;
    private boolean displayLatitudeInside;
    private boolean displayBorder = true;
    private boolean displayCrossXTitle = true;
    private boolean displayCrossYTitle = true;
    private boolean displayCrossXOnTouch = true;
    private boolean displayCrossYOnTouch = true;
    private boolean dashLatitude = true;
    private boolean dashLongitude = true;
    /**
     * Shared by the latitude titles and the cross-line value: 12.3456 shows as "12.35".
     */
    private DecimalFormat axisYDecimalFormat = new DecimalFormat("0.00");
    private String axisXDateSourceFormat;
    private String axisXDateTargetFormat;
    private String crossDateFormatFrom;
    private String crossDateFormatTo;
    /**
     * When set, turns the integer date into text before formatDate converts between patterns.
     */
    private DecimalFormat dateFormat;

    /**
     * The window covers indexes displayFrom up to displayFrom + displayNumber - 1, cut at the end
     * of the data by getDisplayEnd.
     */
    private int displayFrom;
    private int displayNumber = 50;
    /**
     * The smallest window that zoomDisplay produces.
     */
    private int minDisplayNumber = 10;
    private int zoomBaseLine;
    /**
     * When false, a second finger never starts a pinch, while the cross line and slides still
     * work.
     */
    private boolean zoom = true;
    private OnDisplayCursorListener onDisplayCursorListener;
    private OnTouchChartListener onTouchChartListener;

    /**
     * The default gesture handlers act on the chart itself. Replacing one changes what the gesture
     * does, and null disables it, because onTouchEvent checks for null before choosing that
     * gesture.
     */
    private OnSlipGestureListener onSlipGestureListener = new OnSlipGestureListener() {
        @Override
        public void onSlip(GridChart chart, int steps) {
            chart.moveDisplay(steps);
        }
    };
    private OnZoomGestureListener onZoomGestureListener = new OnZoomGestureListener() {
        @Override
        public void onZoom(GridChart chart, float scale) {
            chart.zoomDisplay(scale);
        }
    };
    /**
     * Any action other than DOWN or MOVE hides the cross line.
     */
    private OnTouchGestureListener onTouchGestureListener = new OnTouchGestureListener() {
        @Override
        public void onTouch(GridChart chart, int action, PointF point) {
            if (action == MotionEvent.ACTION_DOWN) {
                chart.touchDown(point);
            } else if (action == MotionEvent.ACTION_MOVE) {
                chart.touchMoved(point);
            } else {
                chart.touchUp(point);
            }
        }
    };

    /** Where the cross line stands, null when it is hidden. */
    protected PointF touchPoint;
    /**
     * How the current touch is read. It is NONE after each ACTION_DOWN, and the first qualifying
     * move or a second finger sets it.
     */
    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_CROSS = 1;
    private static final int GESTURE_SLIP = 2;
    private static final int GESTURE_ZOOM = 3;
    private int gesture = GESTURE_NONE;
    /**
     * lastX is the x up to which the slide has consumed whole slots; lastDistance is the finger
     * spread at the last applied pinch step.
     */
    private float lastX;
    private float lastDistance;

    public GridChart(Context context) {
        super(context);
    }

    public GridChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // ---- data that subclasses give

    /** Number of entries in the data. */
    protected abstract int getDataSize();

    /** Date of the entry at index, shown in titles. */
    protected abstract int getDataDate(int index);

    /** Sets maxValue and minValue from the entries in the window; called only with data. */
    protected abstract void calcDataValueRange();

    /** Draws the entries of the window inside the data quadrant. */
    protected abstract void drawData(Canvas canvas);

    // ---- window

    @Override
    public int getDisplayFrom() {
        return displayFrom;
    }

    public void setDisplayFrom(int displayFrom) {
        this.displayFrom = displayFrom;
        // Clamped at once, so getDisplayFrom then returns the adjusted value; with no data yet
        // nothing is clamped.
        clampDisplay();
    }

    @Override
    public int getDisplayNumber() {
        return displayNumber;
    }

    public void setDisplayNumber(int displayNumber) {
        this.displayNumber = displayNumber;
        // Only displayFrom is adjusted, and the number itself is not bounded here. A number above
        // the data size therefore pins from at 0.
        clampDisplay();
    }

    /** One past the last entry shown. */
    public int getDisplayEnd() {
        // Example: from 90, number 50 and 120 entries give 120, so only 30 entries are shown.
        return Math.min(displayFrom + displayNumber, getDataSize());
    }

    /** Index of the last entry shown, -1 without data. */
    public int getEndIndex() {
        return getDisplayEnd() - 1;
    }

    public void setMinDisplayNumber(int minDisplayNumber) {
        this.minDisplayNumber = minDisplayNumber;
    }

    /** 0 keeps the last entry in place when a pinch resizes the window, any other the first. */
    public void setZoomBaseLine(int zoomBaseLine) {
        this.zoomBaseLine = zoomBaseLine;
    }

    public void setZoom(boolean zoom) {
        this.zoom = zoom;
    }

    /** Keeps the window inside the data once there is data: from lies in [0, size - number]. */
    protected void clampDisplay() {
        int size = getDataSize();
        if (size > 0) {
            // Example: 120 entries, number 50 and from 100 give min(100, 70) = 70, and from -5
            // gives 0. When number exceeds size the upper bound is negative, so from becomes 0.
            displayFrom = Math.max(0, Math.min(displayFrom, size - displayNumber));
        }
    }

    /** Moves the window by steps entries (negative: toward older data) and reports it. */
    public void moveDisplay(int steps) {
        // Compared afterwards so that a move stopped by the clamp at either end neither reports
        // nor redraws.
        int from = displayFrom;
        setDisplayFrom(displayFrom + steps);
        if (from != displayFrom) {
            notifyCursorChanged();
        }
    }

    /** Shows number / scale entries, not fewer than the minimum nor more than the data, and reports it. */
    public void zoomDisplay(float scale) {
        int size = getDataSize();
        // Example: 50 shown and scale 1.25 give round(40) = 40, and scale 0.8 gives round(62.5) =
        // 63.
        int number = Math.round(displayNumber / scale);
        // The result is at least minDisplayNumber and at most the data size, but never below the
        // minimum even with less data. With 30 entries and a minimum of 10, a request for 40
        // becomes 30.
        number = Math.max(minDisplayNumber, Math.min(number, Math.max(size, minDisplayNumber)));
        if (number == displayNumber) {
            return;
        }
        // Read before displayNumber changes, because getDisplayEnd depends on it.
        int end = getDisplayEnd();
        displayNumber = number;
        // Anchored at the end, an end of 120 and a new number of 40 give from 80, so the last
        // entry stays in place. With the other anchor, from stays and the end moves.
        displayFrom = zoomBaseLine == 0 ? end - number : displayFrom;
        clampDisplay();
        notifyCursorChanged();
    }

    private void notifyCursorChanged() {
        if (onDisplayCursorListener != null) {
            onDisplayCursorListener.onCursorChanged(this, displayFrom, displayNumber);
        }
        // postInvalidate only schedules the redraw and may be called off the UI thread.
        postInvalidate();
    }

    // ---- geometry

    public Quadrant getDataQuadrant() {
        // Recomputed on each call so that the returned geometry matches the current view size and
        // settings.
        layoutQuadrant();
        return dataQuadrant;
    }

    private void layoutQuadrant() {
        // With the titles inside, no column is reserved on either side.
        float titleWidth = displayLatitudeInside ? 0 : axisYTitleQuadrantWidth;
        boolean right = axisYPosition == AXIS_Y_POSITION_RIGHT;
        // Right-hand titles take their column at the right, so the data starts just after the
        // border; otherwise it starts after the title column. Example: view width 500, title width
        // 100, border 1 and no margin give startX 101 and width 398.
        dataQuadrant.startX = (right ? 0 : titleWidth) + borderWidth;
        dataQuadrant.width = Math.max(0, getWidth() - titleWidth - contentMarginRight - 2 * borderWidth);
        dataQuadrant.startY = (axisXPosition == AXIS_X_POSITION_TOP ? axisXTitleQuadrantHeight : 0) + borderWidth;
        // The X title height is subtracted whether those titles stand above or below. Math.max
        // keeps both sizes at 0 before the view has been laid out.
        dataQuadrant.height = Math.max(0, getHeight() - axisXTitleQuadrantHeight - 2 * borderWidth);
    }

    /** Width of one entry's slot. */
    protected float getStickWidth() {
        // Divides by displayNumber, not by the entries actually shown, so a short last window
        // leaves empty slots at the right. Example: 398 px over 50 gives 7.96 px per slot.
        return displayNumber <= 0 ? 0 : dataQuadrant.getPaddingWidth() / displayNumber;
    }

    /** Left edge of the slot of the entry at index. */
    protected float getSlotLeft(int index) {
        // Measured from displayFrom, so an entry before the window gets a negative offset.
        return dataQuadrant.getPaddingStartX() + (index - displayFrom) * getStickWidth();
    }

    /** Y of a value in the data quadrant. */
    protected float valueToY(double value) {
        double range = maxValue - minValue;
        // A flat range puts every value on the middle line instead of dividing by zero. Example:
        // min 10, max 20 and value 15 give ratio 0.5, half-way up the padded height.
        double ratio = range == 0 ? 0.5 : (value - minValue) / range;
        return (float) (dataQuadrant.getPaddingEndY() - ratio * dataQuadrant.getPaddingHeight());
    }

    /** Index of the entry under x, or -1 when x is outside the data or there is none. */
    public int calcSelectedIndex(float x, float y) {
        // Lays out first, because this can run from touch handling with a size that has changed
        // since the last draw.
        layoutQuadrant();
        float width = getStickWidth();
        if (getDataSize() == 0 || width <= 0 || x < dataQuadrant.getPaddingStartX()) {
            return -1;
        }
        // Example: padded start 101, slot 7.96, displayFrom 20 and x 141 give 20 + (int) 5.02 =
        // 25. y does not affect the result.
        int index = displayFrom + (int) ((x - dataQuadrant.getPaddingStartX()) / width);
        // Positions in the empty slots of a short window, or further right, give -1.
        return index < getDisplayEnd() ? index : -1;
    }

    /** Distance between the first two fingers of event, 0 with one finger. */
    public float calcDistance(MotionEvent event) {
        // A pinch needs two pointers. Returning 0 here also keeps the pinch code from starting or
        // stepping, since it requires a previous distance above 5 or above 0.
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    // ---- value range and titles

    /** Recomputes maxValue and minValue from the window; without data they stay. */
    protected void calcValueRange() {
        if (getDataSize() > 0) {
            calcDataValueRange();
        }
    }

    /** Latitude titles: latitudeNum + 1 values from minValue to maxValue. */
    protected void initAxisY() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i <= latitudeNum; i++) {
            // Example: min 10, max 20 and latitudeNum 4 give 10.00, 12.50, 15.00, 17.50 and 20.00.
            // Math.max(1, ...) lets a latitudeNum of 0 produce one title at minValue instead of
            // dividing by zero.
            titles.add(formatAxisYDegree(minValue + (maxValue - minValue) * i / Math.max(1, latitudeNum)));
        }
        latitudeTitles = titles;
    }

    /** Longitude titles: the dates at longitudeNum + 1 even places, unless titles were given. */
    protected void initAxisX() {
        // Titles that come with positions are kept, and without data there are no dates to read,
        // so the previous titles remain.
        if (longitudeTitlesPosition != null || getDataSize() == 0) {
            return;
        }
        List<String> titles = new ArrayList<String>();
        int end = getEndIndex();
        for (int i = 0; i <= longitudeNum; i++) {
            // Integer steps spread the indexes from displayFrom to the last shown entry: 20 to 69
            // with longitudeNum 3 gives 20, 36, 52 and 69.
            int index = displayFrom + (end - displayFrom) * i / Math.max(1, longitudeNum);
            titles.add(formatDate(getDataDate(index), axisXDateSourceFormat, axisXDateTargetFormat));
        }
        longitudeTitles = titles;
    }

    public String formatAxisYDegree(double value) {
        return getPriceFormat().format(value);
    }

    /** Format of the values in the titles. */
    public DecimalFormat getPriceFormat() {
        return axisYDecimalFormat;
    }

    /** The value at height y, as the cross line's title shows it. */
    public String getAxisYGraduate(float y) {
        layoutQuadrant();
        // Inverse of valueToY: the bottom of the padded area reads minValue and its top maxValue.
        // Math.max avoids dividing by a zero height, and a y inside the padding extrapolates past
        // the range.
        float ratio = (dataQuadrant.getPaddingEndY() - y) / Math.max(1, dataQuadrant.getPaddingHeight());
        return formatAxisYDegree(minValue + (maxValue - minValue) * ratio);
    }

    /** A second title for the cross line at (x, y), drawn on the right; null draws none. */
    public String getAxisYGraduate2(float x, float y) {
        // Gives no second title; a subclass overrides it to add a right-hand value.
        return null;
    }

    /** The date, through dateFormat when one is set, reformatted from one pattern to another when both are set. */
    protected String formatDate(int date, String from, String to) {
        // Text that the source pattern cannot parse is returned as it was rather than dropped.
        // Both patterns are applied with fresh SimpleDateFormat objects in the default locale.
        String text = dateFormat != null ? dateFormat.format(date) : String.valueOf(date);
        if (from != null && to != null) {
            try {
                return new SimpleDateFormat(to).format(new SimpleDateFormat(from).parse(text));
            } catch (ParseException e) {
                return text;
            }
        }
        return text;
    }

    // ---- touch

    public void touchDown(PointF point) {
        // A copy is kept, so the caller may reuse its PointF.
        touchPoint = new PointF(point.x, point.y);
        postInvalidate();
    }

    public void touchMoved(PointF point) {
        // A move is handled as a fresh press at the new point.
        touchDown(point);
    }

    public void touchUp(PointF point) {
        touchPoint = null;
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PointF point = new PointF(event.getX(), event.getY());
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // Each press starts undecided, and the cross line shows at once. The first move past
            // the timeout or the slop, or a second finger, decides whether the touch keeps the
            // cross line, slides or pinches.
            gesture = GESTURE_NONE;
            isLongPressed = false;
            lastX = event.getX();
            touchGesture(MotionEvent.ACTION_DOWN, point);
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            lastDistance = calcDistance(event);
            // A second finger starts a pinch only if zooming is on, a handler is set and the
            // fingers are more than 5 px apart; the cross line is then hidden. Otherwise the touch
            // keeps its earlier gesture.
            if (zoom && onZoomGestureListener != null && lastDistance > 5f) {
                gesture = GESTURE_ZOOM;
                touchGesture(MotionEvent.ACTION_UP, point);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (gesture == GESTURE_ZOOM && event.getPointerCount() > 1) {
                float distance = calcDistance(event);
                // The 5 px dead band keeps jitter from zooming. lastDistance advances only when a
                // step is applied, so a slow spread accumulates until it passes the band.
                if (lastDistance > 0 && Math.abs(distance - lastDistance) > 5f) {
                    onZoomGestureListener.onZoom(this, distance / lastDistance);
                    lastDistance = distance;
                }
                // A pinch consumes every move while two fingers are down. Once one finger lifts,
                // gesture stays ZOOM and the moves that follow go to the cross line below.
                break;
            }
            if (gesture == GESTURE_NONE) {
                // The press time is checked only when a move arrives, so the first move after the
                // timeout marks the touch long-pressed even if the finger barely moved.
                boolean held = event.getEventTime() - event.getDownTime() > ViewConfiguration.getLongPressTimeout();
                float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (held) {
                    isLongPressed = true;
                    gesture = GESTURE_CROSS;
                } else if (Math.abs(event.getX() - lastX) > slop) {
                    // Horizontal travel past the touch slop becomes a slide when a slide handler
                    // exists, and the cross line is hidden. Without a handler the touch stays a
                    // cross-line drag.
                    gesture = onSlipGestureListener != null ? GESTURE_SLIP : GESTURE_CROSS;
                    if (gesture == GESTURE_SLIP) {
                        touchGesture(MotionEvent.ACTION_UP, point);
                    }
                }
            }
            if (gesture == GESTURE_SLIP) {
                float width = getStickWidth();
                // Only whole slots count. With 8 px slots, a finger 20 px left of lastX gives 2
                // steps, and lastX moves 16 px, so the remaining 4 px count toward the next step.
                int steps = width <= 0 ? 0 : (int) ((lastX - event.getX()) / width);
                if (steps != 0) {
                    onSlipGestureListener.onSlip(this, steps);
                    lastX -= steps * width;
                }
            } else {
                touchGesture(MotionEvent.ACTION_MOVE, point);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // UP and CANCEL both hide the cross line and end the gesture.
            touchGesture(MotionEvent.ACTION_UP, point);
            gesture = GESTURE_NONE;
            break;
        default:
            break;
        }
        // Returning true for every event keeps the whole gesture in this chart.
        return true;
    }

    /** Shows, moves or hides the cross line and tells the touch listener. */
    private void touchGesture(int action, PointF point) {
        // Without a touch handler, neither the cross line nor the OnTouchChartListener is told
        // anything.
        if (onTouchGestureListener == null) {
            return;
        }
        onTouchGestureListener.onTouch(this, action, point);
        // Mirrors the cross line for a following chart; anything but DOWN or MOVE is passed on as
        // up.
        if (onTouchChartListener != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                onTouchChartListener.onTouchDown(point);
            } else if (action == MotionEvent.ACTION_MOVE) {
                onTouchChartListener.onTouchMoved(point);
            } else {
                onTouchChartListener.onTouchUp(point);
            }
        }
    }

    // ---- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The order matters: the window needs the data size, the range needs the window, and the
        // titles need both the range and the window.
        layoutQuadrant();
        clampDisplay();
        calcValueRange();
        initAxisY();
        initAxisX();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (displayBorder) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderWidth);
            // Inset by half the stroke so that the whole border lies inside the view.
            canvas.drawRect(borderWidth / 2, borderWidth / 2, getWidth() - borderWidth / 2,
                    getHeight() - borderWidth / 2, paint);
        }
        drawAxis(canvas);
        drawLatitudes(canvas);
        drawLongitudes(canvas);
        // Without data, the frame, grid and titles are still drawn, but drawData is not called.
        if (getDataSize() > 0) {
            drawData(canvas);
        }
        // Drawn last so that the cross line sits over the data.
        drawCrossLines(canvas);
    }

    private void drawAxis(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStrokeWidth(axisWidth);
        paint.setColor(axisXColor);
        // Each axis line runs along the data area's edge on the side where its titles stand.
        float y = axisXPosition == AXIS_X_POSITION_TOP ? dataQuadrant.startY : dataQuadrant.getQuadrantEndY();
        canvas.drawLine(dataQuadrant.startX, y, dataQuadrant.getQuadrantEndX(), y, paint);
        paint.setColor(axisYColor);
        float x = axisYPosition == AXIS_Y_POSITION_RIGHT ? dataQuadrant.getQuadrantEndX() : dataQuadrant.startX;
        canvas.drawLine(x, dataQuadrant.startY, x, dataQuadrant.getQuadrantEndY(), paint);
    }

    private void drawLatitudes(Canvas canvas) {
        int count = latitudeTitles == null ? 0 : latitudeTitles.size();
        Paint line = linePaint(latitudeColor, latitudeWidth, dashLatitude);
        Paint text = textPaint(latitudeFontColor, latitudeFontSize);
        boolean right = axisYPosition == AXIS_Y_POSITION_RIGHT;
        for (int i = 0; i < count; i++) {
            // Title i sits i/(count-1) of the padded height above the bottom, matching initAxisY's
            // order: minValue at the bottom, maxValue at the top. A single title goes to the
            // bottom.
            float y = dataQuadrant.getPaddingEndY() - dataQuadrant.getPaddingHeight() * i / Math.max(1, count - 1);
            if (displayLatitude) {
                canvas.drawLine(dataQuadrant.startX, y, dataQuadrant.getQuadrantEndX(), y, line);
            }
            if (!displayLatitudeTitle) {
                continue;
            }
            // The baseline stays at least one font size below the top, so the top title is not cut
            // off.
            float textY = Math.max(y, dataQuadrant.startY + latitudeFontSize);
            String title = latitudeTitles.get(i);
            if (displayLatitudeInside) {
                canvas.drawText(title, dataQuadrant.startX + 2, textY - 2, text);
            } else if (right) {
                canvas.drawText(title, dataQuadrant.getQuadrantEndX() + 2, textY, text);
            } else {
                // Left titles are right-aligned, ending 2 px before the data area.
                canvas.drawText(title, dataQuadrant.startX - text.measureText(title) - 2, textY, text);
            }
            if (latitudeRightTitles != null && i < latitudeRightTitles.size()) {
                String rightTitle = latitudeRightTitles.get(i);
                canvas.drawText(rightTitle, dataQuadrant.getQuadrantEndX() - text.measureText(rightTitle) - 2,
                        textY - 2, text);
            }
        }
    }

    private void drawLongitudes(Canvas canvas) {
        int count = longitudeTitles == null ? 0 : longitudeTitles.size();
        Paint line = linePaint(longitudeColor, longitudeWidth, dashLongitude);
        Paint text = textPaint(longitudeFontColor, longitudeFontSize);
        // Top titles sit 4 px above the data area, and bottom titles one font size plus 2 px below
        // it, in the reserved title height.
        float titleY = axisXPosition == AXIS_X_POSITION_TOP ? dataQuadrant.startY - 4
                : dataQuadrant.getQuadrantEndY() + longitudeFontSize + 2;
        for (int i = 0; i < count; i++) {
            float x;
            if (longitudeTitlesPosition != null && i < longitudeTitlesPosition.size()) {
                // A given position is an offset from displayFrom and lands on that slot's left
                // edge. Titles beyond the end of the position list fall back to even spacing.
                x = getSlotLeft(displayFrom + longitudeTitlesPosition.get(i));
            } else {
                // Evenly spaced from the padded left edge to the padded right edge.
                x = dataQuadrant.getPaddingStartX() + dataQuadrant.getPaddingWidth() * i / Math.max(1, count - 1);
            }
            if (displayLongitude) {
                canvas.drawLine(x, dataQuadrant.startY, x, dataQuadrant.getQuadrantEndY(), line);
            }
            if (displayLongitudeTitle) {
                String title = longitudeTitles.get(i);
                float width = text.measureText(title);
                // Centred on its line but held between the data area's edges; text wider than the
                // area starts at the left edge.
                float left = Math.max(dataQuadrant.startX, Math.min(x - width / 2, dataQuadrant.getQuadrantEndX() - width));
                canvas.drawText(title, left, titleY, text);
            }
        }
    }

    private void drawCrossLines(Canvas canvas) {
        if (touchPoint == null) {
            return;
        }
        int index = calcSelectedIndex(touchPoint.x, touchPoint.y);
        // Over an entry the vertical line snaps to the middle of its slot; elsewhere it follows
        // the finger.
        float x = index < 0 ? touchPoint.x : getSlotLeft(index) + getStickWidth() / 2;
        // Clamped to the data area, so the horizontal line and its value never leave it.
        float y = Math.max(dataQuadrant.startY, Math.min(touchPoint.y, dataQuadrant.getQuadrantEndY()));
        Paint line = linePaint(crossLinesColor, 1, false);
        Paint text = textPaint(crossLinesFontColor, latitudeFontSize);
        if (displayCrossXOnTouch) {
            canvas.drawLine(x, dataQuadrant.startY, x, dataQuadrant.getQuadrantEndY(), line);
            // The date title needs an entry under the finger, and it is drawn below the data area,
            // centred on the line.
            if (displayCrossXTitle && index >= 0) {
                String title = formatDate(getDataDate(index), crossDateFormatFrom, crossDateFormatTo);
                canvas.drawText(title, x - text.measureText(title) / 2, dataQuadrant.getQuadrantEndY() + latitudeFontSize, text);
            }
        }
        if (displayCrossYOnTouch) {
            canvas.drawLine(dataQuadrant.startX, y, dataQuadrant.getQuadrantEndX(), y, line);
            if (displayCrossYTitle) {
                // The value is drawn just above the line at the left, and the optional second
                // value at the right.
                canvas.drawText(getAxisYGraduate(y), dataQuadrant.startX + 2, y - 2, text);
                String second = getAxisYGraduate2(touchPoint.x, y);
                if (second != null) {
                    canvas.drawText(second, dataQuadrant.getQuadrantEndX() - text.measureText(second) - 2, y - 2, text);
                }
            }
        }
    }

    private Paint linePaint(int color, float width, boolean dash) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        // Only grid lines can be dashed; the cross line always passes false.
        if (dash) {
            paint.setPathEffect(getDashEffect());
        }
        return paint;
    }

    private Paint textPaint(int color, float size) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        return paint;
    }

    /** The dash of dashed grid lines. */
    public PathEffect getDashEffect() {
        // A new effect on each call: 6 px dashes with 4 px gaps.
        return new DashPathEffect(new float[] { 6, 4 }, 0);
    }

    // ---- titles

    public void setLongitudeTitles(List<String> longitudeTitles) {
        // Kept through drawing only while longitudeTitlesPosition is set or there is no data,
        // because initAxisX otherwise rebuilds the titles.
        this.longitudeTitles = longitudeTitles;
    }

    public List<Integer> getLongitudeTitlesPosition() {
        return longitudeTitlesPosition;
    }

    /** Bar offsets from displayFrom where the longitude titles stand; null spreads them evenly. */
    public void setLongitudeTitlesPosition(List<Integer> longitudeTitlesPosition) {
        this.longitudeTitlesPosition = longitudeTitlesPosition;
    }

    public void setLatitudeTitles(List<String> latitudeTitles) {
        // Overwritten by initAxisY at the next draw.
        this.latitudeTitles = latitudeTitles;
    }

    public void setAxisYDecimalFormat(String pattern) {
        // A DecimalFormat is built from the pattern right away, so an invalid pattern throws
        // IllegalArgumentException here.
        this.axisYDecimalFormat = new DecimalFormat(pattern);
    }

    public void setAxisXDateSourceFormat(String axisXDateSourceFormat) {
        // Applied only when the target format is set as well; see formatDate.
        this.axisXDateSourceFormat = axisXDateSourceFormat;
    }

    public void setAxisXDateTargetFormat(String axisXDateTargetFormat) {
        this.axisXDateTargetFormat = axisXDateTargetFormat;
    }

    public void setCrossDateFormatFrom(String crossDateFormatFrom) {
        this.crossDateFormatFrom = crossDateFormatFrom;
    }

    public void setCrossDateFormatTo(String crossDateFormatTo) {
        this.crossDateFormatTo = crossDateFormatTo;
    }

    public void setDateFormat(DecimalFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    // ---- listeners

    public void setOnDisplayCursorListener(OnDisplayCursorListener onDisplayCursorListener) {
        this.onDisplayCursorListener = onDisplayCursorListener;
    }

    public void setOnTouchChartListener(OnTouchChartListener onTouchChartListener) {
        this.onTouchChartListener = onTouchChartListener;
    }

    public void setOnSlipGestureListener(OnSlipGestureListener onSlipGestureListener) {
        // Null turns sliding off, and a horizontal drag then stays a cross-line drag.
        this.onSlipGestureListener = onSlipGestureListener;
    }

    public void setOnZoomGestureListener(OnZoomGestureListener onZoomGestureListener) {
        // Null turns pinching off, and a second finger is then ignored.
        this.onZoomGestureListener = onZoomGestureListener;
    }

    public void setOnTouchGestureListener(OnTouchGestureListener onTouchGestureListener) {
        // Null also silences the OnTouchChartListener, because both are notified from
        // touchGesture.
        this.onTouchGestureListener = onTouchGestureListener;
    }

    // ---- range

    public void setMaxValue(double maxValue) {
        // Replaced at the next draw whenever there is data.
        this.maxValue = maxValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    // ---- style

    public void setAxisXColor(int axisXColor) {
        this.axisXColor = axisXColor;
    }

    public void setAxisYColor(int axisYColor) {
        this.axisYColor = axisYColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setLatitudeColor(int latitudeColor) {
        this.latitudeColor = latitudeColor;
    }

    public int getLongitudeColor() {
        return longitudeColor;
    }

    public void setLongitudeColor(int longitudeColor) {
        this.longitudeColor = longitudeColor;
    }

    public void setCrossLinesColor(int crossLinesColor) {
        this.crossLinesColor = crossLinesColor;
    }

    public void setLatitudeFontColor(int latitudeFontColor) {
        this.latitudeFontColor = latitudeFontColor;
    }

    public void setLongitudeFontColor(int longitudeFontColor) {
        this.longitudeFontColor = longitudeFontColor;
    }

    public void setCrossLinesFontColor(int crossLinesFontColor) {
        this.crossLinesFontColor = crossLinesFontColor;
    }

    public void setLatitudeFontSize(float latitudeFontSize) {
        this.latitudeFontSize = latitudeFontSize;
    }

    public void setLongitudeFontSize(float longitudeFontSize) {
        this.longitudeFontSize = longitudeFontSize;
    }

    public void setAxisWidth(float axisWidth) {
        this.axisWidth = axisWidth;
    }

    public void setBorderWidth(float borderWidth) {
        // The border width also offsets and shrinks the data area on every side.
        this.borderWidth = borderWidth;
    }

    public void setLatitudeWidth(float latitudeWidth) {
        this.latitudeWidth = latitudeWidth;
    }

    public void setLongitudeWidth(float longitudeWidth) {
        this.longitudeWidth = longitudeWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setLatitudeNum(int latitudeNum) {
        // A count of gaps, so there is one more title than this number.
        this.latitudeNum = latitudeNum;
    }

    public int getLongitudeNum() {
        return longitudeNum;
    }

    public void setLongitudeNum(int longitudeNum) {
        this.longitudeNum = longitudeNum;
    }

    public void setAxisXPosition(int axisXPosition) {
        this.axisXPosition = axisXPosition;
    }

    public void setAxisYPosition(int axisYPosition) {
        this.axisYPosition = axisYPosition;
    }

    public void setAxisXTitleQuadrantHeight(float axisXTitleQuadrantHeight) {
        // Subtracted from the data area's height wherever the X titles stand.
        this.axisXTitleQuadrantHeight = axisXTitleQuadrantHeight;
    }

    public void setAxisYTitleQuadrantWidth(float axisYTitleQuadrantWidth) {
        this.axisYTitleQuadrantWidth = axisYTitleQuadrantWidth;
    }

    public void setContentMarginRight(float contentMarginRight) {
        this.contentMarginRight = contentMarginRight;
    }

    public void setDataQuadrantPaddingTop(float padding) {
        // Padding shrinks only the area where entries are placed and values scaled. The frame, the
        // axes and the full width of the latitude lines stay as they are.
        dataQuadrant.paddingTop = padding;
    }

    public void setDataQuadrantPaddingBottom(float padding) {
        dataQuadrant.paddingBottom = padding;
    }

    public void setDataQuadrantPaddingLeft(float padding) {
        dataQuadrant.paddingLeft = padding;
    }

    public void setDataQuadrantPaddingRight(float padding) {
        dataQuadrant.paddingRight = padding;
    }

    public void setDisplayLatitude(boolean displayLatitude) {
        this.displayLatitude = displayLatitude;
    }

    public void setDisplayLongitude(boolean displayLongitude) {
        this.displayLongitude = displayLongitude;
    }

    public void setDisplayLatitudeTitle(boolean displayLatitudeTitle) {
        this.displayLatitudeTitle = displayLatitudeTitle;
    }

    public void setDisplayLongitudeTitle(boolean displayLongitudeTitle) {
        this.displayLongitudeTitle = displayLongitudeTitle;
    }

    public void setDisplayLatitudeInside(boolean displayLatitudeInside) {
        this.displayLatitudeInside = displayLatitudeInside;
    }

    public void setDisplayBorder(boolean displayBorder) {
        this.displayBorder = displayBorder;
    }

    public void setDisplayCrossXTitle(boolean displayCrossXTitle) {
        this.displayCrossXTitle = displayCrossXTitle;
    }

    public void setDisplayCrossYTitle(boolean displayCrossYTitle) {
        this.displayCrossYTitle = displayCrossYTitle;
    }

    public void setDisplayCrossXOnTouch(boolean displayCrossXOnTouch) {
        this.displayCrossXOnTouch = displayCrossXOnTouch;
    }

    public void setDisplayCrossYOnTouch(boolean displayCrossYOnTouch) {
        this.displayCrossYOnTouch = displayCrossYOnTouch;
    }

    public void setDashLatitude(boolean dashLatitude) {
        this.dashLatitude = dashLatitude;
    }

    public void setDashLongitude(boolean dashLongitude) {
        this.dashLongitude = dashLongitude;
    }
}
