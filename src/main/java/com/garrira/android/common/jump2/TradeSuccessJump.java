/*
 * Opens a fixed trade-success H5 page through H5PageBuilder in the root activity. The page is
 * titled with the product name from the global app state and carries the "conductType" URL
 * parameter inside lastPageData.
 */
package com.garrira.android.common.jump2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.app.h5.H5PageBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeSuccessJump extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        HashMap<String, String> parmas = parsedUrl.params;
        Bundle bundle = new Bundle();
        // The parameter is copied under the same key that open later reads into lastPageData.
        bundle.putString("conductType",parmas.get("conductType"));
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        JSONObject pageData =new JSONObject();
        JSONObject lastPageData =new JSONObject();

        try {
            pageData.put("webUrl", "https://hybrid.example:8080/hybrid/finance/tradesuccess/finance_tradesuccess.html");
            // The title reads AppStateCache's global info at open time, so that info must already
            // be loaded.
            pageData.put("naviBarTitle", "开通" + AppStateCache.getInstance().getGlobalInfo().getProductName());
            pageData.put("naviBarBackBtn", "0");
            pageData.put("bottomTabBarStatus", "1");
            pageData.put("refreshType","0");

            // task is always sent as an empty string, and only conductType varies between calls.
            lastPageData.put("task", "");

            lastPageData.put("conductType", bundle.getString("conductType"));
            pageData.put("lastPageData",lastPageData);

        } catch (JSONException e) {
            // A JSONException is only printed, and the page still launches with whatever keys were
            // put.
            e.printStackTrace();
        }
        // The cast needs an Activity context; any other context throws ClassCastException.
        H5PageBuilder.of((Activity) context)
                .setPageData(pageData)
                .setUseRootActivity(true)
                .launch();
    }
}
