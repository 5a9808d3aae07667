/*
 * Sends an analytics event and then opens the investment voucher H5 page through H5PageBuilder in
 * the root activity. The page uses InvestVoucherController as its page class and
 * MyInvestVoucherH5UiPlugin for its UI. URL parameters and the incoming bundle are ignored.
 */
package com.garrira.android.common.jump2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.helper.CouponTextUtils;
import com.garrira.android.v2.app.finance.ui.fragment.InvestVoucherController;
import com.garrira.android.v2.app.finance.ui.fragment.myinvestvoucher.MyInvestVoucherH5UiPlugin;
import com.garrira.android.v2.app.h5.H5PageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class InvestVoucherJump
    extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        return null;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        // The event label is built from CouponTextUtils.getCouponName(), so it follows the
        // configured coupon name.
        AnalyticsTracker.sendEvent("我的帐户", "可用" + CouponTextUtils.getCouponName(), null, null);

        JSONObject pageData = new JSONObject();
        // The page path is appended to the hybrid resource base returned by
        // HybridUpdateManager.getMresUrl().
        String webUrl = HybridUpdateManager.getMresUrl() + "/InvestmentVoucher/index.html";
        try {
            pageData.put("webUrl", webUrl);
            pageData.put("webViewLoadType", "0");
            pageData.put("pullDownCallBack", "LuHooks.InvestmentVoucher.pullDownHook");
            pageData.put("refreshType","2");
        } catch (JSONException e) {
            // A JSONException is only printed, and the page still launches with the keys that were
            // put before it.
            e.printStackTrace();
        }

        // The cast needs an Activity context; any other context throws ClassCastException.
        H5PageBuilder.of((Activity) context)
            .setPageClass(InvestVoucherController.class)
            .setPageData(pageData)
            .setUiPlugin(MyInvestVoucherH5UiPlugin.class)
            .setUseRootActivity(true)
            .launch();
    }
}
