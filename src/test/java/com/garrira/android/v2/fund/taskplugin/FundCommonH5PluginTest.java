/*
 * Tests the FundCommon actions a fund H5 page sends. openFundPage answers F1001 with one online
 * page that needs login and starts FundModuleInit. It waits until FundOnlineH5ConfigManager holds
 * that config, then opens a fund detail page and keeps its activity in host. The push_view test
 * sends the same action logged out and then logged in. The http_request test sends two requests to
 * the local server's /mapp/ path, turning FundConfig.enabled off between them. reset restores the
 * switch and the login flag after each test.
 */
package com.garrira.android.v2.fund.taskplugin;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.component.lifecycle.ComponentInitializer;
import com.garrira.android.v2.fund.FundModuleInit;
import com.garrira.android.v2.fund.FundOnlineH5ConfigManager;
import com.garrira.android.v2.fund.about.FundConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fund H5 page's FundCommon actions: push_view of an online page that needs login asks for the
 * login before opening it; http_request goes to the fund service (/mapp-jijin/) only while the
 * fund API switch is on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class FundCommonH5PluginTest {

    @Rule
    public LocalServer local = new LocalServer();

    @After
    public void reset() {
        FundConfig.enabled = true;
        GlobalApp.user.setLoginState(false);
    }

    /** Starts the fund module (its F1001 online pages answered) and opens a fund detail page. */
    private GarriraRootViewController openFundPage() throws Exception {
        // needLogin 1 marks the tradeinfo page as one that needs login.
        local.answer("F1001", "{\"onlinePageList\":[{\"pageSign\":\"tradeinfo\",\"pageUrl\":\"https://m.zeta.example/trade\",\"needLogin\":\"1\"}]}");
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        ComponentInitializer.register(new FundModuleInit());
        ComponentInitializer.initAll(RuntimeEnvironment.getApplication());
        // The config is loaded through the answered F1001 request, so the page is opened only
        // after it is present.
        assertTrue(LocalServer.await(() -> FundOnlineH5ConfigManager.getInstance().getConfig() != null));
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host = Robolectric.buildActivity(RootControllerActivity.class,
                LocalServer.route(top, "garrira://fundinvest?productid=3")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // topActivity points at the fund page itself rather than at the plain activity the route
        // started from.
        GlobalApp.topActivity = host;
        return (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
    }

    /**
     * Set by openFundPage. The push_view test reads the top fragment from it.
     */
    private RootControllerActivity host;

    @Test
    public void pushViewOfALoginPageAsksForLoginFirst() throws Exception {
        GarriraRootViewController page = openFundPage();
        String push = "{\"module\":\"FundCommon\",\"task\":\"push_view\",\"pageSign\":\"tradeinfo\"}";

        page.jvWebViewDidCallFromJS(push);
        shadowOf(Looper.getMainLooper()).idle();
        // The application shadow records activities started from any activity, so the login screen
        // is found here.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("login not asked", login);
        // Either a login or a register screen counts as asking for login.
        assertTrue(login.getComponent().getClassName(), login.getComponent().getClassName().matches(".*(Login|Register)Activity"));

        GlobalApp.user.setLoginState(true);
        page.jvWebViewDidCallFromJS(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Fragment shown = FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
        // The online page may open as a new activity or as a fragment in the same host. Its URL is
        // therefore looked for in the intent's extras or in the top fragment's arguments.
        String pageData = opened != null ? String.valueOf(opened.getExtras()) : String.valueOf(shown.getArguments());
        assertTrue(pageData, pageData.contains("m.zeta.example"));
    }

    @Test
    public void httpRequestIsRewrittenOnlyWhenTheSwitchIsOn() throws Exception {
        GarriraRootViewController page = openFundPage();

        // M11004 is sent while the switch is on, and M11005 after it is turned off.
        page.jvWebViewDidCallFromJS(call("M11004"));
        FundConfig.enabled = false;
        page.jvWebViewDidCallFromJS(call("M11005"));

        // With the switch on, the /mapp/ path is rewritten to /mapp-jijin/. With it off, the path
        // is left as sent.
        assertTrue(local.request("M11004"), local.request("M11004").startsWith("/mapp-jijin/service/private"));
        assertTrue(local.request("M11005"), local.request("M11005").startsWith("/mapp/service/private"));
    }

    private String call(String code) {
        // The URL points at the local server under /mapp/, and the request code in the query lets
        // local.request find each call.
        return "{\"module\":\"FundCommon\",\"task\":\"http_request\",\"url\":\"" + local.server.url("/mapp/service/private?" + code)
                + "\",\"postData\":{\"requestCode\":\"" + code + "\"}}";
    }
}
