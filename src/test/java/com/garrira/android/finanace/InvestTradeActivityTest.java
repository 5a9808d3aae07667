/*
 * Dispatches the "tradePwdPage" native action from a plain FragmentActivity and checks the started
 * intent's target activity, fragment class and UI plugin extras. It then launches that intent as
 * InvestTradeActivity once for each login state. GlobalApp.user is static and shared, so tearDown
 * sets it back to logged out after every test.
 */
package com.garrira.android.finanace;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.uiplugin.TradePwdH5UiPlugin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.NativeActionDispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The H5 native action "tradePwdPage" opens the trade-password page (the H5 page with the
 * trade-password plugin); shown to a logged-out user, the page hands over to the root page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class InvestTradeActivityTest {

    @After
    public void tearDown() {
        GlobalApp.user.setLoginState(false);
    }

    /**
     * Both tests share this helper, and it asserts on the routing before returning the intent, so
     * a change in routing fails either test here.
     */
    private Intent tradePwdPage() throws Exception {
        FragmentActivity h5 = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The JSON carries the page URL and the navigation title handed to the H5 page.
        assertTrue(NativeActionDispatcher.dispatchAction(h5, "tradePwdPage", new JSONObject("{\"webUrl\":\"/pwd.html\",\"navTitleDesc\":\"Password\"}")));
        Intent started = shadowOf(h5).getNextStartedActivity();
        assertEquals(InvestTradeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(DeprecatedH5Fragment.class.getName(), started.getStringExtra("fragment_instace"));
        assertEquals(TradePwdH5UiPlugin.class, started.getSerializableExtra("key_ui_plugin"));
        return started;
    }

    @Test
    public void loggedInUserStaysOnTheTradePasswordPage() throws Exception {
        GlobalApp.user.setLoginState(true);
        InvestTradeActivity page = Robolectric.buildActivity(InvestTradeActivity.class, tradePwdPage()).setup().get();
        // A logged-in user gets no further activity started, so the trade-password page stays up.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void loggedOutUserIsSentToTheRootPage() throws Exception {
        // No login state is set here, so this test runs with the user logged out as tearDown
        // leaves it.
        InvestTradeActivity page = Robolectric.buildActivity(InvestTradeActivity.class, tradePwdPage()).setup().get();
        assertEquals(RootControllerActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
