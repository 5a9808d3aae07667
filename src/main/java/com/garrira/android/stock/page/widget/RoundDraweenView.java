/*
 * Fresco SimpleDraweeView that clips its image to a rounded rectangle inside the padding,
 * optionally fills that shape first, and strokes its outline on top. init turns the default radius
 * and stroke width into pixels by screen density. onDraw rebuilds the path on each draw, and
 * drawFill borrows the stroke paint, restoring its colour and style afterwards.
 */
package com.garrira.android.stock.page.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * RoundDraweenView 圆角边框描边以及图片的填充色设置
 */
public class RoundDraweenView extends SimpleDraweeView {
    /**
     * 屏幕密度
     */
    float density = 0;

    /**
     * 圆角矩形
     */
    RectF rect = new RectF();

    /**
     * Rebuilt in onDraw and read again by drawFill.
     */
    Path path = new Path();
    /**
     * Outline paint, stroking at one pixel per dp by default.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 圆角内块填充颜色
     */
    int fillColor = 0;

    /**
     * 圆角大小,默认值
     */
    float radius = 4.0f;

    public RoundDraweenView(Context context) {
        super(context);
        init(context);
    }

    public RoundDraweenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundDraweenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    public RoundDraweenView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    public RoundDraweenView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init(context);
    }

    private void init(Context context) {
        density = getResources().getDisplayMetrics().density;
        // The 4 dp default becomes pixels, e.g. 12 at density 3.
        radius *= density;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(0xFFD8E2E9);
    }

    /**
     * 设置圆角大小
     */
    public void setRoundRadius(float r) {
        // Takes dp; nothing is invalidated, so the new radius applies at the next draw.
        radius = density * r;
    }

    /**
     * 设置线颜色
     */
    public void setRoundColor(int color) {
        paint.setColor(color);
    }

    /**
     * 设置填充色
     */
    public void setRoundFillColor(int color) {
        fillColor = color;
    }

    /**
     * 设置线宽
     */
    public void setRoundStrokeWidth(float r) {
        // Takes pixels, unlike setRoundRadius, which takes dp.
        paint.setStrokeWidth(r);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

        if (radius > 0) {
            // The count is read before save, so restoreToCount also removes the clip.
            int sc = canvas.getSaveCount();
            canvas.save();
            path.reset();
            path.addRoundRect(rect, radius, radius, Path.Direction.CCW);
            // If clipPath throws, the exception is caught and drawing continues.
            try {
                canvas.clipPath(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A fillColor of 0 means no fill.
            if (fillColor != 0) {
                drawFill(canvas, null, path);
            }
            super.onDraw(canvas);
            // The outline is stroked after the image so it stays on top. The outer half of the
            // stroke lies outside the clip and is cut off.
            canvas.drawPath(path, paint);
            canvas.restoreToCount(sc);
        } else {
            // With no radius, the fill is a plain rectangle and no outline is drawn.
            if (fillColor != 0) {
                drawFill(canvas, rect, null);
            }
            super.onDraw(canvas);
        }
    }

    /**
     * When rect is null, the path field is drawn; the path parameter only tells which shape to
     * use.
     */
    private void drawFill(Canvas canvas, RectF rect, Path path) {
        if (rect == null && path == null) {
            return;
        }

        int pc = paint.getColor();
        Paint.Style ps = paint.getStyle();
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);

        if (rect == null) {
            canvas.drawPath(this.path, paint);
        } else {
            canvas.drawRect(rect, paint);
        }
        paint.setColor(pc);
        paint.setStyle(ps);
    }
}
