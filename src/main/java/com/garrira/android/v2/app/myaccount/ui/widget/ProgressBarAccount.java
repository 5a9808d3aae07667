/*
 * Draws an open circular arc in a fixed color, used as a pull progress ring whose sweep grows with
 * a scroll offset. Callers pass bounds and the offset through updateProgress, which stores them
 * and requests a redraw. onDraw draws nothing until bounds have been supplied.
 */
package com.garrira.android.v2.app.myaccount.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garrira.android.component.R;

public class ProgressBarAccount extends View {

    private int strokeWidth = 5;
    private int contentHeight;
    int progress;
    private Paint paint = new Paint();
    private RectF arcBounds;
    private int sweepAngle;
    /**
     * -90 degrees starts the arc at the top, since Canvas angles begin at three o'clock and run
     * clockwise.
     */
    private int startAngle = -90;
    private int progressColor;

    public ProgressBarAccount(Context context) {
        super(context);
        loadDimens(context);
    }

    public ProgressBarAccount(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDimens(context);
    }

    public ProgressBarAccount(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadDimens(context);
    }

    private void loadDimens(Context context) {
        progressColor = Color.parseColor("#ffdd53");
        // Uses the same dimension the pull head uses to inset the bounds it passes in, so the
        // stroke fits inside them.
        strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.pull_heading_progress_width);
        contentHeight = context.getResources().getDimensionPixelSize(R.dimen.pull_heading_content_height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        if (arcBounds != null) {
            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
        }

    }

    public void updateProgress(RectF rect, int scroolY, int progress) {
        this.progress = progress;
        if (progress > this.progress) {
            startAngle = sweepAngle;
        } else {
            startAngle = -90;
        }
        arcBounds = rect;
        // The division is integer and runs first. With contentHeight 120, 360 / 120 = 3, so an
        // offset of -50 gives a sweep of 150 degrees. The sign is dropped and the result is capped
        // at a full circle.
        sweepAngle = (360 / contentHeight) * Math.abs(progress);
        if (sweepAngle >= 360) {
            sweepAngle = 360;
        }
        invalidate();
    }

}
