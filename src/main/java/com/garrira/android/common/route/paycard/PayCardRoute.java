/*
 * Opens the user's bank card screen by hosting MyBankCardFragment in PayCardActivity; the URL
 * carries nothing, so createBundle returns null and open ignores the bundle it receives.
 */
package com.garrira.android.common.route.paycard;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.v2.app.finance.ui.activity.PayCardActivity;
import com.garrira.android.v2.app.finance.ui.fragment.paycard.MyBankCardFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

public class PayCardRoute extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        return null;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        // No withBundle call is made here, unlike the plan routes, so the fragment starts without
        // arguments.
        JumpRouter.with(context)
                .toFragment(MyBankCardFragment.class)
                .inActivity(PayCardActivity.class);
    }
}
