/*
 * Opens AvailableAmountFragment in CommonActivity. A logged-out user is first sent to the login
 * page, and navigation continues only after the login result comes back. The link carries no
 * parameters, so createBundle returns null and open ignores its bundle.
 */
package com.garrira.android.myaccount.jump;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.myaccount.ui.AvailableAmountFragment;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.JumpRouter;

public class AvailableAmountJump extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        return null;
    }

    @Override
    public void open(final Context context, Bundle bundle) {
        // This login check decides whether to navigate now or to defer navigation to the login
        // callback.
        if (GlobalApp.user.isLogin()) {
            JumpRouter.from(context)
                    .page(AvailableAmountFragment.class)
                    .inContainer(CommonActivity.class);
        }else{
            LoginNavigator.openLoginPage(context, new LoginStateListener() {
                @Override
                public void onLoginResult(LoginResult result) {
                    // Only result code 1 continues to the page. Any other result leaves the user
                    // wherever the login flow returned them.
                    if (result.resultCode == 1) {
                        JumpRouter.from(context)
                                .page(AvailableAmountFragment.class)
                                .inContainer(CommonActivity.class);
                    }
                }

                @Override
                public String getPageKey() {
                    // This key names this destination to the login flow.
                    return "mytotalavailableamount";
                }
            });
        }
    }
}
