package com.pingan.anydoor.nativeui.app;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A column of app tiles. With the panel at the bottom the column fills from its bottom up: each
 * added tile goes above the ones before it.
 */
public class AddFromBottomLinearLayout extends LinearLayout {

    private final boolean isTop;

    public AddFromBottomLinearLayout(Context context, boolean isTop) {
        super(context);
        this.isTop = isTop;
        setOrientation(VERTICAL);
        setGravity(isTop ? Gravity.TOP : Gravity.BOTTOM);
    }

    @Override
    public void addView(View child, int width, int height) {
        if (isTop) {
            super.addView(child, width, height);
        } else {
            super.addView(child, 0, new LayoutParams(width, height));
        }
    }
}
