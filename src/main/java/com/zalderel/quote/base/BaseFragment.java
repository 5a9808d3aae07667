/*
 * Gives quote fragments empty hooks to override, a host proxy and one answer check reached under
 * three names.
 */
package com.zalderel.quote.base;

import android.support.v4.app.Fragment;

import com.zenvatix.lib.event.QHTEvent;

/**
 * Base of the quote fragments: load hooks, the host proxy and the answer checks.
 */
public class BaseFragment extends Fragment {

    protected HostProxy loader = new HostProxy();
    /**
     * The same object as loader, not a second proxy.
     */
    protected HostProxy loadingHelper = loader;

    protected void loadData() {
    }

    protected void onLoadData() {
    }

    protected void onRefreshData() {
    }

    protected void onEmptyHook() {
    }

    protected void applyStyle() {
    }

    protected void onThemeChanged() {
    }

    /**
     * Loads the fragment's data again.
     */
    public void refresh() {
        // Runs the three load hooks in this order; all are empty here, so refresh does nothing
        // unless a subclass overrides one.
        loadData();
        onLoadData();
        onRefreshData();
    }

    protected boolean isSuccess(QHTEvent event) {
        // getActivity is null while the fragment is detached, and is passed on as-is.
        return ResultChecker.getInstance().isSuccess(getActivity(), event, 0);
    }

    protected boolean isSuccessful(QHTEvent event) {
        return isSuccess(event);
    }

    protected boolean checkResponse(QHTEvent event) {
        return isSuccess(event);
    }
}
