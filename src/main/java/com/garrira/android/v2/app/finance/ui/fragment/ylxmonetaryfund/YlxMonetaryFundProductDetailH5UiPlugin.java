/*
 * Product-detail H5 screen with no behaviour of its own: onCreateView hands back the base view
 * unchanged, so all layout and logic come from FinanceProductDetailBaseH5UiPlugin.
 */
package com.garrira.android.v2.app.finance.ui.fragment.ylxmonetaryfund;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;

import service.garrira.controller.GarriraRootViewController;

public class YlxMonetaryFundProductDetailH5UiPlugin extends FinanceProductDetailBaseH5UiPlugin {

    public YlxMonetaryFundProductDetailH5UiPlugin(GarriraRootViewController root) {
        super(root);
    }

    @Override
    public View onCreateView(View contentView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(contentView, inflater, container, savedInstanceState);
        return v;
    }
}
