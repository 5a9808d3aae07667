/*
 * Variant of GarriraBaseUIFragment that places subclass content inside a pullable view group
 * instead of directly in the root layout. initView attaches a PullableViewContainer to the root
 * and hands its refreshable view to ensureUI. It also creates a PullRefreshController, which
 * setRefreshMode later wires to the group.
 */
package com.garrira.android.v2.app.common.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garrira.android.component.R;
import com.garrira.android.ui.pullableview.PullableViewContainer;
import com.garrira.android.ui.pullableview.PullableViewGroup;

public abstract class GarriraPullableFragment extends GarriraBaseUIFragment {

    protected PullableViewGroup pullableViewGroup;
    protected PullRefreshController pullRefreshController;

    @Override
    protected void initView(RelativeLayout v, LayoutInflater inflater) {
        v.setBackgroundColor(getResources().getColor(R.color.color_main_bg));
        PullableViewContainer pullableViewContainer = new PullableViewContainer();
        pullableViewContainer.attach(getActivity(), v);
        pullableViewGroup = pullableViewContainer.getPullableView();
        pullRefreshController = new PullRefreshController();
        // Unlike the base initView, the subclass content goes into the refreshable view, which is
        // cast to ViewGroup.
        ensureUI(inflater,(ViewGroup)pullableViewGroup.getRefreshableView());
    }

    /**
     * A subclass that implements PullRefreshListener is registered automatically, so it gets
     * onPullDown and onPullUp without extra setup. Each call re-attaches the group and reapplies
     * the mode, whose values PullRefreshController.applyMode interprets.
     */
    public void setRefreshMode(int mode) {
        if(this instanceof PullRefreshController.PullRefreshListener) {
            pullRefreshController.setListener((PullRefreshController.PullRefreshListener) this);
        }
        pullRefreshController.setPullableViewGroup(pullableViewGroup).applyMode(mode);
    }

    /**
     * setPullRefreshViewStyle and updateTabBottomState both only forward to setRefreshMode.
     */
    public void setPullRefreshViewStyle(int mode) {
        setRefreshMode(mode);
    }

    public void updateTabBottomState(int mode) {
        setRefreshMode(mode);
    }

    /**
     * These null checks let the methods below be called before initView has built the views.
     */
    public void finishRefresh() {
        if (pullRefreshController != null) {
            pullRefreshController.finishRefresh();
        }
    }

    protected void setTargetScrollView(View v) {
        if (pullableViewGroup != null) {
            pullableViewGroup.setTargetScrollView(v);
        }
    }

    protected void setRefreshDisabled(boolean isDisabled) {
        if (pullableViewGroup != null) {
            pullableViewGroup.setDisallowRefresh(isDisabled);
        }
    }
}
