/*
 * Shows an H5 account page through the base plugin, then applies the default title bar style to
 * the task's title view.
 */
package com.garrira.android.v2.app.finance.ui.fragment.trustdirect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.v2.base.h5.AbstractH5UiPlugin;

import service.garrira.controller.GarriraRootViewController;

public class TrustDirectAccountH5UiPlugin extends AbstractH5UiPlugin {

    public TrustDirectAccountH5UiPlugin(GarriraRootViewController tc) {
        super(tc);
    }

    @Override
    public View onCreateView(View v, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewContainer = super.onCreateView(v, inflater, container, savedInstanceState);
        // Styling runs after super.onCreateView returns, once the base view has been built.
        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);
        return viewContainer;
    }
}
