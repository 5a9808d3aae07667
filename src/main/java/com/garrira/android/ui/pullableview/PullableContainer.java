/*
 * Relative layout that owns a pull-to-refresh web view together with its header and footer loading
 * layouts. initLayout builds both loading layouts from the PullToRefresh style attributes, creates
 * the web view wrapper, hands it the two layouts and then adds all three as children. Because of
 * that order, the loading layouts sit behind the content at the top and bottom edges.
 */
package com.garrira.android.ui.pullableview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garrira.android.component.R;
import com.garrira.android.ui.pullableview.loading.LoadingLayout;

public class PullableContainer extends RelativeLayout {

    private LoadingLayout mFooterLayout;
    private LoadingLayout mHeaderLayout;
    private PullToRefreshBase mPullableView;
    /**
     * The default options supply the loading layout factory for both ends.
     */
    private PullToRefreshBase.RefreshOptions mRefreshOptions = PullToRefreshBase.RefreshOptions.defaults();

    public PullableContainer(Context context, AttributeSet attrs) {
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
        // INVISIBLE keeps each layout measured and laid out while it is hidden.
        mHeaderLayout.setVisibility(INVISIBLE);
        mFooterLayout.setVisibility(INVISIBLE);
        mPullableView = createPullableView(context, attrs);
        // The layouts must exist before the wrapper receives them, and before addChildViews adds
        // them.
        mPullableView.setHeaderLoadingLayout(mHeaderLayout);
        mPullableView.setFooterLoadingLayout(mFooterLayout);
        addChildViews();
    }

    private PullToRefreshBase createPullableView(final Context context, final AttributeSet attrs) {
        return new PullToRefreshWebView(context, attrs);
    }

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
        // Added last at full size, so it is drawn above the header and footer.
        addView(mPullableView, lp);

    }
}
