/*
 * Maps JavaScript method names onto a finance product detail page's UI plugin. Each of the nine
 * handlers checks that the current UI plugin is a FinanceProductDetailBaseH5UiPlugin and calls its
 * matching task method, doing nothing otherwise. No handler keeps state or touches the network.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;
import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class FinanceProductDetailBaseH5TaskPlugin extends AbstractH5TaskPlugin {

    public FinanceProductDetailBaseH5TaskPlugin(GarriraRootViewController controllerVC) {
        super(controllerVC);
    }

    @Override
    public String getModuleKey() {
        return "";
    }

    /**
     * getTaskVC() must return a live controller here, since only the plugin's type is tested; a
     * null plugin fails instanceof and is skipped.
     */
    @JsMethodName(value = "goTradeprocess")
    public void gotoTradeProcess(JSONObject data) {
        if(getTaskVC().getH5UiPlugin() instanceof FinanceProductDetailBaseH5UiPlugin)
            ((FinanceProductDetailBaseH5UiPlugin) getTaskVC().getH5UiPlugin()).taskGoTradeProcess(data);
    }

    @JsMethodName(value = "zjrsBottom")
    public void zjrsBottom(JSONObject data) {
        if(getTaskVC().getH5UiPlugin() instanceof FinanceProductDetailBaseH5UiPlugin)
            ((FinanceProductDetailBaseH5UiPlugin) getTaskVC().getH5UiPlugin()).taskZjrsBottom(data);
    }

    @JsMethodName(value = "trade_pw_input")
    public void tradePwInput(JSONObject data) {
        if(getTaskVC().getH5UiPlugin() instanceof FinanceProductDetailBaseH5UiPlugin)
            ((FinanceProductDetailBaseH5UiPlugin) getTaskVC().getH5UiPlugin()).taskTradePwInput(data);
    }

    @JsMethodName(value = "dingtouPlan")
    public void taskDingtouPlan(JSONObject data) {
        if(getTaskVC().getH5UiPlugin() instanceof FinanceProductDetailBaseH5UiPlugin)
            ((FinanceProductDetailBaseH5UiPlugin) getTaskVC().getH5UiPlugin()).taskDingtouPlan(data);
    }

    @JsMethodName(value = "dingtouDetail")
    public void taskDingtouDetail(JSONObject data) {
        if(getTaskVC().getH5UiPlugin() instanceof FinanceProductDetailBaseH5UiPlugin)
            ((FinanceProductDetailBaseH5UiPlugin) getTaskVC().getH5UiPlugin()).taskDingtouDetail(data);
    }

    @JsMethodName(value = "lucoin_select_bar")
    public void taskLucoinSelectBar(JSONObject data) {
        if(getTaskVC().getH5UiPlugin() instanceof FinanceProductDetailBaseH5UiPlugin)
            ((FinanceProductDetailBaseH5UiPlugin) getTaskVC().getH5UiPlugin()).taskLucoinSelectBar(data);
    }

    /**
     * The payload is ignored: hide_bottom and go_to_login both call argument-free task methods.
     */
    @JsMethodName(value = "hide_bottom")
    public void taskHideBottom(JSONObject data) {
        if(getTaskVC().getH5UiPlugin() instanceof FinanceProductDetailBaseH5UiPlugin)
            ((FinanceProductDetailBaseH5UiPlugin) getTaskVC().getH5UiPlugin()).taskHideBottom();
    }

    @JsMethodName(value = "go_to_login")
    public void taskGoToLogin(JSONObject data) {
        if(getTaskVC().getH5UiPlugin() instanceof FinanceProductDetailBaseH5UiPlugin)
            ((FinanceProductDetailBaseH5UiPlugin) getTaskVC().getH5UiPlugin()).taskGoToLogin();
    }

    /**
     * Forwards the payload unchanged, as do the other handlers except hide_bottom and go_to_login.
     */
    @JsMethodName(value = "goPackageTradeProcess")
    public void taskGoPackageTradeProcess(JSONObject data) {
        if(getTaskVC().getH5UiPlugin() instanceof FinanceProductDetailBaseH5UiPlugin)
            ((FinanceProductDetailBaseH5UiPlugin) getTaskVC().getH5UiPlugin()).taskGoPackageTradeProcess(data);
    }
}
