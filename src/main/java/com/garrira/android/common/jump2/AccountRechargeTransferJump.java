/*
 * Turns four product query parameters of a parsed jump URL into a Bundle, and when opened packs
 * the same four values into a JSON object string. PageJsonBuilder wraps that string as LJB_OPEN
 * page data. open reads the keys that createBundle wrote, so a bundle built any other way must use
 * the same names. The page launches in RootControllerActivity with GarriraRootViewController named
 * as the fragment and the tag "accountRechargeTransfer".
 */
package com.garrira.android.common.jump2;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.HashMap;

import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;
import service.garrira.controller.PageJsonBuilder;

public class AccountRechargeTransferJump extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        // A parameter missing from the URL comes back as null from get, and putString stores that
        // null under its key.
        HashMap<String, String> params = parsedUrl.params;
        Bundle bundle = new Bundle();
        String productId = params.get("productId");
        String productType = params.get("productType");
        String investmentRequestId = params.get("investmentRequestId");
        String productName = params.get("productName");
        bundle.putString("productId", productId);
        bundle.putString("productType", productType);
        bundle.putString("investmentRequestId", investmentRequestId);
        bundle.putString("productName", productName);
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        String productId = bundle.getString("productId");
        String productType = bundle.getString("productType");
        String productName = bundle.getString("productName");
        String investmentRequestId = bundle.getString("investmentRequestId");
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        // String.valueOf turns a null value into the text "null", and JSONObject.quote then wraps
        // and escapes it, so a missing productId becomes the JSON string "null" rather than JSON
        // null. Quoting also stops a value with embedded quotes from breaking the object.
        builder.append("\"productId\":").append(JSONObject.quote(String.valueOf(productId))).append(",");
        builder.append("\"productType\":").append(JSONObject.quote(String.valueOf(productType))).append(",");
        builder.append("\"productName\":").append(JSONObject.quote(String.valueOf(productName))).append(",");
        builder.append("\"investmentRequestId\":").append(JSONObject.quote(String.valueOf(investmentRequestId)));
        builder.append("}");
        // open writes into the bundle it was given, so the caller's bundle gains this key and the
        // fragment key below.
        bundle.putString("LAST_PAGE_DATA", PageJsonBuilder.buildPageJsonWithData(PageJsonBuilder.PageType.LJB_OPEN, builder.toString()));
        bundle.putString("fragment_instace", GarriraRootViewController.class.getName());
        JumpRouter.with(context)
                .withBundle(bundle)
                .withTag("accountRechargeTransfer")
                .start(RootControllerActivity.class);

    }
}
