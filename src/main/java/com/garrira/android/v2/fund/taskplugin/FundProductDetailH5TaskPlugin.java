/*
 * Routes JavaScript calls of the FundDetail module to the page's FundProductDetailUiPlugin: the
 * invest layer, hiding the native buttons, and starting the trade flow through FundInvestJumper
 * with the helper's channel as subFrom. Every handler does nothing unless the current UI plugin is
 * a FundProductDetailUiPlugin.
 */
package com.garrira.android.v2.fund.taskplugin;

import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;
import com.garrira.android.v2.fund.about.FundInvestJumper;
import com.garrira.android.v2.fund.uiplugin.FundProductDetailUiPlugin;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class FundProductDetailH5TaskPlugin extends AbstractH5TaskPlugin {

    public FundProductDetailH5TaskPlugin(GarriraRootViewController rootVC) {
        super(rootVC);
    }

    @Override
    public String getModuleKey() {
        return "FundDetail";
    }

    @JsMethodName(value = "fund_invest_layer")
    public void fundInvestLayer(JSONObject data) {
        if (getTaskVC().getH5UiPlugin() instanceof FundProductDetailUiPlugin) {
            ((FundProductDetailUiPlugin)getTaskVC().getH5UiPlugin()).taskInvestLayer(data);
        }
    }

    @JsMethodName(value = "hide_native_btns")
    public void hideNativeBtns(JSONObject data) {
        // The payload is ignored; this call can only hide the buttons, passing true, and nothing
        // in this plugin shows them again.
        if (getTaskVC().getH5UiPlugin() instanceof FundProductDetailUiPlugin) {
            ((FundProductDetailUiPlugin)getTaskVC().getH5UiPlugin()).hideOrShowNativeBtns(true);
        }
    }

    @JsMethodName(value = "goFundTradeprocess")
    public void goFundTradeprocess(JSONObject data) {
        if (getTaskVC().getH5UiPlugin() instanceof FundProductDetailUiPlugin) {
            String subFrom = ((FundProductDetailUiPlugin)getTaskVC().getH5UiPlugin()).getHelper().channel;
            FundInvestJumper.launchInvestFromJson(data, getTaskVC(), subFrom);
        }
    }

}
