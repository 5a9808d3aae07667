/*
 * Opens the LumiCart list page in CommonActivity once AppUpgradeChecker.checkUpgrade calls
 * onReady, and uses LumiCartListH5UiPlugin.getBundle() in place of the incoming bundle.
 */
package com.garrira.android.common.jump2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.util.AppUpgradeChecker;
import com.garrira.android.v2.app.club.callback.ClubCallback;
import com.garrira.android.v2.app.h5.uiplugin.LumiCartListH5UiPlugin;
import com.garrira.android.v2.base.component.jump.JumpRouter;

public class LumiCartJump extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        return null;
    }

    @Override
    public void open(final Context context, Bundle bundle) {
        // A context that is not an Activity does nothing, because the checker needs an Activity.
        if (context instanceof Activity) {
            AppUpgradeChecker.checkUpgrade((Activity) context, new ClubCallback() {
                // The page opens only inside onReady, so if the checker never calls it, no page
                // opens.
                @Override
                public void onReady() {
                    JumpRouter.with(context)
                            .withBundle(LumiCartListH5UiPlugin.getBundle())
                            .start(CommonActivity.class);
                }
            });
        }
    }
}
