/*
 * Fetches the tab titles and hands the bu list to FinanceHomeFragment.setCategories, then
 * dismisses the frame in the container; any failure or empty answer puts the error frame there
 * instead. Two flags guard refresh: loading blocks a request while one is in flight, and loaded
 * skips later calls unless force is true. The container and listener are both optional and read
 * when a frame is built, so set them before refresh or no frame appears.
 */
package com.garrira.android.v2.app.finance.invest;

import android.app.Activity;
import android.view.ViewGroup;

import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.v2.app.api.entity.finance.HomeFinanceTitleJsonModel;
import com.garrira.android.v2.app.finance.remote.FinanceProductRequests;
import com.garrira.android.v2.app.finance.ui.fragment.FinanceHomeFragment;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;

/**
 * Loads the finance tab titles (M7020) for FinanceHomeFragment inside a loading / error frame over
 * the container. A loaded tab is not asked again unless the refresh is forced; the error frame
 * (type 3) reports its retry click to the listener.
 */
public class DefaultViewFactory {
    private final Activity activity;
    private ViewGroup container;
    private EmbedDynamicFrame.ClickInterceptor listener;
    private boolean loaded;
    private boolean loading;

    public DefaultViewFactory(Activity activity) {
        this.activity = activity;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setListener(EmbedDynamicFrame.ClickInterceptor listener) {
        this.listener = listener;
    }

    public void refresh(final FinanceHomeFragment fragment, boolean force) {
        // Example: a call while a request is in flight returns at once; after a success,
        // refresh(f, false) returns but refresh(f, true) sends a new request.
        if (loading || (loaded && !force)) {
            return;
        }
        // Set before the request goes out, so a repeat call during it is dropped by the guard
        // above.
        loading = true;
        if (container != null) {
            EmbedFrameBuilder.of(1).setListener(listener).into(container);
        }
        LoadingOptions options = new LoadingOptions();
        options.setEnabled(false);
        options.setActivity(activity);
        FinanceProductRequests.loadHomeFinanceTitle("{}", new ResponseCallback<HomeFinanceTitleJsonModel>(options) {
            @Override
            public void onMappSuccess(HomeFinanceTitleJsonModel model, ResponseInfo info) {
                // Cleared on every outcome, so a later refresh can run again.
                loading = false;
                // An empty answer counts as a failure, and loaded stays false, so the next refresh
                // without force still retries.
                if (model == null || model.bu == null || model.bu.isEmpty()) {
                    showError();
                    return;
                }
                loaded = true;
                if (container != null) {
                    EmbedDynamicFrame.dismissFrame(container, true);
                }
                fragment.setCategories(model.bu);
            }

            @Override
            public void onMappFailure(HomeFinanceTitleJsonModel model, ResponseInfo info) {
                loading = false;
                showError();
            }

            @Override
            public void onFailure(NetResponse response) {
                // Base failure handling runs before the flag is cleared and the error frame is
                // shown.
                super.onFailure(response);
                loading = false;
                showError();
            }
        });
    }

    /**
     * Does nothing without a container; the listener in use at this moment gets the retry click.
     */
    private void showError() {
        if (container != null) {
            EmbedFrameBuilder.of(3).setListener(listener).into(container);
        }
    }
}
