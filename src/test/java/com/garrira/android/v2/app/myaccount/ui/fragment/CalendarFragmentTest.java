/*
 * Checks that the calendar route opens a screen that requests month data from a MockWebServer and
 * fills a ViewPager. setUp starts the server, turns off HTTPS in DebugConfig, points NetworkSync
 * at the server's host and port and syncs, then logs in; tearDown shuts the server down and logs
 * out. The test registers the routes, triggers the jump and builds the activity the jump started.
 * A dispatcher is set just before that activity is built, so every request gets the same month
 * answer. The test then polls the main looper until the fragment has a view, idles further for the
 * answer to land, and asserts that the pager has at least one page.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Investment calendar as route calendar opens it: the month is asked from the server (M6130) and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class CalendarFragmentTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Plain HTTP is used because the MockWebServer here is started without TLS.
        DebugConfig.httpsEnabled = false;
        // Host and port are written into NetworkSync and applied by sync, so the app's requests go
        // to this server.
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        GlobalApp.user.setLoginState(false);
    }

    @Test
    public void routeLoadsThisMonthIntoThePager() throws Exception {
        // Routes from the generated table must be registered before jump can resolve the route
        // string.
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The jump is carried out by tryJumpDefault, and top's shadow records the start once the
        // looper idles.
        JumpRouter.getInstance().jump("garrira://calendar", JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("route opened nothing", started);

        // The dispatcher is set before the activity is built so its first request is answered; it
        // returns the same body whatever the path.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Both detail lists are empty, so the pager's pages cannot come from detail rows.
                return new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"currentMonth\":\"2026-12\","
                        + "\"systemTime\":\"1797206400000\",\"collectionCalendarDetails\":[],\"repaymentCalendarDetails\":[]}}");
            }
        });
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(FragmentActivity.class), started).setup().get();
        // Waits up to five seconds for the request, which is sent off the main thread.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no calendar request", request);
        // Only the path is checked, and it must contain the key; the path is the failure message.
        assertTrue(request.getPath(), request.getPath().contains("M6130"));
        CalendarFragment page = null;
        // Runs up to 300 rounds of idling plus a 10 ms sleep, about three seconds, until a
        // CalendarFragment with a view exists. The sleep lets the network thread deliver the
        // answer.
        for (int i = 0; i < 300 && page == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof CalendarFragment && f.getView() != null) page = (CalendarFragment) f;
            }
            Thread.sleep(10);
        }
        assertNotNull("calendar page not shown", page);
        // A further 100 rounds, about one second, let the answer be handled and posted back before
        // the pager is read.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager)
                page.getView().findViewById(com.garrira.android.myaccount.R.id.calendar_view_pager);
        // A null adapter and a zero page count both fail this check.
        assertTrue("no month pages", pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
    }
}
