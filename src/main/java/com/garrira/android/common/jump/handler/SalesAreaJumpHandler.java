/*
 * Opens a product detail page for a sales-area link, but only when a category-and-area check
 * passes. createBundle stores "productid", "salesarea" and "from" under the same lower-case keys.
 * open reads them back, takes the category code from ProductCategory.ANYIDAI2 and calls
 * ProductDetailLauncher.
 */
package com.garrira.android.common.jump.handler;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.app.finance.invest.ProductDetailLauncher;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.ProductCategory;

import java.util.HashMap;

public class SalesAreaJumpHandler extends JumpHandler{

    @Override public Bundle createBundle(ParsedUrl url) {
        Bundle bundle = new Bundle();
        HashMap<String, String> params = url.params;
        String productId = params.get("productid");
        String salesArea = params.get("salesarea");
        String from = params.get("from");
        bundle.putString("productid",productId);
        bundle.putString("salesarea",salesArea);
        bundle.putString("from",from);
        return bundle;
    }

    @Override public void open(Context context, Bundle params) {
        String productId = params.getString("productid");
        String salesArea = params.getString("salesarea");
        String from = params.getString("from");

        // The category always comes from this constant, never from the URL.
        ProductCategory category = ProductCategory.ANYIDAI2;
        String productCategory = category.getCode();
        // When this check returns false, open returns without launching anything.
        if (FinanceUtils.isDianjinPeriod(productCategory, salesArea)) {
            ProductDetailLauncher.DetailParams detailParams = new ProductDetailLauncher.DetailParams(productId, productCategory);
            // setFrom returns the params object, which lets setSalesArea be chained onto it.
            detailParams.setFrom(from).setSalesArea(salesArea);
            ProductDetailLauncher.launch(context, detailParams);
        }
    }
}
