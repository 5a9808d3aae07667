/*
 * Opens AutoInvestEntryFragment inside AutoInvestActivity and passes along the "lujinbao" URL
 * parameter when a parameter map exists.
 */
package com.garrira.android.common.jump2;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.app.finance.ui.activity.AutoInvestActivity;
import com.garrira.android.v2.app.finance.ui.fragment.autoinvest.AutoInvestEntryFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.HashMap;

public class AutoInvestJump extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        Bundle bundle = new Bundle();
        HashMap<String, String> params = parsedUrl.params;
        // With no parameter map the bundle stays empty but is still non-null, so open always has a
        // bundle to forward.
        if (params != null) {
            String ljbType = params.get("lujinbao");
            bundle.putString("lujinbao", ljbType);
        }
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        JumpRouter.with(context).withBundle(bundle).withFragment(AutoInvestEntryFragment.class).start(AutoInvestActivity.class);
    }
}
