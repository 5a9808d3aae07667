/*
 * Routes the pop_view JavaScript call of the FundOnlineInvesetResult module to the page's
 * FundOnlineInvestSuccessH5UiPlugin; on a page with any other UI plugin the call is ignored.
 */
package com.garrira.android.v2.fund.taskplugin;

import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;
import com.garrira.android.v2.fund.uiplugin.FundOnlineInvestSuccessH5UiPlugin;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class FundOnlineInvestSuccessH5TaskPlugin extends AbstractH5TaskPlugin {

    public FundOnlineInvestSuccessH5TaskPlugin(GarriraRootViewController rootVC) {
        super(rootVC);
    }

    @Override
    public String getModuleKey() {
        // Module name matched against calls from the H5 page; changing it detaches the page's
        // calls.
        return "FundOnlineInvesetResult";
    }

    @JsMethodName(value = "pop_view")
    public void popView(JSONObject data) {
        if (getTaskVC().getH5UiPlugin() instanceof FundOnlineInvestSuccessH5UiPlugin) {
            ((FundOnlineInvestSuccessH5UiPlugin)getTaskVC().getH5UiPlugin()).popView(data);
        }
    }
}
