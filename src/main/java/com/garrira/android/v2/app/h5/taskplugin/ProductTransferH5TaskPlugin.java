/*
 * Exposes the ProductTransfer module to H5 pages: one JS method answers a named callback with the
 * current user's info as JSON, and the other hands the page's arguments to the bus facade to open
 * the transfer view from the task's activity.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class ProductTransferH5TaskPlugin extends AbstractH5TaskPlugin {

    public static final String MODULE = "ProductTransfer";

    public ProductTransferH5TaskPlugin(GarriraRootViewController task) {
        super(task);
    }

    @Override
    public String getModuleKey() {
        return MODULE;
    }


    @JsMethodName(value = "pre_invest_preparation")
    public void preInvestPreparation(JSONObject obj) {
        String callback = obj.optString("callback");
        // The reply is built as callback(json), so the page gets the user info object as its only
        // argument; a missing callback key gives an empty name.
        getTaskVC().callJs(callback + "(" + GlobalApp.user.getUserInfo().toJsonString() + ")");

    }

    @JsMethodName(value = "go_to_old_transfer_view")
    public void goToTransferView(JSONObject obj) {
        BusFacade.goToTransferView(getTaskVC().getActivity(), obj);
    }

}
