/*
 * Account investment-detail H5 page plugin that leaves page building to the base class. It then
 * restyles the host controller's title bar with the default style and answers true to opt the
 * screen out of screen logging.
 */
package com.garrira.android.v2.app.finance.ui.fragment.chongjinbao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.v2.app.h5.uiplugin.AccountInvestDetailBaseH5UiPlugin;

import service.garrira.controller.GarriraRootViewController;

public class ChongJinBaoAccountH5UiPlugin extends AccountInvestDetailBaseH5UiPlugin {

    public ChongJinBaoAccountH5UiPlugin(GarriraRootViewController taskVC) {super(taskVC);}

    @Override
    public View onCreateView(View contentView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(contentView, inflater, container, savedInstanceState);
        // Runs after super.onCreateView so the default style overrides any title styling the base
        // class applied.
        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);
        return contentView;
    }

    @Override
    public boolean requestDisallowLogScreen() {
        return true;
    }
}
