/*
 * Opens the home activity for a logged-in user against a LocalServer that answers the account info
 * request, then switches to the account tab through the app's jump intent. The test counts
 * recorded account/accountInfo requests, waits for the tab's first load, then drags the tab's
 * PullScrollView down with synthetic touch events. It requires exactly one more account request
 * after the release.
 */
package com.garrira.android.v2.base.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.garrira.android.account.AccountInfo;
import com.garrira.android.activity.HomeActivity;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.ui.MyAccountFragment;
import com.garrira.android.v2.app.common.AppFacade;
import com.garrira.android.v2.app.user.UserFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.net.LocalServer;
import com.google.image.ImageDisplayer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The account tab pulled down past its header: the tab asks for its account data again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class PullScrollViewTest {

    /**
     * Before each test the rule starts the server and points the app's host at it; afterwards it
     * shuts the server down and restores the host.
     */
    @Rule
    public final LocalServer local = new LocalServer();

    @After
    public void tearDown() {
        // The login state lives on the shared GlobalApp.user, so it is reset here or later tests
        // would start logged in.
        GlobalApp.user.setLoginState(false);
    }

    /**
     * Counts the recorded requests whose path or decoded body mentions account/accountInfo.
     */
    private int accountRequests() {
        int n = 0;
        for (String r : local.requests) {
            if (r.contains("account/accountInfo")) n++;
        }
        return n;
    }

    private static void touch(PullScrollView view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same; x stays at 50 and only y changes.
        MotionEvent event = MotionEvent.obtain(now, now, action, 50f, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to its pool once it has been dispatched.
        event.recycle();
        // Advancing 50 ms of looper time lets work the view posts in reaction to each event run
        // before the next one arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void pullingTheAccountTabPastItsHeaderReloadsIt() throws Exception {
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        EventBus2.getInstance().registerTarget(new AppFacade());
        EventBus2.getInstance().registerTarget(new UserFacade());
        GlobalApp.user.setAccountInfo(new AccountInfo());
        GlobalApp.user.setLoginState(true);
        // Matched against path plus body; LocalServer wraps this JSON as the result of a reply
        // with code 0000.
        local.answer("account/accountInfo", "{\"userInfo\":{\"userName\":\"abc\"}}");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        HomeJumpBuilder.create(home).setTab(NaviTab.NAVI_ACCOUNT).launch();
        // launch() starts an intent instead of switching the tab directly; the intent is delivered
        // back to the same activity below.
        Intent jump = shadowOf(home).getNextStartedActivity();
        controller.newIntent(jump);
        // Pausing and resuming after newIntent puts the activity through the steps it takes when
        // it receives a new intent.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        MyAccountFragment tab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyAccountFragment) tab = (MyAccountFragment) f;
        }
        assertNotNull("no account tab", tab);
        // Waits for the tab's first load so the baseline includes it.
        LocalServer.await(() -> accountRequests() >= 1);
        int before = accountRequests();

        PullScrollView scroll = (PullScrollView) tab.getView().findViewById(R.id.myaccount_scrollview);
        // Down at y=10, then eleven moves from 60 to 1060 in steps of 100, a drag of 1050 pixels.
        touch(scroll, MotionEvent.ACTION_DOWN, 10f);
        for (float y = 60f; y <= 1060f; y += 100f) {
            touch(scroll, MotionEvent.ACTION_MOVE, y);
        }
        touch(scroll, MotionEvent.ACTION_UP, 1060f);
        // Gives the release handling 300 ms of looper time to start the reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        LocalServer.await(() -> accountRequests() > before);
        // One pull should make exactly one new request.
        assertEquals(before + 1, accountRequests());
    }
}
