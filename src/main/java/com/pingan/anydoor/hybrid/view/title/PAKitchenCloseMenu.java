/*
 * Draws an X icon as two anti-aliased diagonals, each with a 4 px stroke, running corner to corner
 * across the view's bounds. The color is static, so setColor changes it for every instance the
 * next time each one draws.
 */
package com.pingan.anydoor.hybrid.view.title;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PAKitchenCloseMenu extends View {
    private static int mColor = Color.parseColor("#333333");

    public PAKitchenCloseMenu(Context context) {
        super(context);
    }

    public PAKitchenCloseMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PAKitchenCloseMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does not invalidate, so views already on screen keep the old color until they are next
     * redrawn.
     */
    public static void setColor(int color) {
        mColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint mPaint = new Paint();
        mPaint.setStrokeWidth(4);
        mPaint.setColor(mColor);
        mPaint.setAntiAlias(true);
        canvas.drawLine(0, 0, getWidth(), getHeight(), mPaint);
        canvas.drawLine(0, getHeight(), getWidth(), 0, mPaint);
    }
}
