/*
 * Handles the goOTTradeprocess call from H5 pages of the FundSubscriptionAction module by passing
 * its payload to OTInvestH5UiPlugin.taskGoOTTradeProcess.
 */
package com.garrira.android.v2.fund.taskplugin;

import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;
import com.garrira.android.v2.fund.uiplugin.OTInvestH5UiPlugin;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

/**
 * Product Invest task plugin.
 * Handles js calls from 认购、申购界面
 */
public class OTInvestTaskPlugin extends AbstractH5TaskPlugin {

    public OTInvestTaskPlugin(GarriraRootViewController rootVC) {
        super(rootVC);
    }

    @Override
    public String getModuleKey() {
        return "FundSubscriptionAction";
    }
    
    /**
     * redirects the OT trade process call to the uiplugin
     */
    @JsMethodName(value = "goOTTradeprocess")
    public void goOTTradeProcess(JSONObject data) {
        // If the current UI plugin is not an OTInvestH5UiPlugin, the call is dropped without any
        // response to the page.
        if (getTaskVC().getH5UiPlugin() instanceof OTInvestH5UiPlugin) {
            ((OTInvestH5UiPlugin)getTaskVC().getH5UiPlugin()).taskGoOTTradeProcess(data);
        }
    }

}
