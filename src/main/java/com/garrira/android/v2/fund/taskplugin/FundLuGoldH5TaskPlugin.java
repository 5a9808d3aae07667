/*
 * Routes JavaScript calls of the FundGoldDetail module to a FundLuGoldH5UiPlugin, ignoring any
 * call while the current UI plugin is of another type. goFundTradeprocess differs from the other
 * fund pages by tagging the nested params before jumping.
 */
package com.garrira.android.v2.fund.taskplugin;

import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;
import com.garrira.android.v2.fund.about.FundInvestJumper;
import com.garrira.android.v2.fund.uiplugin.FundLuGoldH5UiPlugin;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

/**
 * plugin for fund lu gold
 */
public class FundLuGoldH5TaskPlugin extends AbstractH5TaskPlugin {

    public FundLuGoldH5TaskPlugin(GarriraRootViewController rootVC) {
        super(rootVC);
    }

    @Override
    public String getModuleKey() {
        return "FundGoldDetail";
    }

    @JsMethodName(value = "fund_invest_layer_mmf")
    public void fundInvestLayerMmf(JSONObject data) {
        if (getTaskVC().getH5UiPlugin() instanceof FundLuGoldH5UiPlugin) {
            ((FundLuGoldH5UiPlugin)getTaskVC().getH5UiPlugin()).taskInvestLayerMmf(data);
        }
    }

    @JsMethodName(value = "fund_invest_layer_gold")
    public void fundInvestLayerGold(JSONObject data) {
        if (getTaskVC().getH5UiPlugin() instanceof FundLuGoldH5UiPlugin) {
            ((FundLuGoldH5UiPlugin)getTaskVC().getH5UiPlugin()).taskInvestLayerGold(data);
        }
    }

    @JsMethodName(value = "goFundTradeprocess")
    public void goFundTradeprocess(JSONObject data) {
        if (getTaskVC().getH5UiPlugin() instanceof FundLuGoldH5UiPlugin) {
            // Channel from the UI plugin helper, passed to the jump separately from the subFrom
            // written into params.
            String subFrom = ((FundLuGoldH5UiPlugin)getTaskVC().getH5UiPlugin()).getHelper().channel;
            // params holds JSON as a string: {"code":"x"} is parsed, gets subFrom set to luGold
            // and is written back as a string with both keys. If it is missing or doesn't parse,
            // the exception is logged, data keeps its original params and the jump still runs.
            String paramsString = data.optString("params");
            try {
                JSONObject params = NBSJSONObjectInstrumentation.init(paramsString);
                params.put("subFrom", "luGold");
                data.put("params", NBSJSONObjectInstrumentation.toString(params));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            FundInvestJumper.launchInvestFromJson(data, getTaskVC(), subFrom);
        }
    }

    @JsMethodName(value = "configTitle")
    public void configTitle(JSONObject data) {
        if (getTaskVC().getH5UiPlugin() instanceof FundLuGoldH5UiPlugin) {
            ((FundLuGoldH5UiPlugin)getTaskVC().getH5UiPlugin()).setTitle(data);
        }
    }

}
