/*
 * A plain LinearLayout that LuFormLayout treats as a group separator: it gets no lines and ends
 * the group above it.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LuFormSection extends LinearLayout {

    public LuFormSection(Context context) {
        super(context);
    }

    public LuFormSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
