/*
 * Opens the pay card introduction by hosting PayCardIntroduceFragment in PayCardActivity through
 * JumpRouter; no URL parameters are read, so createBundle returns null and open ignores its
 * bundle.
 */
package com.garrira.android.common.route.paycard;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.v2.app.finance.ui.activity.PayCardActivity;
import com.garrira.android.v2.app.finance.ui.fragment.paycard.PayCardIntroduceFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

public class PayCardIntroduceRoute extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        return null;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        // toFragment names the fragment and inActivity names its host, ending the chain.
        JumpRouter.with(context)
                .toFragment(PayCardIntroduceFragment.class)
                .inActivity(PayCardActivity.class);
    }

}
