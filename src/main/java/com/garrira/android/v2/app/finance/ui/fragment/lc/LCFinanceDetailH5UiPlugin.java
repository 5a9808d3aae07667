/*
 * H5 product-detail plugin that gives its page the back tag lc_detail_page and applies the default
 * title bar style. When a back navigation targets that tag, it asks the page's script to go to its
 * invest page.
 */
package com.garrira.android.v2.app.finance.ui.fragment.lc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;

import service.garrira.controller.GarriraRootViewController;

public class LCFinanceDetailH5UiPlugin extends FinanceProductDetailBaseH5UiPlugin {
    public LCFinanceDetailH5UiPlugin(GarriraRootViewController vc) {
        super(vc);
    }

    @Override
    public View onCreateView(View contentView, LayoutInflater inflater, ViewGroup tabContainer, Bundle savedInstanceState) {
        View view = super.onCreateView(contentView, inflater, tabContainer, savedInstanceState);
        // This literal must match the one checked in onBackToTarget; if only one of them changes,
        // the script call no longer happens.
        getTaskVC().setBackCustomTag("lc_detail_page");
        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(),getTaskVC().titleView);
        return view;
    }

    @Override
    public boolean onBackToTarget(BackModel model) {
        super.onBackToTarget(model);
        if (model != null && model.isCustomTag() && "lc_detail_page".equals(model.getBackTag())) {
            getTaskVC().getJvWebView().callJS("LuHooks.LC.goToInvestPage()");
        }
        // Returns true whatever super returned and whether or not the tag matched.
        return true;
    }
}
