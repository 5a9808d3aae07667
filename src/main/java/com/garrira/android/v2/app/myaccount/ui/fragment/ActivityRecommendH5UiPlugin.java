/*
 * Builds its view through the base H5 plugin, then applies the app's default title bar style to
 * the controller's title view and returns the view the base class produced.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.v2.base.h5.AbstractH5UiPlugin;

import service.garrira.controller.GarriraRootViewController;

public class ActivityRecommendH5UiPlugin extends AbstractH5UiPlugin {

    public ActivityRecommendH5UiPlugin(GarriraRootViewController taskVC) {
        super(taskVC);
    }

    @Override
    public View onCreateView(View moduleView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        moduleView = super.onCreateView(moduleView, inflater, container, savedInstanceState);

        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);

        return moduleView;

    }
}
