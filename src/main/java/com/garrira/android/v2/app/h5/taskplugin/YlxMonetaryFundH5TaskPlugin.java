/*
 * Handles the H5 pages of the "RichBaby" module. It reuses the account-investment-detail plugin
 * and replaces its push_product_detail call so the page opens a native product detail screen.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import com.garrira.android.v2.app.finance.invest.ProductDetailLauncher;
import com.garrira.android.v2.base.h5.JsMethodName;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class YlxMonetaryFundH5TaskPlugin extends AccountInvestDetailBaseH5TaskPlugin {
    public static final String MODULE = "RichBaby";

    public YlxMonetaryFundH5TaskPlugin(GarriraRootViewController vc) {
        super(vc);
    }


    @Override
    public String getModuleKey() {
        return MODULE;
    }

    @Override
    @JsMethodName(value = "push_product_detail")
    public void pushProductDetail(JSONObject params) {
        // With org.json, optString gives "" for a missing key, so an absent id or category is
        // passed on as an empty string, never null.
        ProductDetailLauncher.DetailParams launcherParams
                = new ProductDetailLauncher.DetailParams(params.optString("product_id"), params.optString("productCategory"));
        ProductDetailLauncher.launch(getTaskVC().getActivity(), launcherParams);
    }
}
