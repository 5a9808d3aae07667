/*
 * Opens VIPUncommonFragment inside CommonActivity, without using any URL parameters.
 */
package com.garrira.android.common.jump.vip;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.app.discovery.ui.fragment.VIPUncommonFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

public class VipUncommonJumpHandler extends JumpHandler{
    @Override
    public boolean requiresLogin() {
        // Delegates to the base class, which returns false.
        return super.requiresLogin();
    }

    @Override
    public Bundle createBundle(ParsedUrl uri) {
        // prepare replaces this null with an empty Bundle.
        return null;
    }

    @Override
    public void open(Context context, Bundle bundle) {

        // Any other kind of Context, such as an application context, opens nothing.
        if(context instanceof FragmentActivity) {
            JumpRouter.with(context).fragment(VIPUncommonFragment.class).start(CommonActivity.class);
        }
    }
}
