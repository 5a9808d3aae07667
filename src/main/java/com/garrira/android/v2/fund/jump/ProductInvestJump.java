/*
 * Opens a fund product detail through ProductDetailLauncher, carrying the product id, sales area
 * and from values from the link.
 */
package com.garrira.android.v2.fund.jump;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.app.finance.invest.ProductDetailLauncher;
import com.garrira.android.v2.app.finance.invest.ProductDetailLauncher.DetailParams;
import com.garrira.android.v2.app.finance.util.ProductCategory;

import java.util.HashMap;

public class ProductInvestJump extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        Bundle bundle = new Bundle();
        HashMap<String, String> params = parsedUrl.params;
        // Link keys are lowercase and reused unchanged as bundle keys, so open reads them back
        // under the same names; missing parameters are stored as null.
        String productId = params.get("productid");
        String salesArea = params.get("salesarea");
        String from = params.get("from");
        bundle.putString("productid", productId);
        bundle.putString("salesarea", salesArea);
        bundle.putString("from", from);
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        String productId = bundle.getString("productid");
        String salesArea = bundle.getString("salesarea");
        String from = bundle.getString("from");
        // The category is always ProductCategory.JIJIN's code, so the link cannot choose another
        // category.
        DetailParams detailParams = new DetailParams(productId,
                 ProductCategory.JIJIN.getCode());
        // from and salesArea may be null when the link lacked them; both are set before launch
        // reads detailParams.
        detailParams.setFrom(from).setSalesArea(salesArea);
        ProductDetailLauncher.launch(context, detailParams);
    }
}
