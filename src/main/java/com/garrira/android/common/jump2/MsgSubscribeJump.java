/*
 * Opens MsgSubscribeFragment in RootControllerActivity, forwards the bundle (null when built by
 * this createBundle) and flags the jump as needing authentication.
 */
package com.garrira.android.common.jump2;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpInfo;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.push.notification.PushNotifyData;
import com.garrira.android.v2.app.myaccount.ui.fragment.MsgSubscribeFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import service.garrira.common.RootControllerActivity;

public class MsgSubscribeJump extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        return null;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        JumpRouter.with(context).withFragment(MsgSubscribeFragment.class).withBundle(bundle).start(RootControllerActivity.class);
    }
    @Override
    protected void fillParams(ParsedUrl parsedUrl, PushNotifyData pData, JumpInfo jumpInfo) {
        super.fillParams(parsedUrl, pData, jumpInfo);
        // Set after super.fillParams so that this flag replaces whatever the base class filled in
        // for needsAuth.
        jumpInfo.needsAuth = true;
    }
}
