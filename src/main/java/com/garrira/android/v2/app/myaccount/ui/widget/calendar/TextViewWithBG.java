/*
 * TextView that paints a filled circle behind its text, centred in the view with a radius of half
 * its width, in a colour chosen through setBgColor.
 */
package com.garrira.android.v2.app.myaccount.ui.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garrira.android.myaccount.R;

public class TextViewWithBG extends TextView {
    private Paint paint;

    public TextViewWithBG(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initPaint();
    }

    public TextViewWithBG(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initPaint();
    }

    public TextViewWithBG(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initPaint();
    }

    private void initPaint() {
        // Starts with the transparent colour resource, so no circle shows until setBgColor is
        // called.
        paint.setColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before super.onDraw so the text lands on top of the circle.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
        super.onDraw(canvas);
    }

    public void setBgColor(int color) {
        paint.setColor(color);
        // invalidate schedules a redraw so the new colour shows.
        invalidate();
    }


}
