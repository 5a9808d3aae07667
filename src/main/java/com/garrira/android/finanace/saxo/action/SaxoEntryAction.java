/*
 * Jump handler for the Saxo entry point: it passes no URL parameters, logs a my_account/saxo_entry
 * event, then opens SaxoAssetsFragment inside CommonActivity.
 */
package com.garrira.android.finanace.saxo.action;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.finanace.saxo.helper.SaxoFlowHelper;
import com.garrira.android.finanace.saxo.page.SaxoAssetsFragment;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.base.component.jump.JumpRouter;

public class SaxoEntryAction extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl url) {
        // No URL parameters are carried over, and open ignores its bundle anyway.
        return null;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        SaxoFlowHelper.logEvent("my_account","saxo_entry");
        JumpRouter.with(context)
                .to(SaxoAssetsFragment.class)
                .start(CommonActivity.class);
    }
}
