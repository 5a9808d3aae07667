/*
 * Draws a solid background over its bounds, with an optional horizontal line along the top edge
 * and another along the bottom edge. Each line has its own width and color, and a width of zero or
 * less leaves that line out.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DividerDrawable extends Drawable{
    /**
     * One Paint is shared by all three drawing steps, so draw() sets the color and stroke width
     * before each shape instead of relying on earlier values.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float topLineWidth;
    private float bottomLineWidth;
    private int backgroundColor;
    private int topLineColor;
    private int bottomLineColor;

    public DividerDrawable(float topLineWidth, float bottomLineWidth, int backgroundColor, int topLineColor, int bottomLineColor){
        paint.setStyle(Paint.Style.FILL);
        this.topLineWidth = topLineWidth;
        this.bottomLineWidth = bottomLineWidth;
        this.backgroundColor = backgroundColor;
        this.topLineColor = topLineColor;
        this.bottomLineColor = bottomLineColor;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // Empty bounds draw nothing, not even the background.
        if (bounds.isEmpty()) {
            return;
        }

        paint.setColor(backgroundColor);
        canvas.drawRect(bounds, paint);

        // The line is centered half its width below the top edge so the whole stroke stays inside
        // the bounds; for example, top 0 and width 2 gives y = 1, covering 0 to 2.
        if(topLineWidth > 0){
            paint.setStrokeWidth(topLineWidth);
            paint.setColor(topLineColor);
            float y = bounds.top + topLineWidth / 2;
            canvas.drawLine(bounds.left, y, bounds.right, y, paint);
        }
        // Mirrors the top line: bottom 100 and width 4 gives y = 98, so the stroke covers 96 to
        // 100.
        if(bottomLineWidth > 0){
            paint.setStrokeWidth(bottomLineWidth);
            paint.setColor(bottomLineColor);
            float y = bounds.bottom - bottomLineWidth / 2;
            canvas.drawLine(bounds.left, y, bounds.right, y, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    /**
     * Reports translucent so the framework never treats this drawable as opaque when compositing
     * it.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
