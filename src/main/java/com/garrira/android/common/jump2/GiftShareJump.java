/*
 * Opens GiftShareFragment in RootControllerActivity in single-top mode and ignores both the URL
 * parameters and the incoming bundle.
 */
package com.garrira.android.common.jump2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.gift.GiftShareFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import service.garrira.common.RootControllerActivity;

public class GiftShareJump extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        return null;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        // Only a FragmentActivity context opens the screen; with any other context the call does
        // nothing.
        if (context instanceof FragmentActivity) {
            JumpRouter.with(context)
                    .withFragment(GiftShareFragment.class)
                    .startWithFlags(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
    }
}
