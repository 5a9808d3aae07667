/*
 * Opens one of a fixed set of native screens chosen by JumpTarget, each with SINGLE_TOP so an
 * instance already on top is reused. The MYLUMI target opens its page only from the upgrade
 * check's onCheckPassed callback, while the other targets jump at once; COMMON, AMC and ACC all
 * open RootControllerActivity with the caller's bundle.
 */
package service.garrira.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.lumiworld.ScratchDetailViewController;
import com.garrira.android.util.AppUpgradeChecker;
import com.garrira.android.v2.app.club.callback.ClubCallback;
import com.garrira.android.v2.app.h5.uiplugin.MyLumiH5UiPlugin;
import com.garrira.android.v2.app.myaccount.ui.fragment.CapitalRecordActivityV2;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import service.garrira.common.RootControllerActivity;

public class PageJumpRouter {
    public static enum JumpTarget{
        MYLUMI,ZJMX,COMMON,AMC,ACC
    }
    public static void navigate(final Activity activity, final JumpTarget target, final Bundle bundle){
        Intent intent = new Intent();
        switch (target) {
            case MYLUMI:
                // The jump sits inside the callback, so nothing opens unless the check reports
                // that it passed.
                AppUpgradeChecker.checkUpgrade(activity,new ClubCallback() {
                    @Override
                    public void onCheckPassed() {
                        JumpRouter.with(activity).putExtras(MyLumiH5UiPlugin.getExtras()).startWithFlags(CommonActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                });
                break;
            case ZJMX:
                JumpRouter.with(activity).startWithFlags(CapitalRecordActivityV2.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case COMMON:
                JumpRouter.with(activity).putExtras(bundle).startWithFlags(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case AMC:
            // AMC falls through to ACC, and both perform the same jump as the COMMON case.
            case ACC:
                JumpRouter.with(activity).putExtras(bundle).startWithFlags(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;

        }

    }

    /**
     * Creates a new ScratchDetailViewController on each call only to build the bundle from the
     * three strings.
     */
    public static Bundle buildScratchBundle(String alias, String failure, String amount){
        return new ScratchDetailViewController().getBundle(alias, failure, amount);
    }
}
