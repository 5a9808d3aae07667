/*
 * Opens the optional fund H5 page with its UI and task plugins. For a logged-out user it first
 * shows the login page through LoginNavigator and opens the fund page from the login callback;
 * otherwise it opens the page at once.
 */
package com.garrira.android.v2.fund.jump;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.fund.taskplugin.OptionalFundTaskPlugin;
import com.garrira.android.v2.fund.uiplugin.OptionalFundH5UiPlugin;

import org.json.JSONObject;

public class OptionalFundJump extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("from", parsedUrl.params.get("from"));
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        // The page needs a logged-in user; open it after a successful login
        if (!GlobalApp.user.isLoggedIn()) {
            LoginNavigator.openLoginPage(context, new LoginStateListener() {
                @Override
                public void onLoginResult(LoginResult result) {
                    // Only resultCode 1 opens the page; any other login result launches nothing.
                    if (result.resultCode == 1) {
                        openOptionalFundPage();
                    }
                }

                @Override
                public String getPageName() {
                    return "OptionalFundJumpPage";
                }
            });
        } else {
            openOptionalFundPage();
        }
    }

    /**
     * Runs either right away or later inside the login callback, and reads GlobalApp.topActivity
     * at that moment, which after login is whatever activity is then on top.
     */
    private void openOptionalFundPage() {
        try {
            JSONObject pageData = new JSONObject();
            // With no specifiers String.format returns the fixed address unchanged; the from value
            // stored by createBundle never reaches pageData.
            String url = String.format("https://m.fund.example/m-jijin/app/pages/standard#/optionalfund/");
            pageData.put("webUrl", url);
            pageData.put("webViewLoadType", 1);
            // Unlike the other fund H5 jumps it sets no page class, so H5PageBuilder's default is
            // used; exceptions are caught below and nothing opens.
            H5PageBuilder.of(GlobalApp.topActivity).setUiPlugin(OptionalFundH5UiPlugin.class)
                    .addTaskPlugin(OptionalFundTaskPlugin.class).setUseRootActivity(true).setPageData(pageData).launch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
