/*
 * Jump handler that needs no URL parameters: a logged-in user only gets a toast saying they are
 * already logged in, and anyone else is sent to the login fragment with the empty bundle from
 * createBundle.
 */
package com.garrira.android.common.jump.auth;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.GarriraApplication;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;

public class LoginCheckJump extends JumpHandler {
    @Override
    public Bundle createBundle(final ParsedUrl url) {
        return new Bundle();
    }

    @Override
    public void open(final Context context, final Bundle bundle) {
        if (GarriraApplication.user.isLoggedIn()) {
            Toasts.showText("您已登陆");
        } else {
            LoginNavigator.openLoginFragment(context, bundle);
        }
    }
}
