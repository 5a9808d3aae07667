/*
 * Routes a link to FundSuccessResultFragment, passing along which flow the success result came
 * from.
 */
package com.garrira.android.v2.fund.jump;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.fund.fragment.FundSuccessResultFragment;

public class FundSuccessResultJump extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        Bundle bundle = new Bundle();
        // Renames the lowercase link key resultfromtype to the camel-case resultFromType the
        // bundle carries; a missing parameter stores null.
        bundle.putString("resultFromType", parsedUrl.params.get("resultfromtype"));
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        JumpRouter.of(context).withBundle(bundle)
                .to(FundSuccessResultFragment.class);
    }
}
