/*
 * Shows the invite share UI on the top activity, and first sends a user who is not logged in to
 * the login page.
 */
package com.garrira.android.common.jump2;

import android.content.Context;
import android.os.Bundle;

import cn.sharesdk.customize.ShareUtil;

import com.garrira.android.GarriraApplication;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;

public class InviteShareJump extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        return null;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        if (!GarriraApplication.user.isLogin()) {
            // onLoginResult ignores the result value, so the invite is shown whenever this
            // callback fires, whatever the login outcome.
            LoginNavigator.openLoginPage(GarriraApplication.topActivity, new LoginStateListener() {
                @Override
                public String getName() {
                    return InviteShareJump.class.getName();
                }

                @Override
                public void onLoginResult(LoginStateListener.LoginResult result) {
                    ShareUtil.getInstance().showInvite(GarriraApplication.topActivity);
                }

            });
        } else if (GarriraApplication.topActivity != null) {
            ShareUtil.getInstance().showInvite(GarriraApplication.topActivity);
        }
    }
}
