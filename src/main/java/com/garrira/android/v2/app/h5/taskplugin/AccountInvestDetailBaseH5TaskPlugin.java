/*
 * Maps JavaScript method names, via @JsMethodName, onto handlers for an investment detail page.
 * Six handlers only forward their JSON payload to the matching task method of the page's UI
 * plugin, and do nothing when that plugin is not an AccountInvestDetailBaseH5UiPlugin.
 * push_product_detail instead opens a product detail screen, choosing between a raw bundle launch
 * and a parameter-based launch.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import android.os.Bundle;

import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.invest.ProductDetailLauncher;
import com.garrira.android.v2.app.h5.uiplugin.AccountInvestDetailBaseH5UiPlugin;
import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class AccountInvestDetailBaseH5TaskPlugin extends AbstractH5TaskPlugin {
    public AccountInvestDetailBaseH5TaskPlugin(GarriraRootViewController controllerVC) {
        super(controllerVC);
    }

    @Override
    public String getModuleKey() {
        return "";
    }

    @JsMethodName(value = "bottom_view")
    public void bottomView(JSONObject data) {
        // Precondition: getTaskVC() must return a live controller, since only the plugin's type is
        // tested here; a null plugin fails instanceof and the call is skipped.
        if(getTaskVC().getH5UiPlugin() instanceof AccountInvestDetailBaseH5UiPlugin)
            ((AccountInvestDetailBaseH5UiPlugin) getTaskVC().getH5UiPlugin()).taskBottomView(data);
    }

    @JsMethodName(value = "zjrsBottom")
    public void zjrsBottom(JSONObject data) {
        if(getTaskVC().getH5UiPlugin() instanceof AccountInvestDetailBaseH5UiPlugin)
            ((AccountInvestDetailBaseH5UiPlugin) getTaskVC().getH5UiPlugin()).taskZjrsBottom(data);
    }

    @JsMethodName(value = "goTradeprocess")
    public void gotoTradeProcess(JSONObject data) {
        if(getTaskVC().getH5UiPlugin() instanceof AccountInvestDetailBaseH5UiPlugin)
            ((AccountInvestDetailBaseH5UiPlugin) getTaskVC().getH5UiPlugin()).taskGoTradeProcess(data);
    }

    @JsMethodName(value = "trade_pw_input")
    public void tradePwInput(JSONObject data) {
        if(getTaskVC().getH5UiPlugin() instanceof AccountInvestDetailBaseH5UiPlugin)
            ((AccountInvestDetailBaseH5UiPlugin) getTaskVC().getH5UiPlugin()).taskTradePwInput(data);
    }

    @JsMethodName(value = "show_fund_detail_header_view")
    public void showFundDetailHeaderView(JSONObject data) {
        if(getTaskVC().getH5UiPlugin() instanceof AccountInvestDetailBaseH5UiPlugin)
            ((AccountInvestDetailBaseH5UiPlugin) getTaskVC().getH5UiPlugin()).taskFundDetailHeaderView(data);
    }

    @JsMethodName(value = "twoFootBtn")
    public void twoFootBtn(JSONObject data) {
        if(getTaskVC().getH5UiPlugin() instanceof AccountInvestDetailBaseH5UiPlugin)
            ((AccountInvestDetailBaseH5UiPlugin) getTaskVC().getH5UiPlugin()).taskTwoFootBtn(data);
    }

    @JsMethodName(value = "push_product_detail")
    public void pushProductDetail(JSONObject data) {
        // A null payload opens nothing.
        if (data == null) return;
        // Example: productCategory "901" with productType "FIXED" takes this branch; "902" with
        // productType "TRANSFER_REQUEST", or any other category, falls to the else branch.
        // optString yields "" for absent keys, so a missing category always goes to the else
        // branch.
        if (data != null && ("901".equals(data.optString("productCategory")) || "902".equals(data.optString("productCategory")))
                && !"TRANSFER_REQUEST".equals(data.optString("productType"))) {
            Bundle data2 = new Bundle();
            // The whole payload is passed as JSON text under "InvestItem" for launchFromBundle to
            // read.
            data2.putString("InvestItem", data.toString());
            ProductDetailLauncher.launchFromBundle(getTaskVC().getActivity(), data2);
        } else {
            // A missing product_id or productCategory becomes an empty string here; productType is
            // added only when non-empty, and the origin is marked "success".
            ProductDetailLauncher.DetailParams params = new ProductDetailLauncher.DetailParams(data.optString("product_id"), data.optString("productCategory"));
            if (StringUtils.isNotEmpty(data.optString("productType")))
                params.setProductType(data.optString("productType"));
            params.setFrom("success");
            ProductDetailLauncher.launch(getTaskVC().getActivity(), params);
        }
    }
}
