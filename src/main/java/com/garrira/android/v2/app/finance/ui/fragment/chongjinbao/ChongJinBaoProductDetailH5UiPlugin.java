/*
 * Product-detail H5 page plugin that reuses the base product-detail behaviour and only resets the
 * host's title bar to the default style once the base view exists.
 */
package com.garrira.android.v2.app.finance.ui.fragment.chongjinbao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;

import service.garrira.controller.GarriraRootViewController;

public class ChongJinBaoProductDetailH5UiPlugin extends FinanceProductDetailBaseH5UiPlugin {


    public ChongJinBaoProductDetailH5UiPlugin(GarriraRootViewController taskVC) {super(taskVC);}

    @Override
    public View onCreateView(View contentView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(contentView, inflater, container, savedInstanceState);
        // Must follow the super call, which creates the content the title bar belongs to.
        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);
        return contentView;
    }
}
