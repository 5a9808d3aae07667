/*
 * Maps the fund_gold_invest JavaScript call of the FundOnlineInvestDetail module to startPayFlow
 * on the page's FundProductInvestH5UiPlugin, doing nothing while another UI plugin is active.
 */
package com.garrira.android.v2.fund.taskplugin;

import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;
import com.garrira.android.v2.fund.uiplugin.FundProductInvestH5UiPlugin;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class FundProductInvestH5TaskPlugin extends AbstractH5TaskPlugin {

    public FundProductInvestH5TaskPlugin(GarriraRootViewController rootVC) {
        super(rootVC);
    }

    @Override
    public String getModuleKey() {
        return "FundOnlineInvestDetail";
    }

    /**
     * The JavaScript name differs from the Java method name; the annotation value is what the page
     * calls.
     */
    @JsMethodName(value = "fund_gold_invest")
    public void startPayFlow(JSONObject data) {
        if (getTaskVC().getH5UiPlugin() instanceof FundProductInvestH5UiPlugin) {
            ((FundProductInvestH5UiPlugin)getTaskVC().getH5UiPlugin()).startPayFlow(data);
        }
    }

}
