/*
 * Dims the whole view with semi-transparent black and leaves a clear rectangle centred in it,
 * outlined in white. The rectangle size comes from the clip_width and clip_height attributes,
 * defaulting to a 240dp square, or from setRectSize. Each onDraw call recomputes the rectangle's
 * position from the current view size and stores it in clipLeft and clipTop.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.garrira.android.component.R;

/**
 * 照相框
 */
public class ClipView extends View
{

    /**
     * 照相框的长
     */
    private int clipWidth;
    /**
     * 照相框的高
     */
    private int clipHeight;

    /**
     * Shared by every draw call, so the colour and stroke are set again before each group of
     * shapes.
     */
    private Paint paint = new Paint();

    /**
     * Offset of the clear rectangle from the view's left edge; onDraw rewrites it on every draw.
     */
    private int clipLeft;

    private int clipTop;

    public ClipView(Context context)
    {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ClipView);
        // Fallback size for both dimensions, 240dp converted to pixels with the current display
        // density.
        int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics());
        clipWidth = typedArray.getDimensionPixelSize(R.styleable.ClipView_clip_width,defaultSize);
        clipHeight = typedArray.getDimensionPixelSize(R.styleable.ClipView_clip_height,defaultSize);
        typedArray.recycle();
    }

    /**
     * Takes pixel sizes; postInvalidate schedules a redraw and may be called off the UI thread.
     */
    public void setRectSize(int width, int height)
    {
        clipWidth = width;
        clipHeight = height;
        postInvalidate();
    }

    public Point getRectSize()
    {
        // A new Point on each call, with x as width and y as height.
        return new Point(clipWidth, clipHeight);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // Centres the rectangle: a 1080x1920 view with a 720x720 clip gives clipLeft 180 and
        // clipTop 600.
        clipLeft = (getWidth() - clipWidth) / 2;
        clipTop = (getHeight() - clipHeight) / 2;

        // 上边框
        paint.setColor(0x88000000);
        // The four mask bands tile everything outside the clear area; with the example above they
        // are rows 0-600 and 1320-1920 at full width, plus columns 0-180 and 900-1080 between
        // them.
        canvas.drawRect(0, 0, width, clipTop, paint);
        // 下边框
        canvas.drawRect(0, clipTop + clipHeight, width, height, paint);
        // 左边框
        canvas.drawRect(0, clipTop, clipLeft, clipTop + clipHeight, paint);
        // 右边框
        canvas.drawRect(clipWidth + clipLeft, clipTop, width, clipTop
                + clipHeight, paint);

        // 照相框的边
        paint.setColor(Color.WHITE);
        // Stroke width affects only the outline lines; the mask rectangles use the paint's default
        // fill style.
        paint.setStrokeWidth(2);
        // 上边
        canvas.drawLine(clipLeft, clipTop, width - clipLeft, clipTop, paint);
        // 下边
        canvas.drawLine(clipLeft, clipTop + clipHeight, width - clipLeft, clipTop + clipHeight, paint);
        // 左边
        canvas.drawLine(clipLeft, clipTop, clipLeft, clipTop + clipHeight,paint);
        // 右边
        canvas.drawLine(width - clipLeft, clipTop, width - clipLeft, clipTop
                + clipHeight, paint);
    }
}
