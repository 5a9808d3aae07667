/*
 * Opens the gift screen in RootControllerActivity in single-top mode, with arguments from
 * GiftFragment.createArguments(0) in place of the incoming bundle.
 */
package com.garrira.android.common.jump2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.gift.GiftFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import service.garrira.common.RootControllerActivity;

public class GiftJump extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        return null;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        // For any context that is not a FragmentActivity, such as the application context, the
        // method returns without opening anything.
        if (context instanceof FragmentActivity) {
            JumpRouter.with(context).withBundle(GiftFragment.createArguments(0))
                    .startWithFlags(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
    }
}
