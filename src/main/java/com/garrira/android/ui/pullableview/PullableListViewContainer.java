/*
 * Relative layout hosting a PullToRefreshListView with a header layout for pulls from the start
 * and a footer layout for pulls from the end. Construction runs initLayout once: style attributes
 * feed the two loading layouts, the list wrapper is created and linked to them, and addChildViews
 * stacks header, footer and list so that the list covers the hidden layouts.
 */
package com.garrira.android.ui.pullableview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garrira.android.component.R;
import com.garrira.android.ui.pullableview.loading.LoadingLayout;

public class PullableListViewContainer extends RelativeLayout {

    private LoadingLayout mFooterLayout;
    private LoadingLayout mHeaderLayout;
    /**
     * Held as the raw PullToRefreshBase type; getPullableView returns this PullToRefreshListView
     * instance.
     */
    private PullToRefreshBase mPullableView;
    private PullToRefreshBase.RefreshOptions mRefreshOptions = PullToRefreshBase.RefreshOptions.defaults();

    public PullableListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs);
    }

    public PullToRefreshBase getPullableView() {
        return mPullableView;
    }

    private void initLayout(final Context context, final AttributeSet attrs) {
        // Attributes come from the PullToRefresh styleable of this layout's attrs, and both
        // loading layouts share them.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        mHeaderLayout = createLoadingLayout(context, PullToRefreshBase.PullFrom.PULL_FROM_START, a);
        mFooterLayout = createLoadingLayout(context, PullToRefreshBase.PullFrom.PULL_FROM_END, a);
        mHeaderLayout.setVisibility(INVISIBLE);
        mFooterLayout.setVisibility(INVISIBLE);
        mPullableView = createPullableView(context, attrs);
        mPullableView.setHeaderLoadingLayout(mHeaderLayout);
        mPullableView.setFooterLoadingLayout(mFooterLayout);
        addChildViews();
    }

    private PullToRefreshBase createPullableView(final Context context, final AttributeSet attrs) {
        // Built from the same attrs, so the layout's attributes also reach the list wrapper.
        return new PullToRefreshListView(context, attrs);
    }

    /**
     * Protected so that subclasses can build other loading layouts; the direction is fixed as
     * vertical.
     */
    protected LoadingLayout createLoadingLayout(final Context context, final PullToRefreshBase.PullFrom pullFrom, final TypedArray a) {
        return mRefreshOptions.createLoadingLayout(context, pullFrom, PullToRefreshBase.ScrollDirection.VERTICAL, a);
    }

    private void addChildViews() {
        LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(mHeaderLayout, lp);

        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(mFooterLayout, lp);

        lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(mPullableView, lp);

    }

}
