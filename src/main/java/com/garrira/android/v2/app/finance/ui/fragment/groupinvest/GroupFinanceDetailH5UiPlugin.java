/*
 * Group-investment product-detail H5 plugin that builds the page through the base class. When the
 * inherited from value is exactly "success", it sets the controller's back model to the
 * "group_invest" tag. It then applies the default title bar style.
 */
package com.garrira.android.v2.app.finance.ui.fragment.groupinvest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;

import service.garrira.controller.GarriraRootViewController;

public class GroupFinanceDetailH5UiPlugin extends FinanceProductDetailBaseH5UiPlugin {
    public GroupFinanceDetailH5UiPlugin(GarriraRootViewController taskVC) {super(taskVC);}

    @Override
    public View onCreateView(View contentView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(contentView, inflater, container, savedInstanceState);
        // An empty or null from leaves the back model untouched, and any value other than
        // "success" does the same.
        if (StringUtils.isNotEmpty(from)) {
            if ("success".equals(from)) {
                // Changes only the back model; the page content is unaffected.
                getTaskVC().setBackModel(BackModel.ofTag("group_invest"));
            }
        }
        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);
        return contentView;
    }
}
