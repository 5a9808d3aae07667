/*
 * Turns an insurance third-party-payment jump URL into a RootControllerActivity launch.
 * createBundle copies insurancetype and applypolicyno from the URL and names
 * InsuranceThirdPayListFragment under the fragment_instace key. open passes that bundle unchanged
 * to JumpRouter.
 */
package com.garrira.android.common.jump.content;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.app.finance.ui.fragment.insurance.thirdpay.InsuranceThirdPayListFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.HashMap;

import service.garrira.common.RootControllerActivity;

public class InsuranceThirdPayJump extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl url) {
        Bundle bundle = new Bundle();
        HashMap<String, String> params = url.params;
        String insuranceType = params.get("insurancetype");
        String applyPolicyno = params.get("applypolicyno");

        bundle.putString("insurancetype", insuranceType);
        bundle.putString("applypolicyno", applyPolicyno);
        // The fragment is named by its class-name string inside the bundle, not through
        // withFragment, so this key and its spelling carry the choice of screen.
        bundle.putString("fragment_instace", InsuranceThirdPayListFragment.class.getName());
        return bundle;
    }

    @Override
    public void open(final Context context, final Bundle params) {
        JumpRouter.from(context).withBundle(params).startActivity(RootControllerActivity.class);
    }
}
