/*
 * A TextView that is clickable from construction and sets its own alpha to 0.5 while pressed or
 * disabled and to 1 otherwise, rechecked on each drawable state change.
 */
package com.garrira.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text button that fades to half opacity while pressed or disabled.
 */
public class FadeTextButton extends TextView {

    public FadeTextButton(Context context) {
        this(context, null);
    }

    public FadeTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() || !isEnabled() ? 0.5f : 1f);
    }
}
