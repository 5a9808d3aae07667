/*
 * Tests logout over the event bus. MyAccountFacade and AppFacade are registered as bus targets
 * around each test, with a logged-in user prepared. Posting MyAccountFacade/logout with an
 * activity must leave the user logged in until the dialog's right button is clicked. After the
 * click the session has ended, LoginNavigator reports a safe logout, and the activity has started
 * one whose class name ends with HomeActivity.
 */
package com.garrira.android.v2.app.myaccount.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.component.R;
import com.garrira.android.v2.app.common.AppFacade;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.bus.EventBus2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logout from the account settings: bus MyAccountFacade/logout asks first, then ends the session and opens home. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class MyAccountFacadeTest {

    /**
     * The same instances registered in setUp must be passed to unregister in tearDown.
     */
    private final MyAccountFacade facade = new MyAccountFacade();
    private final AppFacade appFacade = new AppFacade();

    @Before
    public void setUp() {
        EventBus2.getInstance().registerTarget(facade);
        EventBus2.getInstance().registerTarget(appFacade);
        // GlobalApp.user is shared static state; a user id and login state are set so the logout
        // has a session to end.
        GlobalApp.user.setUserId("u42");
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() {
        // The bus is a singleton, so targets are removed to keep later tests from receiving these
        // facades' posts.
        EventBus2.getInstance().unregister(facade);
        EventBus2.getInstance().unregister(appFacade);
    }

    @Test
    public void confirmedLogoutEndsTheSessionAndOpensHome() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus2.getInstance().post("MyAccountFacade/logout", activity);
        // Idling runs the posted work so the confirm dialog is shown before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The user is still logged in at this point, which shows that logout waits for
        // confirmation.
        assertTrue("logged out before confirming", GlobalApp.user.isLoggedIn());

        // getLatestDialog returns the most recently shown dialog; btn_right is the button this
        // test expects to confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GlobalApp.user.isLoggedIn());
        assertTrue(LoginNavigator.isLoggedOutSafely());
        // getNextStartedActivity returns null when nothing was started, which the next assertion
        // reports.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertNotNull("home not opened", home);
        assertTrue(home.getComponent().getClassName(), home.getComponent().getClassName().endsWith("HomeActivity"));
    }
}
