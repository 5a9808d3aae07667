/*
 * Opens a group-investment product detail as an H5 page inside RootControllerActivity.
 * createBundle copies the "packageid" and "from" URL parameters into a Bundle under camel-case
 * keys. open reads those keys back and adds the fragment class name, the UI plugin class and a
 * JSON routing string built from the hybrid resource URL. It then hands the whole Bundle to
 * JumpRouter, so open depends on the key names written by createBundle.
 */
package com.garrira.android.common.jump.handler;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.finanace.FinanceProductDetailControllerV2;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.v2.app.finance.ui.fragment.groupinvest.GroupFinanceDetailH5UiPlugin;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import org.json.JSONObject;

import java.util.HashMap;

import service.garrira.common.RootControllerActivity;

public class GroupInvestDetailJumpHandler extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl url) {
        Bundle bundle = new Bundle();
        HashMap<String, String> params = url.params;
        // URL parameters are looked up in lower case ("packageid") but stored as "packageId"; a
        // missing parameter is stored as null.
        String packageId = params.get("packageid");
        String from = params.get("from");
        bundle.putString("packageId", packageId);
        bundle.putString("from", from);
        return bundle;
    }

    @Override
    public void open(Context context, Bundle params) {
        params.putString("fragment_instace", FinanceProductDetailControllerV2.class.getName());
        params.putSerializable("key_ui_plugin", GroupFinanceDetailH5UiPlugin.class);

        String packageId = params.getString("packageId");
        // The package id is also stored as "productId", so the Bundle carries it under both keys.
        params.putString("productId", packageId);
        params.putString("from", params.getString("from"));
        String mMresUrl = HybridUpdateManager.getMresUrl();
        String pageUrl = mMresUrl + "/PortfolioInvestment/index.html#/ProductDetail";
        // JSONObject.quote escapes the id, and a null id becomes the text "null" through
        // String.valueOf; for example id 123 gives {"packageId":"123"}.
        String lastPageData = "{\"packageId\":" + JSONObject.quote(String.valueOf(packageId)) + "}";
        // pageUrl goes in without escaping, while lastPageData is already a JSON object and is
        // embedded without surrounding quotes.
        String webviewRoutParams = "{\"webUrl\":\"" + pageUrl
                + "\",\"refreshType\":\"1\",\"webViewLoadType\":\"0\",\"pullDownCallBack\":\"LuHooks.PortfolioInvestment.pullDownHook\",\"lastPageData\":" + lastPageData + "}";
        params.putString("LAST_PAGE_DATA", webviewRoutParams);
        JumpRouter.of(context)
                .withBundle(params)
                .into(RootControllerActivity.class);

    }
}
