/*
 * Draws a bar of height mHeight whose right end is a half-disk, used as a growing highlight.
 * setProgress moves the bar's right edge, leftRect covers the straight part and mOval the round
 * end, and onDraw fills both with one paint. setHighlighted switches between two alpha levels of
 * the same blue. The view always measures baseWidth by mHeight, while getMaxWidth adds outWidth.
 */
package com.pingan.anydoor.nativeui.pcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.view.View;

import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.ScreenScale;

@SuppressLint("ViewConstructor")
public final class PCenterArcView extends View {

    private int mHeight;

    private Paint mPaint;
    private int outWidth;

    private float ovalCenterX;
    private RectF mOval;
    private RectF leftRect;

    private PaintFlagsDrawFilter drawFilter;

    private int baseWidth;

    private float totalWidth;
    private float arcHalfWidth;

    /**
     * Also recomputes the oval center; leftRect is rebuilt here only after setProgress has made
     * arcHalfWidth exceed 1.
     */
    public void setBaseWidth(int baseWidth) {
        this.baseWidth = baseWidth;
        this.totalWidth = this.baseWidth + this.outWidth;
        this.ovalCenterX = this.totalWidth - mHeight / 2f;
        if (arcHalfWidth > 1) {
            leftRect = new RectF(0, 0, ovalCenterX + 1, mHeight);
        }
        requestLayout();
    }

    public int getMaxWidth() {
        return this.baseWidth + this.outWidth;
    }

    /**
     * setBaseWidth runs before outWidth is read, so at that point totalWidth is height/4 and
     * ovalCenterX is height/4 - height/2, e.g. 25 - 50 = -25 for height 100; mOval is built around
     * that center.
     */
    public PCenterArcView(Context context, int height) {
        super(context);
        this.mPaint = new Paint();
        this.mHeight = height;
        this.setBaseWidth(height / 4);

        ScreenScale scale = ScreenScale.getInstance();
        this.outWidth = scale.getScaledDimension(R.dimen.rym_pcenter_arc_out_width);

        int screenWidth = CommonTools.getScreenWidth(context);
        float dp = CommonTools.px2dp(context, screenWidth);
        // For widths between 450 and 600 px whose dp width lies between 358 and 370, outWidth
        // becomes 30 raw pixels instead of the scaled dimension.
        if(screenWidth < 600 && screenWidth > 450  && dp > 358  && dp < 370) {
            this.outWidth = 30;
        }
        this.mOval = new RectF(ovalCenterX - mHeight / 2f, 0, ovalCenterX + mHeight / 2f, mHeight);
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setAntiAlias(true);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * The round end widens with progress: arcHalfWidth = mHeight*progress/(2*totalWidth). With
     * height 100, totalWidth 125 and progress 125, arcHalfWidth is 50, leftRect ends at 76 and the
     * oval spans 25 to 125; the +1 overlaps rect and arc so no seam shows.
     */
    public void setProgress(float progress) {
        this.arcHalfWidth = mHeight * progress / (2 * this.totalWidth);
        if (leftRect == null) {
            leftRect = new RectF(0, 0, progress - arcHalfWidth + 1, mHeight);
        } else {
            leftRect.right = progress - arcHalfWidth + 1;
            leftRect.bottom = mHeight;
        }
        if (mOval == null) {
            mOval = new RectF(progress - 2 * arcHalfWidth, 0, progress, mHeight);
        } else {
            mOval.left = progress - 2 * arcHalfWidth;
            mOval.right = progress;
            mOval.bottom = mHeight;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(this.drawFilter);
        canvas.drawRect(leftRect, this.mPaint);
        // Starting at 270 and sweeping 180 draws the right half of the oval; useCenter fills it as
        // a half-disk.
        canvas.drawArc(mOval, 270, 180, true, this.mPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(baseWidth, mHeight);
    }

    /**
     * Highlighted uses 0x66 alpha, lighter than the opaque normal color; before any call the paint
     * is transparent.
     */
    public void setHighlighted(boolean isHighlighted) {
        if (isHighlighted) {
            mPaint.setColor(0x66269BE1);
        } else {
            mPaint.setColor(0xFF269BE1);
        }
        invalidate();
    }
}
