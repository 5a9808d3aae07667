/*
 * Launches a product detail page with reservation-plan extras instead of a plain fragment route.
 * createBundle copies four URL parameters into a Bundle. open rebuilds them into a DetailParams
 * carrying a nested ReservePlan and passes that to ProductDetailLauncher, which decides how to
 * show the page.
 */
package com.garrira.android.common.jump.handler;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.app.finance.invest.ProductDetailLauncher;
import com.garrira.android.v2.app.finance.invest.ProductDetailLauncher.DetailParams;

import java.util.HashMap;

public class ReserveProductListJumpHandler extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl url) {
        Bundle bundle = new Bundle();
        HashMap<String, String> params = url.params;
        String productCategory = params.get("productcategory");
        String showReserve = params.get("showreserve");
        String bookingPlanType = params.get("bookingplantype");
        String planWorkId = params.get("planworkid");
        bundle.putString("productCategory",productCategory);
        bundle.putString("showReserve",showReserve);
        bundle.putString("bookingPlanType",bookingPlanType);
        bundle.putString("planWorkId",planWorkId);
        return bundle;
    }

    @Override
    public void open(Context context, Bundle params) {
        // The product id is fixed to an empty string and only the category comes from the URL, so
        // the launcher receives a category without a specific product.
        DetailParams detailParams = new DetailParams("", params.getString("productCategory"));
        DetailParams.ReservePlan reservePlan = new DetailParams.ReservePlan();
        reservePlan.setShowReserve(params.getString("showReserve"));
        reservePlan.setBookingPlanType(params.getString("bookingPlanType"));
        reservePlan.setPlanWorkId(params.getString("planWorkId"));
        // The reserve plan has to be attached before launch, because launch receives only
        // detailParams and not the Bundle.
        detailParams.setExtras(reservePlan);
        ProductDetailLauncher.launch(context, detailParams);
    }
}
