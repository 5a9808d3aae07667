package com.garrira.android.v2.app.finance.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame whose content is drawn turned 45 degrees about its centre, for a corner status ribbon.
 */
public class RoateFrame extends FrameLayout {

    private static final float ANGLE = 45f;

    public RoateFrame(Context context) {
        super(context);
    }

    public RoateFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(ANGLE, getWidth() / 2f, getHeight() / 2f);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
