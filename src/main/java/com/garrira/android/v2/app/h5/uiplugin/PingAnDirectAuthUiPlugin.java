/*
 * Configures an H5 page hosted by a GarriraRootViewController. After the base class builds the
 * view, it applies the default title bar style. It also ties the shared LoadingHelper indicator to
 * the web view's load callbacks: the indicator is shown when a load starts and dismissed when the
 * load finishes or fails, so either outcome ends with a dismissal.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.h5.AbstractH5UiPlugin;

import service.garrira.controller.GarriraRootViewController;

public class PingAnDirectAuthUiPlugin extends AbstractH5UiPlugin {

    public PingAnDirectAuthUiPlugin(GarriraRootViewController taskVC) {
        super(taskVC);
    }

    @Override
    public View onCreateView(View mainView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(mainView, inflater, container, savedInstanceState);
        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);
        return view;
    }

    @Override
    public boolean onKeyBack(boolean callFromBelow) {
        // Returns false directly and does not call the base class's back handling.
        return false;
    }

    @Override
    public void jvWebViewDidStartLoad(WebView webView, String url) {
        //显示loading
        LoadingHelper.getInstance().show(getTaskVC().getActivity());
    }

    @Override
    public void jvWebViewDidFinishLoad(WebView webView, String url) {
        //隐藏loading
        LoadingHelper.getInstance().dismiss(getTaskVC().getActivity());
    }

    @Override
    public void jvWebViewDidFailLoadWithError(WebView webView, String url, int errorCode, String description) {
        //隐藏loading
        LoadingHelper.getInstance().dismiss(getTaskVC().getActivity());
    }

}
