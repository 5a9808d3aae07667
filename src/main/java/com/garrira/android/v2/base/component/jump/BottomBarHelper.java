/*
 * Maps a click on one of four bottom-bar button ids to a home tab and launches a HomeJumpModel for
 * it from GlobalApp.topActivity. The fourth button needs a logged-in user; otherwise the login
 * route opens, with flags marking the account tab as the target.
 */
package com.garrira.android.v2.base.component.jump;

import android.os.Bundle;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.component.R;
import com.garrira.android.component.navigation.RouteFacade;

public class BottomBarHelper {

    /**
     * Returns true when the id is a bottom-bar button, whether a tab launch or a login redirect
     * followed, and false for any other id so the caller can handle it.
     */
    public static boolean handleBottomBarClick(int id) {
        NaviTab tab = null;

        if (id ==  R.id.ib_bottombar1) {
            tab = NaviTab.NAVI_MAIN;
        } else if (id ==  R.id.ib_bottombar2) {
            tab = NaviTab.NAVI_INVEST;
        } else if (id ==  R.id.ib_bottombar3) {
            tab = NaviTab.NAVI_DISCOVERY;
        } else if (id == R.id.ib_bottombar4) {
            if (!GlobalApp.user.isLoggedIn()) {
                Bundle args = new Bundle();
                args.putBoolean(NaviTab.NAVI_ACCOUNT.getLabel(), true);
                args.putBoolean("isAccountTabClick", true);
                RouteFacade.goLogin(GlobalApp.topActivity, args, null);
                return true;
            }
            tab = NaviTab.NAVI_ACCOUNT;
        }
        if(tab != null) {
            HomeJumpBuilder.create(GlobalApp.topActivity).setTab(tab).launch();
        } else {
            return false;
        }
        return true;
    }
}
