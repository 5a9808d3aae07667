/*
 * Exposes user actions as static entry points, each tagged with a BusInterface key string. Logging
 * out sends one request through UserRequests. The other three entry points hand off to
 * LoginNavigator, which opens the login page or redirects to it when needed.
 */
package com.garrira.android.v2.app.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.garrira.android.v2.app.common.Facade;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.app.user.remote.UserRequests;
import com.garrira.android.v2.base.component.bus.BusInterface;

public class UserFacade extends Facade {

    @BusInterface("UserFacade/logOut")
    public static void logOut() {
        UserRequests.sendSilently();
    }

    /**
     * 进入登录页面
     *
     * @param context   启动的Activity
     */
    @BusInterface("UserFacade/launchLockActivity")
    public static void launchLockActivity(Context context, String tag, int requestId, boolean isAccountTabClick) {
        // The caller's tag becomes a boolean key set to true, next to the account-tab flag, so the
        // login page can read both from one bundle.
        Bundle bundle = new Bundle();
        bundle.putBoolean(tag, true);
        bundle.putBoolean("isAccountTabClick", isAccountTabClick);
        LoginNavigator.openLoginPage(context,bundle);
    }

    @BusInterface("UserFacade/goLogin")
    public static void goLogin(Context context, Bundle bundle,LoginStateListener listener) {
        LoginNavigator.openLoginPage(context, bundle,listener);
    }

    @BusInterface("UserFacade/guideUserLogin")
    public static void guideUserLogin(Activity activity) {
        LoginNavigator.redirectToLoginIfNeeded(activity);
    }
}
