/*
 * Opens MyFundInvestFragment hosted in CommonActivity, passing the link's from and total_asset
 * parameters as strings.
 */
package com.garrira.android.v2.fund.jump;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.fund.MyFundInvestFragment;

import java.util.HashMap;

public class MyFundInvestJump extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        Bundle bundle = new Bundle();
        HashMap<String, String> params = parsedUrl.params;
        bundle.putString("from", params.get("from"));
        bundle.putString("total_asset", params.get("total_asset"));
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        // Adds the fragment class name to the same bundle that already carries from and
        // total_asset, so the router is handed all three keys together.
        bundle.putString("fragment_instace", MyFundInvestFragment.class.getName());
        JumpRouter.of(context).withBundle(bundle).toActivity(CommonActivity.class);
    }
}
