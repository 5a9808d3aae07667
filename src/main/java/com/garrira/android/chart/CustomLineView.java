/*
 * Draws a line chart from values set through chained setters, redrawn by startDraw or setSelect.
 * Each draw scales values against one shared maximum and spreads points evenly across the width
 * after a left margin for the y labels. The x-position function is shared with touch handling, so
 * a tap maps to the same point that is drawn. progress limits how much of each series is drawn,
 * and select marks one index with a vertical line.
 */
package com.garrira.android.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Line chart of several series over shared x labels. Style 2 draws a solid line, any other style a
 * dashed one. A touch selects the nearest x label and tells the PointSelectListener; startDraw
 * draws the lines, revealed from left to right when animation is enabled.
 */
public class CustomLineView extends View {

    public interface PointSelectListener {
        void onPointSelected(int index);
    }

    private List<List<Float>> series = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();
    private List<Integer> styles = new ArrayList<>();
    private List<String> xLabels = new ArrayList<>();
    private List<Integer> yLabels = new ArrayList<>();
    private String unit = "";
    private String primaryText = "";
    private String secondaryText = "";
    private int primaryColor = 0xFF333333;
    private int secondaryColor = 0xFF999999;
    /**
     * Index of the marked point. It starts at 0, and a value outside 0 to count minus 1 draws no
     * marker.
     */
    private int select;
    private boolean animationEnabled;
    private long animationDuration;
    /**
     * Fraction of each series to draw, from 0 to 1. It stays at 1 unless an animation runs, so a
     * plain invalidate draws full lines.
     */
    private float progress = 1f;
    private PointSelectListener listener;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomLineView(Context context) {
        this(context, null);
    }

    public CustomLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        // Text size of 12 dp. The chart's top, bottom and left margins are all multiples of it.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    /**
     * Series, colors and styles are matched by index. Null lists become empty ones, and non-null
     * lists are kept as given, not copied.
     */
    public CustomLineView setData(List<List<Float>> series, List<Integer> colors, List<Integer> styles) {
        this.series = series == null ? new ArrayList<List<Float>>() : series;
        this.colors = colors == null ? new ArrayList<Integer>() : colors;
        this.styles = styles == null ? new ArrayList<Integer>() : styles;
        return this;
    }

