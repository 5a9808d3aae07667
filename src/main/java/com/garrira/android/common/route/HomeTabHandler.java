/*
 * Switches the home screen to the tab named by the URL's tabindex parameter. createBundle maps the
 * index to a NaviTab through HomeActivity.getJumpEnum and stores it under __tab__, and open reads
 * it back and calls HomeActivity.goHome. The account tab is gated by login: a logged-out user goes
 * to the login page first, and the tab opens only after a successful result.
 */
package com.garrira.android.common.route;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.GarriraApplication;
import com.garrira.android.activity.HomeActivity;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.jump.NaviTab;

public class HomeTabHandler extends JumpHandler {
 
    @Override
    public Bundle createBundle(ParsedUrl url) {
        String destTabIndex = url.params.get("tabindex");
        Bundle bundle = null;

        // With no tabindex the bundle stays null, which open treats as nothing to do; a
        // non-numeric index makes Integer.valueOf throw NumberFormatException.
        if (destTabIndex != null) {
            bundle = new Bundle();
            bundle.putSerializable("__tab__", HomeActivity.getJumpEnum(Integer.valueOf(destTabIndex)));
        }

        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        if (bundle == null || bundle.getSerializable("__tab__") == null) {
            return;
        }
        
        NaviTab navi = (NaviTab) bundle.getSerializable("__tab__");
        if (navi != null) {
            // The account tab needs a logged-in user; log in first, then switch to it.
            if (!GarriraApplication.user.isLoggedIn() && navi == NaviTab.NAVI_ACCOUNT) {
                Bundle gotoAccountArgs = new Bundle();
                // The login route gets the account tab's key and isAccountTabClick, both set to
                // true.
                gotoAccountArgs.putBoolean(navi.getKey(), true);
                gotoAccountArgs.putBoolean("isAccountTabClick", true);
                RouteFacade.goLogin(GlobalApp.topActivity, gotoAccountArgs, new LoginStateListener() {
                    @Override
                    public void onLoginResult(LoginStateListener.LoginResult result) {
                        // Only resultCode 1 switches to the account tab; a null result or any
                        // other code leaves the user wherever the login flow ended.
                        if (result != null && result.resultCode == 1) {
                            HomeActivity.goHome(NaviTab.NAVI_ACCOUNT);
                        }
                    }

                    @Override
                    public String getPageName() {
                        return "HomeJumpPage";
                    }
                });
            } else {
                HomeActivity.goHome(navi);
            }
        }
    }
}
