/*
 * Draws a flat progress bar: a background fill, then a foreground rectangle from the left edge to
 * the progress fraction of the width, capped by a circle. setProgress stores the value and
 * redraws, and onLayout caches the size that onDraw uses.
 */
package com.pingan.anydoor.hybrid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

public class RYMProgressBar extends View {
    /**
     * 当前进度
     */
    private int  mCurProgress;
    /**
     * 最大进度
     */
    private static final int  MAX_PROGRESS = 100;
    /**
     * 进度background
     */
    private int mBgColor = Color.parseColor("#F5F5F5");
    /**
     * 进度颜色
     */
    private int mForColor = Color.parseColor("#85B0E9");

    private Paint mPaint;

    public RYMProgressBar(Context context) {
        super(context);
        init();
    }

    public RYMProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RYMProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public int getProgress() {
        return mCurProgress;
    }

    private int mWidth,mHeight;

    @Override
    protected void onDraw(Canvas canvas) {
        // The draw filter turns on antialiasing and bitmap filtering for the whole canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(mBgColor);
        //绘制进度
        int currentWidth = (int)((mCurProgress/100f) * mWidth);
        mPaint.setColor(mForColor);
        canvas.drawRect(0,0,currentWidth,mHeight,mPaint);
        // A circle centred on the fill's end gives it a rounded leading edge. The radius uses
        // integer division, so a height of 5 gives a radius of 2.
        canvas.drawCircle(currentWidth,mHeight/2f,mHeight/2,mPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The width and height stay 0 until the first layout, so any earlier draw shows only the
        // background.
        this.mWidth = right-left;
        this.mHeight = bottom - top;
    }

    public void setBgColor(int mBgColor) {
        // The view is not invalidated here, so the new colour appears on the next redraw.
        this.mBgColor = mBgColor;
    }

    public void setForColor(int mForColor) {
        // Zero is the packed value of fully transparent, and it is ignored so the default
        // foreground colour stays.
        if(mForColor != 0) {
            this.mForColor = mForColor;
        }
    }

    public void setProgress(int progress){
        this.mCurProgress = progress;
        invalidate();
    }
}
