/*
 * Covers the web view with a stock loading frame during start-up and attaches StockH5TaskPlugin,
 * so the page can use its session storage and photo picker. After the base view is created, flag 1
 * is cleared and the frame is attached. A task run on the UI thread after a delay of 1200 then
 * releases the frame. Depending on whether flag 2 was set meanwhile, it either sets flag 3 and
 * shows progress or sets flag 1 again.
 */
package com.garrira.android.stock.page.plugin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.stock.R;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.app.third.base.DefaultThirdH5UiPlugin;

public class StockH5UiPlugin extends DefaultThirdH5UiPlugin {

    public StockH5UiPlugin(ThirdH5Fragment taskVC) {
        super(taskVC);
        mFlag.addFlag(4);
        // The task plugin is set in the constructor, so it is in place before onCreateView runs.
        setTaskPlugin(new StockH5TaskPlugin(taskVC));
    }

    @Override
    public View onCreateView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(view, inflater, container, savedInstanceState);
        // Without a web view there is no frame and no delayed release.
        if (mWebView != null) {
            mFlag.clearFlag(1);
            // cover the web view with the stock loading frame
            EmbedFrameBuilder.of(1)
                    .addFlag(EmbedFrameBuilder.flagTwo)
                    .setViewProvider(new EmbedDynamicFrame.ViewFactory() {

                        @Override
                        public View getView(LayoutInflater layoutInflater, View errorView, View.OnClickListener reloadListener, EmbedFrameBuilder builder) {
                            // The error view and reload listener are ignored; the frame always
                            // shows the stock loading layout.
                            return layoutInflater.inflate(R.layout.embed_stock_enter_loading, null);
                        }
                    }).into((View) mWebView.getParent());


            // release the loading frame after a fixed delay
            GlobalApp.getApp().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips the release when the fragment, its activity or the web view is gone by
                    // the time the task runs.
                    if (getTaskVC() == null || getTaskVC().getActivity() == null || mWebView == null)
                        return;
                    // 300 is passed to the frame call together with the web view's parent, which
                    // is the view the frame was attached to.
                    EmbedFrameBuilder.hasFrameFlag((View) mWebView.getParent(), 300);

                    if (mFlag.hasFlag(2)) {
                        mFlag.addFlag(3);
                        showProgress(true, null);
                    } else {
                        mFlag.addFlag(1);
                    }
                }
            }, 1200L);
        }
        return root;
    }
}