    public CustomLineView setOnPointSelectListener(PointSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public CustomLineView setAnimationDuration(long duration) {
        this.animationDuration = duration;
        return this;
    }

    public CustomLineView setAnimationEnabled(boolean enabled) {
        this.animationEnabled = enabled;
        return this;
    }

    public CustomLineView setPrimaryText(String text, int size, int color) {
        this.primaryText = text;
        this.primaryColor = color;
        return this;
    }

    public CustomLineView setSecondaryText(String text, int size, int color) {
        this.secondaryText = text;
        this.secondaryColor = color;
        return this;
    }

    public CustomLineView setXLabels(List<String> labels) {
        this.xLabels = labels == null ? new ArrayList<String>() : labels;
        return this;
    }

    public CustomLineView setYLabels(List<Integer> labels) {
        this.yLabels = labels == null ? new ArrayList<Integer>() : labels;
        return this;
    }

    public CustomLineView setUnit(String unit) {
        this.unit = unit == null ? "" : unit;
        return this;
    }

    /**
     * Redraws but does not call the listener; only a touch does that.
     */
    public CustomLineView setSelect(int select) {
        this.select = select;
        invalidate();
        return this;
    }

    public int getSelect() {
        return select;
    }

    public void startDraw() {
        // Each call starts a new animator from 0, so the lines grow again from the left. With
        // animation off or a duration of zero or less, full lines appear at once.
        if (animationEnabled && animationDuration > 0) {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(animationDuration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            progress = 1f;
            invalidate();
        }
    }

    /**
     * The slot count is the longest of the x labels and every series. For example, 5 labels and a
     * 7-value series give 7 evenly spaced slots.
     */
    private int pointCount() {
        int count = xLabels.size();
        for (List<Float> line : series) {
            count = Math.max(count, line == null ? 0 : line.size());
        }
        return count;
    }

    /**
     * Largest of the y labels and all values, with nulls counted as 0. An empty or all-zero chart
     * returns 1, so scaling never divides by zero.
     */
    private float maxValue() {
        float max = 0f;
        for (Integer y : yLabels) {
            max = Math.max(max, y == null ? 0f : y);
        }
        for (List<Float> line : series) {
            if (line == null) continue;
            for (Float v : line) {
                max = Math.max(max, v == null ? 0f : v);
            }
        }
        return max <= 0f ? 1f : max;
    }

    private float xAt(int index, int count) {
        // The left margin is three text heights wide, and points spread evenly over the rest. With
        // left 36, width 300 and 4 points, index 2 sits at 36 + 300 × 2 / 3 = 236. A single point
        // sits at the left edge.
        float left = getPaddingLeft() + textPaint.getTextSize() * 3;
        float width = getWidth() - getPaddingRight() - left;
        return count <= 1 ? left : left + width * index / (count - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once there are points, every touch event is consumed. The selection changes only on
        // ACTION_UP, so a drag selects the index under the finger when it lifts.
        int count = pointCount();
        if (count == 0) {
            return super.onTouchEvent(event);
        }
        int nearest = 0;
        for (int i = 1; i < count; i++) {
            // Strict less-than keeps the lower index when a touch falls exactly midway between two
            // points.
            if (Math.abs(xAt(i, count) - event.getX()) < Math.abs(xAt(nearest, count) - event.getX())) {
                nearest = i;
            }
        }
        // Lifting on the index that is already selected does nothing, so the listener fires only
        // on a change.
        if (event.getAction() == MotionEvent.ACTION_UP && nearest != select) {
            setSelect(nearest);
            if (listener != null) {
                listener.onPointSelected(nearest);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pointCount();
        float textSize = textPaint.getTextSize();
        // The plot runs from two text heights below the top padding to one and a half above the
        // bottom padding. This leaves room for the header text above and the x labels below.
        float top = getPaddingTop() + textSize * 2;
        float bottom = getHeight() - getPaddingBottom() - textSize * 1.5f;
        float max = maxValue();
        textPaint.setColor(primaryColor);
        canvas.drawText(primaryText + " " + unit, getPaddingLeft(), getPaddingTop() + textSize, textPaint);
        textPaint.setColor(secondaryColor);
        canvas.drawText(secondaryText, getWidth() / 2f, getPaddingTop() + textSize, textPaint);
        for (Integer y : yLabels) {
            // Linear scale with 0 at the bottom and max at the top. With top 24, bottom 200 and
            // max 50, the label 25 is drawn at 200 − 176 × 25 / 50 = 112.
            float py = bottom - (bottom - top) * (y == null ? 0f : y) / max;
            canvas.drawText(String.valueOf(y), getPaddingLeft(), py, textPaint);
        }
        for (int i = 0; i < xLabels.size(); i++) {
            canvas.drawText(String.valueOf(xLabels.get(i)), xAt(i, count), getHeight() - getPaddingBottom(), textPaint);
        }
        if (count > 0 && select >= 0 && select < count) {
            // linePaint is shared with the series lines, so the dash effect and width left by the
            // previous draw are reset first.
            linePaint.setPathEffect(null);
            linePaint.setStrokeWidth(1);
            linePaint.setColor(secondaryColor);
            canvas.drawLine(xAt(select, count), top, xAt(select, count), bottom, linePaint);
        }
        for (int s = 0; s < series.size(); s++) {
            List<Float> line = series.get(s);
            if (line == null || line.isEmpty()) continue;
            // A missing style entry falls back to a dashed line, and a missing color entry to the
            // primary color.
            boolean solid = s < styles.size() && styles.get(s) == 2;
            linePaint.setColor(s < colors.size() ? colors.get(s) : primaryColor);
            linePaint.setStrokeWidth(solid ? 4 : 2);
            // Dashed lines use 10 px dashes with 6 px gaps.
            linePaint.setPathEffect(solid ? null : new DashPathEffect(new float[]{10, 6}, 0));
            Path path = new Path();
            // At least one point is drawn. With 10 values and progress 0.35, Math.round(3.5) gives
            // 4 points.
            int shown = Math.max(1, Math.round(line.size() * progress));
            for (int i = 0; i < shown; i++) {
                // Null values plot as 0, on the bottom edge.
                float v = line.get(i) == null ? 0f : line.get(i);
                float px = xAt(i, count);
                float py = bottom - (bottom - top) * v / max;
                if (i == 0) path.moveTo(px, py); else path.lineTo(px, py);
            }
            canvas.drawPath(path, linePaint);
        }
    }
}
