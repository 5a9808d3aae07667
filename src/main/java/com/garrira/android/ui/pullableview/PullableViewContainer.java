package com.garrira.android.ui.pullableview;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.RelativeLayout;

import com.garrira.android.ui.pullableview.loading.LoadingLayout;

/**
 * Builds a {@link PullableViewGroup} into a RelativeLayout: the header pinned to the top and the
 * footer to the bottom, hidden until a mode shows them, and the group over both at full size.
 */
public class PullableViewContainer {

    private PullableViewGroup mGroup;

    public void attach(Context context, RelativeLayout root) {
        mGroup = new PullableViewGroup(context, null);
        addWithLoadingLayouts(context, root, mGroup, null);
    }

    public void init(Context context, RelativeLayout root) {
        attach(context, root);
    }

    public PullableViewGroup getPullableView() {
        return mGroup;
    }

    public PullableViewGroup getView() {
        return mGroup;
    }

    public PullableViewGroup getGroup() {
        return mGroup;
    }

    public PullableViewGroup create() {
        return mGroup;
    }

    /** Add order is draw order: the pull view comes last and covers both loading layouts. */
    static void addWithLoadingLayouts(Context context, RelativeLayout root, PullToRefreshBase<?> pullableView, TypedArray a) {
        PullToRefreshBase.RefreshOptions options = PullToRefreshBase.RefreshOptions.defaults();
        LoadingLayout header = options.createLoadingLayout(context, PullToRefreshBase.PullFrom.PULL_FROM_START,
                PullToRefreshBase.ScrollDirection.VERTICAL, a);
        LoadingLayout footer = options.createLoadingLayout(context, PullToRefreshBase.PullFrom.PULL_FROM_END,
                PullToRefreshBase.ScrollDirection.VERTICAL, a);
        header.setVisibility(RelativeLayout.INVISIBLE);
        footer.setVisibility(RelativeLayout.INVISIBLE);
        pullableView.setHeaderLoadingLayout(header);
        pullableView.setFooterLoadingLayout(footer);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        root.addView(header, lp);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(footer, lp);
        root.addView(pullableView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }
}
