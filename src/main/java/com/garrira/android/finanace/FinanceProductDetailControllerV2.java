package com.garrira.android.finanace;

import android.os.Bundle;

import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;
import com.garrira.android.v2.base.h5.H5UiPlugin;

import service.garrira.controller.GarriraRootViewController;

/**
 * H5 host of a product detail page. It defaults the UI plugin to FinanceProductDetailBaseH5UiPlugin
 * and forwards the HTTP code hooks to that plugin.
 */
public class FinanceProductDetailControllerV2 extends GarriraRootViewController {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        // A plugin passed in by the caller is kept; the default is stored before super.onCreate.
        if (arguments.getSerializable("key_ui_plugin") == null) {
            arguments.putSerializable("key_ui_plugin", FinanceProductDetailBaseH5UiPlugin.class);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onPreHandleHttpCode(int httpCode, ResponseContext response) {
        H5UiPlugin plugin = getH5UiPlugin();
        if (plugin instanceof FinanceProductDetailBaseH5UiPlugin) {
            return ((FinanceProductDetailBaseH5UiPlugin) plugin).onPreHandleHttpCode(httpCode, response);
        }
        return false;
    }

    @Override
    public void onAfterHandleHttpCode(int httpCode, ResponseContext response, boolean hasBeenHandled) {
        H5UiPlugin plugin = getH5UiPlugin();
        if (plugin instanceof FinanceProductDetailBaseH5UiPlugin) {
            ((FinanceProductDetailBaseH5UiPlugin) plugin).onAfterHandleHttpCode(httpCode, response, hasBeenHandled);
        }
    }
}
