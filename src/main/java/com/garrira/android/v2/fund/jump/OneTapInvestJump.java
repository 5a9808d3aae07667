/*
 * Opens the one-tap invest H5 page from the hybrid resource base inside OTInvestController, titled
 * 一键投资, with the link's from value nested under lastPageData.
 */
package com.garrira.android.v2.fund.jump;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.fund.OTInvestController;

import org.json.JSONObject;

public class OneTapInvestJump extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        Bundle bundle = new Bundle();
        String from = parsedUrl.params.get("from");
        bundle.putString("from", from);
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        String from = bundle.getString("from");
        String url = HybridUpdateManager.getMresUrl() + "/FundSubscription/index.html#/otinvest";
        JSONObject pageData = new JSONObject();
        try {
            pageData.put("webUrl", url);
            pageData.put("alias", "financeDetail");
            pageData.put("naviBarTitle", "一键投资");
            pageData.put("webViewLoadType", "0");
            pageData.put("refreshType", "1");
            JSONObject lastPageData = new JSONObject();
            lastPageData.put("from", from);
            pageData.put("lastPageData", lastPageData);
        } catch (Exception e) {
            // A JSON error only stops filling pageData; the launch below still runs with whatever
            // keys were already put.
            e.printStackTrace();
        }
        // Casts context to Activity, so open must be given an Activity context or it throws
        // ClassCastException.
        H5PageBuilder.of((Activity) context).setPageClass(OTInvestController.class).setPageData(pageData).setUseRootActivity(true).launch();
    }
}
