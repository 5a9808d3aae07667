/*
 * A LinearLayout built only with attributes, as from XML; its onDraw override just calls the
 * parent, so it draws exactly as a plain LinearLayout.
 */
package com.zalderel.quote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class GradientLinearLayout extends LinearLayout {


    public GradientLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
