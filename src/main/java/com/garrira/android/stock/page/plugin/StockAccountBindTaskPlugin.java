/*
 * Exposes script methods under the Stock module key to the account binding web page. stock_web
 * stores the mobile number for the stock cookie, opens an optional URL and can close the current
 * page. pa_open_account launches the open-account main screen. The other three methods forward the
 * FAQ target type and broker list requests to the page's StockAccountBindH5UiPlugin, and do
 * nothing when the UI plugin is of another type.
 */
package com.garrira.android.stock.page.plugin;

import android.text.TextUtils;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.stock.model.StockSession;
import com.garrira.android.stock.module.StockOpenAccountHelper;
import com.garrira.android.stock.util.TradeUtils;
import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class StockAccountBindTaskPlugin extends AbstractH5TaskPlugin {
    public static final String MODULE = "Stock";

    public StockAccountBindTaskPlugin(GarriraRootViewController taskVC) {
        super(taskVC);
    }

    @Override
    public String getModuleKey() {
        return MODULE;
    }

    @JsMethodName(value = "stock_web")
    public void launchStockWeb(JSONObject data) {
        String url = data.optString("url");
        // The cookie is saved even when no URL is given.
        StockSession.saveStockCookie(data.optString("mobileNo"));
        if (!TextUtils.isEmpty(url)) {
            TradeUtils.openStockWebView(getTaskVC().getActivity(), url);
        }
        // Only the string "1" closes the view. Both back callbacks are reset before the key-back
        // is invoked.
        if ("1".equals(data.optString("closeCurrentView"))) {
            getTaskVC().setBackCallback("");
            getTaskVC().setBackCallbackV2(null);
            GarriraUtils.invokeKeyBack(getTaskVC().getActivity(), false);
        }
    }

    @JsMethodName(value = "pa_open_account")
    public void launchPAOpenAccount(JSONObject data) {
        StockOpenAccountHelper.create(getTaskVC().getActivity()).openMainActivity();
    }

    @JsMethodName(value = "right_btn_target")
    public void setRightTargetType(JSONObject data) {
        // A missing target reads as 0 through optInt.
        if (getUiPlugin() instanceof StockAccountBindH5UiPlugin) {
            ((StockAccountBindH5UiPlugin) getUiPlugin()).setRightTargetType(data.optInt("target"));
        }
    }

    @JsMethodName(value = "enter_sign_list")
    public void gotoBrokerListBind(JSONObject data) {
        // 2 asks to bind an existing account, and 1 in the next method asks to open a new one,
        // matching the branches in gotoBrokerList.
        if (getUiPlugin() instanceof StockAccountBindH5UiPlugin) {
            ((StockAccountBindH5UiPlugin) getUiPlugin()).gotoBrokerList(2);
        }
    }

    @JsMethodName(value = "enter_open_list")
    public void gotoBrokerListOpen(JSONObject data) {
        if (getUiPlugin() instanceof StockAccountBindH5UiPlugin) {
            ((StockAccountBindH5UiPlugin) getUiPlugin()).gotoBrokerList(1);
        }
    }
}
