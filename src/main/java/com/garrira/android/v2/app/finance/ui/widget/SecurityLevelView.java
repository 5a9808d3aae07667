/*
 * Draws a short text label as a small tag with an orange rounded outline and orange text, all
 * sized from screen density, and setLevel only replaces the text.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A product's risk level shown as a small outlined tag.
 */
public class SecurityLevelView extends TextView {

    public SecurityLevelView(Context context) {
        this(context, null);
    }

    public SecurityLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable border = new GradientDrawable();
        // The stroke is half a density unit but never under 1 px. At density 1.5 that is 0.75,
        // raised to 1. At density 4 it is 2.
        border.setStroke((int) Math.max(1, density / 2), 0xFFFC7946);
        border.setCornerRadius(2 * density);
        setBackgroundDrawable(border);
        setTextColor(0xFFFC7946);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        int padding = (int) (3 * density);
        setPadding(padding, 0, padding, 0);
    }

    public void setLevel(String level) {
        setText(level);
    }
}
