/*
 * Draws a three-dot "more" icon: three filled circles, each with a radius of half the view height,
 * spaced along the top edge. The color is static and shared by all instances.
 */
package com.pingan.anydoor.hybrid.view.title;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PAKitchenMoreMenu extends View {
    private static int mColor = Color.parseColor("#333333");

    public PAKitchenMoreMenu(Context context) {
        super(context);
    }

    public PAKitchenMoreMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PAKitchenMoreMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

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
        // For a height of 10, the radius is 5 and the centers sit at x = 5, 20 and 35, so the last
        // circle ends at 40. The view therefore needs a width of at least four times its height to
        // show all three dots.
        int radius = getHeight() / 2;
        canvas.drawCircle(radius, radius, radius, mPaint);
        canvas.drawCircle(radius << 2, radius, radius, mPaint);
        canvas.drawCircle(radius * 7, radius, radius, mPaint);
    }
}
