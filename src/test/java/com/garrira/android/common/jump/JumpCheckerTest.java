package com.garrira.android.common.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.push.notification.PushAction;
import com.garrira.android.push.notification.PushNotifyData;
import com.garrira.android.v2.app.myaccount.ui.fragment.CalendarFragment;
import com.garrira.android.v2.app.user.UserFacade;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import service.garrira.common.EventBus2;
import service.garrira.common.LoginConstants;

/** The checks JumpManager runs before a routed page opens: expiry, owner, missing page, login, background time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class JumpCheckerTest {

    @Rule
    public final LocalServer local = new LocalServer();
    private FragmentActivity top;

    @Before
    public void setUp() {
        // This bus is named in full because the imported EventBus2, used for the login result
        // below, is a different class.
        com.garrira.android.v2.base.component.bus.EventBus2.getInstance().registerTarget(new UserFacade());
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        // "u1" is the id that a link's useid parameter is compared against in the first test.
        GlobalApp.user.setUserId("u1");
        GlobalApp.user.setLoginState(true);
        top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        GlobalApp.user.setLoginState(false);
        // Only the last test sets these proxy properties; clearing them keeps its proxy from
        // reaching later tests.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Each jump in this class is followed by tryJumpDefault and a drained main looper before
     * anything is checked.
     */
    private static void run() {
        JumpManager.getInstance().tryJumpDefault();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each TextView's text is followed by '|', so a dialog with title "A" and message "B" reads
     * "A|B|".
     */
    private static String alert() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static String text(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void anExpiredPushOrAnotherUsersLinkOpensNothing() {
        PushNotifyData push = new PushNotifyData();
        // An end time in 2000 has passed, so the push counts as expired and opens nothing.
        push.endTime = "2000-01-01 00:00:00";
        push.action = new PushAction();
        push.action.url = "garrira://calendar";
        JumpRouter.getInstance().jumpFromPush(push);
        run();
        assertNull(shadowOf(top).getNextStartedActivity());
        assertTrue(alert().contains("消息已过期"));
        ShadowDialog.getLatestDialog().dismiss();

        // useid "u2" does not match the logged-in "u1", so the link is refused.
        JumpRouter.getInstance().jump("garrira://calendar?needlogin=1&useid=u2", JumpHandler.JumpType.JUMP_TYPE_INNER);
        run();
        assertNull(shadowOf(top).getNextStartedActivity());
        assertTrue(alert().contains("权限不足，无法查看"));
        ShadowDialog.getLatestDialog().dismiss();

        JumpRouter.getInstance().jump("garrira://calendar?needlogin=1&useid=u1", JumpHandler.JumpType.JUMP_TYPE_INNER);
        run();
        // The matching id opens the page, and the started intent's "fragment_instace" extra names
        // CalendarFragment.
        assertEquals(CalendarFragment.class.getName(), shadowOf(top).getNextStartedActivity().getStringExtra("fragment_instace"));
    }

    @Test
    public void aLinkThatNeedsLoginWaitsForTheLoginResult() {
        // Logged out, so a needlogin link must first start a screen that is not
        // RootControllerActivity.
        GlobalApp.user.setLoginState(false);
        JumpRouter.getInstance().jump("garrira://calendar?needlogin=1", JumpHandler.JumpType.JUMP_TYPE_INNER);
        run();
        Intent lock = shadowOf(top).getNextStartedActivity();
        assertNotNull("the login screen opened", lock);
        assertTrue(lock.getComponent().getClassName(), !lock.getComponent().getClassName().endsWith("RootControllerActivity"));

        // The state is set to logged in before the result event is published, so the held jump can
        // go through when the event arrives.
        GlobalApp.user.setLoginState(true);
        Bundle result = new Bundle();
        result.putInt(LoginStateListener.KEY_LOGIN_RESULT_NAME, 1);
        // Result 1 under LoginConstants.loginType lets the held calendar jump go on.
        EventBus2.getInstance().publishWithData(LoginConstants.loginType, null, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CalendarFragment.class.getName(), shadowOf(top).getNextStartedActivity().getStringExtra("fragment_instace"));
    }

    @Test
    public void afterFiveMinutesInTheBackgroundOnlyLoginPagesOpen() {
        // Six minutes since "BackHomeTime" is past the five-minute limit, so the calendar page
        // stays closed.
        SharedPrefsHelper.getInstance().saveLong("BackHomeTime", System.currentTimeMillis() - 6 * 60 * 1000L);
        JumpRouter.getInstance().jump("garrira://calendar", JumpHandler.JumpType.JUMP_TYPE_INNER);
        run();
        assertNull(shadowOf(top).getNextStartedActivity());

        // One minute is within the limit, so the same link opens.
        SharedPrefsHelper.getInstance().saveLong("BackHomeTime", System.currentTimeMillis() - 60 * 1000L);
        JumpRouter.getInstance().jump("garrira://calendar", JumpHandler.JumpType.JUMP_TYPE_INNER);
        run();
        assertNotNull(shadowOf(top).getNextStartedActivity());
    }

    @Test
    public void anUnknownKeyChecksForAnUpdate() throws Exception {
        // The check goes to the app's fixed API host (UrlBuilder.apiBase); the local server answers it as the HTTP proxy.
        System.setProperty("http.proxyHost", local.server.getHostName());
        // Set just before the jump so that the update request the unknown key triggers goes to the
        // local server.
        System.setProperty("http.proxyPort", String.valueOf(local.server.getPort()));
        JumpRouter.getInstance().jump("garrira://nosuchpage", JumpHandler.JumpType.JUMP_TYPE_INNER);
        run();
        assertTrue(alert().contains("页面不存在"));
        // The request recorded under "get-update-info" must carry platform=ANDROID.
        assertTrue(local.request("get-update-info").contains("platform=ANDROID"));
    }
}
