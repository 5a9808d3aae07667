/*
 * Maps the "productid", "category" and "amount" URL parameters to the "productId",
 * "productCategory" and "investAmount" Bundle keys, then opens InvestRecommendFragment in
 * RootControllerActivity with that Bundle.
 */
package com.garrira.android.common.jump.handler;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.app.finance.ui.fragment.InvestRecommendFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.HashMap;

import service.garrira.common.RootControllerActivity;

public class InvestRecommendJumpHandler extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl url) {
        // Missing parameters come back null from the map and are stored as null; no defaults are
        // applied.
        HashMap<String, String> params = url.params;
        String productId = params.get("productid");
        String category = params.get("category");
        String amount = params.get("amount");

        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        bundle.putString("productCategory", category);
        bundle.putString("investAmount", amount);
        return bundle;
    }

    @Override
    public void open(Context context, Bundle params) {
        // The Bundle is passed through unchanged, so the fragment reads exactly the keys written
        // by createBundle.
        JumpRouter.of(context)
                .to(InvestRecommendFragment.class)
                .withBundle(params)
                .into(RootControllerActivity.class);

    }
}
