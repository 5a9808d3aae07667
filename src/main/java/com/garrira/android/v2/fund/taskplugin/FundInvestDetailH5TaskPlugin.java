/*
 * Routes JavaScript calls of the FundInvestDetail module to the page's FundInvestDetailH5UiPlugin.
 * Each handler first checks that the task controller's current UI plugin is of that type and
 * silently drops the call otherwise. goFundTradeprocess starts the invest flow through
 * FundInvestJumper instead of calling the UI plugin's own handler.
 */
package com.garrira.android.v2.fund.taskplugin;

import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;
import com.garrira.android.v2.fund.about.FundInvestJumper;
import com.garrira.android.v2.fund.uiplugin.FundInvestDetailH5UiPlugin;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class FundInvestDetailH5TaskPlugin extends AbstractH5TaskPlugin {

    public FundInvestDetailH5TaskPlugin(GarriraRootViewController rootVC) {
        super(rootVC);
    }

    @Override
    public String getModuleKey() {
        // Module name the H5 page uses to address this plugin's methods.
        return "FundInvestDetail";
    }

    @JsMethodName(value = "redeemSuccess")
    public void redeemSuccess(JSONObject data) {
        // The type check guards the cast; on a page hosting another UI plugin, redeemSuccess does
        // nothing.
        if (getTaskVC().getH5UiPlugin() instanceof FundInvestDetailH5UiPlugin) {
            ((FundInvestDetailH5UiPlugin) getTaskVC().getH5UiPlugin()).taskRedeemSuccess(data);
        }
    }

    @JsMethodName(value = "goFundTradeprocess")
    public void goFundTradeprocess(JSONObject data) {
        if (getTaskVC().getH5UiPlugin() instanceof FundInvestDetailH5UiPlugin) {
            // subFrom is the UI plugin helper's channel, not a field of data, and is passed to the
            // jump alongside the JSON.
            String subFrom = ((FundInvestDetailH5UiPlugin) getTaskVC().getH5UiPlugin()).getHelper().channel;
            FundInvestJumper.launchInvestFromJson(data, getTaskVC(), subFrom);
        }
    }

    @JsMethodName(value = "fund_invest_layer")
    public void fundInvestLayer(JSONObject data) {
        if (getTaskVC().getH5UiPlugin() instanceof FundInvestDetailH5UiPlugin) {
            ((FundInvestDetailH5UiPlugin) getTaskVC().getH5UiPlugin()).taskInvestLayer(data);
        }
    }

    @JsMethodName(value = "show_mmf_contract")
    public void showMmfContract(JSONObject data) {
        if (getTaskVC().getH5UiPlugin() instanceof FundInvestDetailH5UiPlugin) {
            ((FundInvestDetailH5UiPlugin) getTaskVC().getH5UiPlugin()).showMMFContractDialog(data);
        }
    }
}
