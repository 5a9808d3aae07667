/*
 * Base fragment that wraps subclass content in a RefreshLayout placed between the top and bottom
 * stubs. initView creates that layout and installs a header and footer from createHeaderView. It
 * enables pull or push refresh only where setting the matching view succeeded, and lets ensureUI
 * fill the layout. The fragment itself is the refresh listener.
 */
package com.garrira.android.v2.app.common.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garrira.android.component.R;
import com.garrira.android.ui.RefreshLayout;

public abstract class RefreshUiFragment extends GarriraBaseUIFragment implements RefreshLayout.OnRefreshListener {

    private RefreshLayout refreshLayout;

    @Override
    protected void initView(RelativeLayout v, LayoutInflater inflater) {
        v.setBackgroundColor(getResources().getColor(R.color.color_weak_2));
        refreshLayout = new RefreshLayout(inflater.getContext());
        boolean pullSuccess = refreshLayout.setHeaderView(createHeaderView(inflater, true));
        // The footer also comes from createHeaderView, called with isHeader false, which by
        // default returns null; subclasses override that method to supply both views.
        boolean pushSuccess = refreshLayout.setFooterView(createHeaderView(inflater, false));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setPullRefreshEnable(pullSuccess);
        refreshLayout.setPushRefreshEnable(pushSuccess);
        ensureUI(inflater, refreshLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // The refresh layout fills the space between vsTop and vsBottom.
        params.addRule(RelativeLayout.BELOW, R.id.vsTop);
        params.addRule(RelativeLayout.ABOVE, R.id.vsBottom);
        v.addView(refreshLayout, params);
    }

    protected View createHeaderView(LayoutInflater inflater, boolean isHeader) {
        return isHeader ? inflater.inflate(R.layout.pull_to_refresh_header, null) : null;
    }

    /**
     * Ends the current refresh; initView must have run first, or refreshLayout is null.
     */
    public void stopRefresh() {
        refreshLayout.finishRefresh();
    }

}
