/*
 * Maps an integer refresh type onto a PullableViewGroup's pull mode and relays the group's refresh
 * events to a listener as pull-down or pull-up calls. The group must be set before applyMode,
 * which does nothing without one; the listener is optional.
 */
package com.garrira.android.v2.app.common.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;

import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.ui.pullableview.PullableViewGroup;

public class PullRefreshController {

    private PullableViewGroup pullableViewGroup;

    /**
     * Read when a refresh fires, not when applyMode runs, so a listener set afterwards still
     * receives events.
     */
    private PullRefreshListener listener;

    public PullRefreshController setPullableViewGroup(PullableViewGroup pullableViewGroup) {
        this.pullableViewGroup = pullableViewGroup;
        return this;
    }

    public PullRefreshController setListener(PullRefreshListener listener) {
        this.listener = listener;
        return this;
    }

    public void applyMode(int refreshType) {
        // Type 0 leaves the group untouched and registers no refresh listener.
        if (pullableViewGroup == null || refreshType == 0) {
            return;
        }
        // -1 disables pulling; 1 pulls from the start and shows the header; 2 pulls from the end
        // and shows the footer; 3 allows both and shows both. Any other non-zero value sets no
        // mode but still registers the listener below.
        if (refreshType == -1) {
            pullableViewGroup.setMode(PullToRefreshBase.PullFrom.DISABLED);
        } else if (refreshType == 1) {
            pullableViewGroup.setMode(PullToRefreshBase.PullFrom.PULL_FROM_START);
            pullableViewGroup.getHeaderLayout().setVisibility(View.VISIBLE);
        } else if (refreshType == 2) {
            pullableViewGroup.setMode(PullToRefreshBase.PullFrom.PULL_FROM_END);
            pullableViewGroup.getFooterLayout().setVisibility(View.VISIBLE);
        } else if (refreshType == 3) {
            pullableViewGroup.setMode(PullToRefreshBase.PullFrom.BOTH);
            pullableViewGroup.getFooterLayout().setVisibility(View.VISIBLE);
            pullableViewGroup.getHeaderLayout().setVisibility(View.VISIBLE);
        }

        // Each applyMode call installs a new listener on the group, replacing the one set by the
        // previous call.
        pullableViewGroup.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<FrameLayout>() {
            @Override
            public void onRefresh(PullToRefreshBase<FrameLayout> pullToRefreshBase) {
                if(listener != null) {
                    // Only start and end pulls are reported; any other current mode is ignored.
                    switch (pullToRefreshBase.getCurrentMode()) {
                        case PULL_FROM_START:
                            listener.onPullDown();
                            break;
                        case PULL_FROM_END:
                            listener.onPullUp();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    public void finishRefresh() {
        // The refresh is completed only while one is running, so calling this with no refresh in
        // progress does nothing.
        if(pullableViewGroup != null && pullableViewGroup.isRefreshing()) {
            pullableViewGroup.onRefreshComplete();
        }
    }

    public interface PullRefreshListener {
        void onPullDown();
        void onPullUp();
    }
}
