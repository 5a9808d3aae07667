/*
 * Opens the insurance list, MyInsuranceListContainerFragment inside CommonActivity, carrying the
 * URL's "status" parameter in the Bundle. When the user is not logged in, open shows the login
 * page first and performs the same jump only from the login callback, so the list is reached only
 * after a login.
 */
package com.garrira.android.common.jump.handler;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.GarriraApplication;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.app.finance.ui.fragment.MyInsuranceListContainerFragment;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.HashMap;

public class MyInsuranceJumpHandler extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl url) {
        HashMap<String, String> params = url.params;
        String status = params.get("status");

        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        return bundle;
    }

    @Override
    public void open(final Context context, final Bundle bundle) {
        // Login state is read from the application-wide user object each time open runs.
        if (!GarriraApplication.user.isLoggedIn()) {
            // The anonymous listener captures context and bundle, which is why both parameters are
            // declared final.
            LoginStateListener loginStateListener = new LoginStateListener() {

                @Override
                public void onLoginResult(LoginResult result) {
                    // Any result code other than 1 ends the flow here without opening the list.
                    if (result.resultCode != 1) {
                        return;
                    }
                    JumpRouter.of(context)
                            .withBundle(bundle)
                            .to(MyInsuranceListContainerFragment.class)
                            .into(CommonActivity.class);
                }

                @Override
                public String getName() {
                    // The listener's name is this handler's fully qualified class name.
                    return MyInsuranceJumpHandler.class.getName();
                }
            };
            LoginNavigator.openLoginPage(context, loginStateListener);
        } else {
            // Logged-in path: the same route as the login callback, taken immediately.
            JumpRouter.of(context)
                    .withBundle(bundle)
                    .to(MyInsuranceListContainerFragment.class)
                    .into(CommonActivity.class);
        }
    }
}
