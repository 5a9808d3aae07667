/*
 * Hosts an H5 page whose UI plugin defaults to OTInvestH5UiPlugin. onCreate makes sure arguments
 * exist and, before the base controller's onCreate runs, puts that plugin class under
 * "key_ui_plugin" when the caller gave none. Both HTTP-code hooks are forwarded to the current UI
 * plugin when it is a FinanceProductDetailBaseH5UiPlugin; for any other plugin the pre-hook
 * returns false.
 */
package com.garrira.android.v2.fund;

import android.os.Bundle;

import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;
import com.garrira.android.v2.base.h5.H5UiPlugin;
import com.garrira.android.v2.fund.uiplugin.OTInvestH5UiPlugin;

import java.io.Serializable;

import service.garrira.controller.GarriraRootViewController;

public class OTInvestController extends GarriraRootViewController {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        Bundle arguments = getArguments();
		Object uiPluginObj = arguments.getSerializable("key_ui_plugin");
		// A plugin supplied by the caller is kept; only a missing one is replaced by the default.
		if(uiPluginObj == null){
			uiPluginObj = OTInvestH5UiPlugin.class;
			arguments.putSerializable("key_ui_plugin", (Serializable)uiPluginObj);
		}
        super.onCreate(savedInstanceState);
    }

	@Override
	public boolean onPreHandleHttpCode(int httpCode, ResponseContext response) {
		H5UiPlugin plugin = getH5UiPlugin();
		if(plugin instanceof FinanceProductDetailBaseH5UiPlugin){
			return ((FinanceProductDetailBaseH5UiPlugin)plugin).onPreHandleHttpCode(httpCode, response);
		}
		return false;
	}

	@Override
	public void onAfterHandleHttpCode(int httpCode, ResponseContext response, boolean hasBeenHandled) {
		H5UiPlugin plugin = getH5UiPlugin();
		if(plugin instanceof FinanceProductDetailBaseH5UiPlugin){
			((FinanceProductDetailBaseH5UiPlugin)plugin).onAfterHandleHttpCode(httpCode, response, hasBeenHandled);
		}
	}
}
