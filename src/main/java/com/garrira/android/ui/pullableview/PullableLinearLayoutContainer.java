/*
 * Relative layout that pairs a PullableLinearLayout with header and footer loading layouts it
 * creates itself. The constructor calls initLayout, which reads the PullToRefresh style
 * attributes, builds the start and end layouts through the default refresh options, hides them,
 * gives them to the pullable view and adds all three children in a fixed order.
 */
package com.garrira.android.ui.pullableview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garrira.android.component.R;
import com.garrira.android.ui.pullableview.loading.LoadingLayout;

public class PullableLinearLayoutContainer extends RelativeLayout {

    private LoadingLayout mFooterLayout;
    private LoadingLayout mHeaderLayout;
    private PullToRefreshBase mPullableView;
    /**
     * Factory for the loading layouts; VERTICAL is passed for both ends.
     */
    private PullToRefreshBase.RefreshOptions mRefreshOptions = PullToRefreshBase.RefreshOptions.defaults();

    public PullableLinearLayoutContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs);
    }

    public PullToRefreshBase getPullableView() {
        return mPullableView;
    }

    private void initLayout(final Context context, final AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        mHeaderLayout = createLoadingLayout(context, PullToRefreshBase.PullFrom.PULL_FROM_START, a);
        mFooterLayout = createLoadingLayout(context, PullToRefreshBase.PullFrom.PULL_FROM_END, a);
        // Hidden until the pullable view needs them; INVISIBLE still reserves their size.
        mHeaderLayout.setVisibility(INVISIBLE);
        mFooterLayout.setVisibility(INVISIBLE);
        mPullableView = createPullableView(context, attrs);
        // Header and footer are attached to the pullable view before any of the three is added as
        // a child.
        mPullableView.setHeaderLoadingLayout(mHeaderLayout);
        mPullableView.setFooterLoadingLayout(mFooterLayout);
        addChildViews();
    }

    private PullToRefreshBase createPullableView(final Context context, final AttributeSet attrs) {
        return new PullableLinearLayout(context, attrs);
    }

    protected LoadingLayout createLoadingLayout(final Context context, final PullToRefreshBase.PullFrom pullFrom, final TypedArray a) {
        return mRefreshOptions.createLoadingLayout(context, pullFrom, PullToRefreshBase.ScrollDirection.VERTICAL, a);
    }

    private void addChildViews() {
        LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The header is pinned to the top edge at its own height.
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(mHeaderLayout, lp);

        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The footer is pinned to the bottom edge.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(mFooterLayout, lp);

        lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Filling the parent and added last, the pullable view draws over both loading layouts.
        addView(mPullableView, lp);

    }
}
