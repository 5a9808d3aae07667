/*
 * Opens a product detail screen from an action. A delegate, when set, takes over the whole
 * navigation. Otherwise the product detail and params are flattened into a JSON string and a
 * Bundle, which are handed to ProductDetailLauncher.launchFromBundle. Nothing happens when there
 * is no delegate and either argument is null.
 */
package com.garrira.android.v2.app.finance.util;

import android.app.Activity;
import android.os.Bundle;

import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.action.ActionTag;
import com.garrira.android.v2.app.action.ProductDetail;
import com.garrira.android.v2.app.action.ProductParams;
import com.garrira.android.v2.app.finance.invest.ProductDetailLauncher;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailNavigator extends ActionTag {
    @Override
    public void navigate(Activity activity, ProductDetail productDetail, ProductParams productParams, Object actionCategory) {
        if (getDelegate() != null) {
            getDelegate().navigate(activity, productDetail, productParams, actionCategory);
        } else if (productDetail != null && productParams != null) {

            try {
                // org.json removes a key whose value is put as null, so absent product fields are
                // left out of the JSON rather than written as null.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("task", "product_detail");
                jsonObject.put("product_id", productParams.productId);
                jsonObject.put("product_status", productDetail.productStatus);
                jsonObject.put("model_id", productDetail.requestTypeCode);
                jsonObject.put("productCategory", productDetail.productCategory);
                jsonObject.put("salesArea", productDetail.salesArea);
                jsonObject.put("productType", productDetail.productType);
                jsonObject.put("subProductCategory",productDetail.subProductCategory);

                Bundle bundle = new Bundle();
                bundle.putString("productid", productParams.productId);
                // The whole JSON travels as one string under "InvestItem", next to the plain
                // product id under "productid".
                bundle.putString("InvestItem", NBSJSONObjectInstrumentation.toString(jsonObject));
                bundle.putString("h5params",productDetail.h5Params);
                bundle.putString("from", productParams.from);
                // promoType is added only when non-empty, while every other Bundle key is put even
                // when its value is null.
                if (StringUtils.isNotEmpty((CharSequence) productParams.promoType)) {
                    bundle.putString("promoType",productParams.promoType);
                }
                bundle.putString("popcurrentview",productDetail.popCurrentView);
                ProductDetailLauncher.launchFromBundle(activity, bundle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
