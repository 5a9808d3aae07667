/*
 * Decides where an entry activity goes when the app is opened from the launcher, a push
 * notification, a link or an inner jump string. dispatch first hands any jump found in the intent
 * to JumpRouter. It then picks one of three paths from GlobalApp.isAppLaunched, the router's
 * current page and whether the intent is a launcher intent. It either reopens the current top
 * activity's class, goes to the welcome screen, or lets JumpManager run its default jump.
 */
package com.garrira.android.v2.base.component.jump;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.push.notification.PushNotifyData;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;

import java.io.Serializable;

public class LaunchDispatcher {

    public static void dispatch(Activity currentActivity) {
        Logger.log("GarriraDispatchActivity", "dispatchAction");
        // Runs before the state checks, so any jump carried by the intent is already handed to
        // JumpRouter whichever branch follows.
        handleIntentExtras(currentActivity);
        // Example: app launched with no current page and an intent from a link starts an intent
        // for the top activity's class, while a launcher tap in that state goes to welcome, as
        // does any open while the app is not launched.
        if (JumpRouter.getInstance().getCurrentPage() == null || !GlobalApp.isAppLaunched) {
            if (GlobalApp.isAppLaunched && !isLauncherIntent(currentActivity)) {
                if (GlobalApp.topActivity != null) {
                    IntentUtils.start2(currentActivity, new Intent(currentActivity, GlobalApp.topActivity.getClass()));
                } else {
                    Logger.log("GarriraDispatchActivity", "dispatch error!");
                }
            } else {
                Logger.log("GarriraDispatchActivity", "jump to welcome!");
                jumpToWelcome(currentActivity);
            }
        } else {
            Logger.log("GarriraDispatchActivity", "garrira app is running , jump to special page!");
            JumpManager.getInstance().tryJumpDefault();
        }
    }

    private static boolean isLauncherIntent(Activity currentActivity) {
        Intent intent = currentActivity.getIntent();
        if (intent != null) {
            String action = intent.getAction();
            // Only the MAIN action together with the LAUNCHER category counts, the pair a
            // home-screen icon tap sends.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && (action != null && action.equals(Intent.ACTION_MAIN))) {
                    Logger.log("GarriraDispatchActivity", "launch app from home screen!");
                    return true;
            }
        }
        return false;
    }

    private static void handleIntentExtras(Activity currentActivity) {
        String innerJumpStr = "";
        Uri uri = null;
        PushNotifyData pushNotifyData = null;

        Intent intent = currentActivity.getIntent();
        if (intent != null) {
            // Any exception while reading extras is printed and ignored, keeping whatever was read
            // before it.
            try {
                Serializable serializable = intent.getSerializableExtra("basicNotifyData");
                if (serializable != null && serializable instanceof PushNotifyData) {
                    pushNotifyData = (PushNotifyData) serializable;
                }

                innerJumpStr = intent.getStringExtra("innerJumpStr");
                uri = intent.getData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only one source is used, by priority: push data, then the intent's data URI as a
        // browser-type jump, then the inner jump string as an inner-type jump.
        if (pushNotifyData != null || uri != null || !StringUtils.isEmpty(innerJumpStr)) {
            if (pushNotifyData != null) {
                JumpRouter.getInstance().jumpFromPush(pushNotifyData);
            } else if (uri != null) {
                JumpRouter.getInstance().jump(uri.toString(), JumpHandler.JumpType.JUMP_TYPE_BROWSER);
            } else if (StringUtils.isNotEmpty(innerJumpStr)) {
                JumpRouter.getInstance().jump(innerJumpStr, JumpHandler.JumpType.JUMP_TYPE_INNER);
            }
        }
    }

    private static void jumpToWelcome(Activity context) {
        RouteFacade.goWelcomeActivity((Context) context, Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
