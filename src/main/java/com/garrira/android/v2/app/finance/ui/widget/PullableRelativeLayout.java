package com.garrira.android.v2.app.finance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.garrira.android.ui.pullableview.Pullable;

/**
 * Holder of a list inside a pull-to-refresh group: it can be pulled down when pulling from the
 * start is enabled and its list is at the top, and pulled up when the list says it can.
 */
public class PullableRelativeLayout extends RelativeLayout implements Pullable {

    private boolean enablePullFromStart = true;

    public PullableRelativeLayout(Context context) {
        super(context);
    }

    public PullableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEnablePullFromStart(boolean enable) {
        this.enablePullFromStart = enable;
    }

    @Override
    public boolean canPullDown() {
        if (!enablePullFromStart) {
            return false;
        }
        View content = content();
        if (content instanceof Pullable) {
            return ((Pullable) content).canPullDown();
        }
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        View content = content();
        return content instanceof Pullable && ((Pullable) content).canPullUp();
    }

    /** The list it holds, else its first child. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) {
                return getChildAt(i);
            }
        }
        return getChildCount() > 0 ? getChildAt(0) : null;
    }
}
