/*
 * setProgress clamps the value and asks for a redraw; onDraw then draws the full track and, over
 * it, an arc covering the sold share.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A product's sold percentage as a ring: a grey track with an orange arc from the top, clockwise.
 */
public class RoundProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public RoundProgressView(Context context) {
        this(context, null);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 2dp stroke is turned into pixels: at density 3 it is 6 px.
        float stroke = 2 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0xFFE5EAEE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(0xFFFC7946);
    }

    /** Percent sold, 0 to 100; values outside are clamped. */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Pulling the bounds in by half the stroke keeps the ring inside the view: a 6 px stroke
        // gives a 3 px inset.
        float inset = trackPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, trackPaint);
        // Starting at -90 degrees puts the arc's start at the top; the sweep is 360 * progress /
        // 100, so 25 percent gives 90 degrees, ending at the right side.
        canvas.drawArc(bounds, -90, 360 * progress / 100, false, arcPaint);
    }
}
