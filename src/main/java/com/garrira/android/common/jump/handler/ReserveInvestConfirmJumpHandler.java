/*
 * Copies the "planworkid", "orderid" and "sid" URL parameters into a Bundle and opens
 * ReserveInvestConfirmFragment in RootControllerActivity with it.
 */
package com.garrira.android.common.jump.handler;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.app.finance.ui.fragment.reserveinvest.ReserveInvestConfirmFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.HashMap;

import service.garrira.common.RootControllerActivity;

public class ReserveInvestConfirmJumpHandler extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl url) {
        Bundle bundle = new Bundle();
        HashMap<String, String> params = url.params;
        String planWorkId = params.get("planworkid");
        String orderId = params.get("orderid");
        String sid = params.get("sid");
        bundle.putString("planWorkId", planWorkId);
        bundle.putString("orderId", orderId);
        // The "sid" parameter is stored under "trxSid", not "sid", so readers of this Bundle must
        // use that key.
        bundle.putString("trxSid", sid);
        return bundle;
    }

    @Override
    public void open(Context context, Bundle params) {
        // No validation happens here; null values from missing parameters reach the fragment as
        // they are.
        JumpRouter.of(context)
                .withBundle(params)
                .to(ReserveInvestConfirmFragment.class)
                .into(RootControllerActivity.class);
    }
}
