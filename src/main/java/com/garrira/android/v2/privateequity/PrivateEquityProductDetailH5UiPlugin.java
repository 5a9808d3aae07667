package com.garrira.android.v2.privateequity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;

import service.garrira.controller.GarriraRootViewController;

/**
 * Detail page of a private-equity product: the product detail page whose amount input shows the
 * fee included in the amount (PrivateEquityFeeUiPlugin).
 */
public class PrivateEquityProductDetailH5UiPlugin extends FinanceProductDetailBaseH5UiPlugin {

    public PrivateEquityProductDetailH5UiPlugin(GarriraRootViewController tc) {
        super(tc);
    }

    @Override
    public View onCreateView(View v, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(v, inflater, container, savedInstanceState);
        mSubMethod = new PrivateEquityFeeUiPlugin();
        return view;
    }
}
