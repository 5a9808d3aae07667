package com.garrira.android.ui.pullableview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garrira.android.component.R;

/**
 * Wraps a pull-to-refresh vertical scroll view with loading layouts styled from this container's
 * PullToRefresh attributes, the header at the top and the footer at the bottom.
 */
public class PullablePureVerticalScrollContainer extends RelativeLayout {

    private final PullToRefreshPureVerticalScrollView mPullableView;

    public PullablePureVerticalScrollContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullableView = new PullToRefreshPureVerticalScrollView(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        PullableViewContainer.addWithLoadingLayouts(context, this, mPullableView, a);
        a.recycle();
    }

    public PullToRefreshBase getPullableView() {
        return mPullableView;
    }
}
