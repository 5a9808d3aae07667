/*
 * Mask view that can serve as the content of a pull-to-refresh container by answering the Pullable
 * queries. Both answers come from the topmost visible ViewGroup child: if that child is Pullable
 * its own canPullDown and canPullUp decide, otherwise pull-down is refused. Pull-up is further
 * gated by enablePullFromStart, which defaults to true and alone decides when no Pullable child is
 * visible.
 */
package com.garrira.android.v2.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.ui.pullableview.Pullable;

public class GarriraPullMaskView extends GarriraMaskView implements Pullable {
    private boolean enablePullFromStart = true;
    public GarriraPullMaskView(Context context) {
        super(context);
    }

    public GarriraPullMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        View child = getVisibleGroupView();
        // A null result from getVisibleGroupView also fails this check.
        if (!(child instanceof Pullable)) return false;
        Pullable pullableView = (Pullable)child;
        return pullableView.canPullDown();
    }

    /**
     * @param enable : TRUE，上拉加载可用 FALSE，上拉加载不可用, 默认为 TRUE
     */
    public void setEnablePullFromStart(boolean enable) {
        this.enablePullFromStart = enable;
    }

    @Override
    public boolean canPullUp() {
        View child = getVisibleGroupView();
        if (!(child instanceof Pullable)) return enablePullFromStart;
        Pullable pullableView = (Pullable)child;
        return enablePullFromStart && pullableView.canPullUp();
    }

    /**
     * Scans from the last child to the first, so an overlay added later by showLayoutView is found
     * before the content beneath it if it is a visible ViewGroup; returns null when no child
     * qualifies.
     */
    public View getVisibleGroupView() {
        int childCount = getChildCount();
        View retValue = null;
        View child;
        for (int index = childCount - 1; index >= 0; index--){
            child = getChildAt(index);
            if (child.getVisibility() == VISIBLE && child instanceof ViewGroup) {
                return child;
            }
        }

        return retValue;
    }
}
