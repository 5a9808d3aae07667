package com.garrira.android.finanace.saxo.page.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that does not scroll to bring the limit focus view on screen
 * when that view itself takes the focus.
 */
public class FocusLimitScrollView extends ScrollView {

    View limitFocusView;

    Rect tempRect = new Rect();

    boolean focusOnLimitView = false;

    public FocusLimitScrollView(Context context) {
        super(context);
    }

    public FocusLimitScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusLimitScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLimitFocusView(View limitFocusView) {
        this.limitFocusView = limitFocusView;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Recorded before calling super, because super's focus handling can scroll straight away
        // and computeScrollDeltaToGetChildRectOnScreen reads this flag.
        if (focused == limitFocusView) {
            focusOnLimitView = true;
        } else {
            focusOnLimitView = false;
        }

        super.requestChildFocus(child, focused);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        if (focusOnLimitView) {
            // Returning 0 suppresses the scroll. This happens only when the rectangle equals the
            // limit view's drawing rect, in this view's coordinates, exactly; any other rectangle
            // scrolls as usual.
            if (isRectOfLimitView(rect)) return 0;
        }
        return super.computeScrollDeltaToGetChildRectOnScreen(rect);
    }

    private boolean isRectOfLimitView(Rect rect) {
        if (limitFocusView != null && rect != null) {
            limitFocusView.getDrawingRect(tempRect);
            offsetDescendantRectToMyCoords(limitFocusView, tempRect);
            return tempRect.equals(rect);
        }
        return false;
    }
}
