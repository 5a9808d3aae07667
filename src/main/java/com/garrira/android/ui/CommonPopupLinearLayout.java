/*
 * Subclasses LinearLayout with only two pass-through constructors and adds no behaviour, so it
 * measures, lays out and draws exactly as LinearLayout does.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 共用的popupwindow
 */
public class CommonPopupLinearLayout extends LinearLayout {

    public CommonPopupLinearLayout(Context context) {
        super(context);
    }

    public CommonPopupLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
