/*
 * Reads the plan work id, booking plan type, risk level and product id from the URL and opens
 * ReserveInvestFragment in RootControllerActivity with them.
 */
package com.garrira.android.common.jump.handler;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.app.finance.ui.fragment.reserveinvest.ReserveInvestFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.HashMap;

import service.garrira.common.RootControllerActivity;

public class ReserveInvestJumpHandler extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl url) {
        Bundle bundle = new Bundle();
        HashMap<String, String> params = url.params;
        String planWorkId = params.get("planworkid");
        String bookingPlanType = params.get("bookingplantype");
        String riskLevel = params.get("risklevel");
        String productId = params.get("productid");
        bundle.putString("planWorkId", planWorkId);
        bundle.putString("bookingPlanType", bookingPlanType);
        // Only riskLevel gets a default: a missing parameter becomes an empty string, while the
        // other three keys may hold null.
        bundle.putString("riskLevel", riskLevel==null ? "" : riskLevel);
        bundle.putString("productId", productId);
        return bundle;
    }

    @Override
    public void open(Context context, Bundle params) {
        // open forwards the Bundle untouched, so the keys written in createBundle are exactly what
        // the fragment receives.
        JumpRouter.of(context)
                .withBundle(params)
                .to(ReserveInvestFragment.class)
                .into(RootControllerActivity.class);
    }
}
