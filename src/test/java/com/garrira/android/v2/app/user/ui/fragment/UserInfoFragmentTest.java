/*
 * Opens personal info through the "MyAccountFacade/gotoUserInfo" bus key, with a logged-in user
 * "abc". LocalServer answers M2111 with a user name and a masked phone number. The page is shown
 * either in the activity the bus starts or in the top activity itself, and both cases are handled.
 * The test polls until the page's user-name view shows "abc", then reads the phone view from the
 * same window.
 */
package com.garrira.android.v2.app.user.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.myaccount.bridge.MyAccountFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal info (bus gotoUserInfo): the page asks M2111 and shows the user name and phone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class UserInfoFragmentTest {

    /**
     * The rule answers requests by message code through answer and keeps what was sent. The
     * request method returns a recorded request for one code, and requests lists them all for
     * failure messages.
     */
    @Rule
    public final LocalServer local = new LocalServer();
    /**
     * The facade must be registered on the bus for the gotoUserInfo key to reach it. tearDown
     * unregisters it so other tests do not inherit it.
     */
    private final MyAccountFacade facade = new MyAccountFacade();

    @Before
    public void setUp() {
        // Logs the user in before the page opens, because the shared GlobalApp.user state persists
        // across tests. tearDown logs the user back out.
        GlobalApp.user.setLoginState(true);
        GlobalApp.user.setUserName("abc");
        EventBus2.getInstance().registerTarget(facade);
    }

    @After
    public void tearDown() {
        EventBus2.getInstance().unregister(facade);
        GlobalApp.user.setLoginState(false);
    }

    @Test
    public void answeredUserInfoIsShown() throws Exception {
        local.answer("M2111", "{\"userInfo\":{\"userName\":\"abc\",\"mobileNoSecret\":\"138****1111\"},"
                + "\"currentUserStatus\":{\"nameAuthentication\":\"0\"},\"accountSecurity\":{\"cardBind\":{\"cardCounts\":\"3\"}}}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EventBus2.getInstance().post("MyAccountFacade/gotoUserInfo", top);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // If the bus started an activity, that activity is built from the intent's class so its
        // fragments can be searched. Otherwise the page is expected in top.
        Intent started = shadowOf(top).getNextStartedActivity();
        final Activity host = started == null ? top
                : Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        assertNotNull(String.valueOf(local.requests), local.request("M2111"));
        final TextView[] name = new TextView[1];
        // Polls until the user-info fragment has a view and its name field reads "abc". The
        // one-slot array carries the view out of the lambda.
        assertTrue("user name not shown", LocalServer.await(() -> {
            for (Fragment f : ((FragmentActivity) host).getSupportFragmentManager().getFragments()) {
                if (f instanceof UserInfoFragment && f.getView() != null) name[0] = (TextView) f.getView().findViewById(R.id.user_info_username);
            }
            return name[0] != null && "abc".contentEquals(name[0].getText());
        }));
        // The phone view is found from the same root as the name view, and it must show the masked
        // number exactly as answered.
        TextView mobile = (TextView) name[0].getRootView().findViewById(R.id.user_info_mobile);
        assertTrue(String.valueOf(mobile.getText()), "138****1111".contentEquals(mobile.getText()));
    }
}
