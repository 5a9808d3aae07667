/*
 * Exercises the capital records screen against a MockWebServer in three ways: opening through the
 * route and listing the first tab's rows, recreating the screen, and paging then refreshing with a
 * start date. setUp starts the server, disables HTTPS, points NetworkSync at it and logs in;
 * tearDown shuts the server down. Answers are queued with enqueue and served in order, one per
 * request, so each test queues exactly the responses its requests will consume. Requests are read
 * with takeRequest under a five-second limit. Bodies are URL-decoded before matching, because they
 * arrive encoded.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.v2.app.myaccount.service.CapitalRecordLoader;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Capital records as route moneyhistory opens them: the first tab loads the fund details (M3039) and lists the answered rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class CapitalRecordActivityV2Test {

    /**
     * A fresh server is started in setUp and shut down in tearDown for each test.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Depth-first search of the view tree for the first ListView whose adapter holds at least one
     * item. Empty lists are passed over, so a list that is not filled yet is never returned, and
     * the result is null when none is found.
     */
    private static ListView filledList(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null && ((ListView) view).getAdapter().getCount() > 0) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = filledList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void fundDetailsTabListsTheAnsweredRows() throws Exception {
        // One page of two rows with totalPage 1, so no further page is asked for; the second
        // amount is negative.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"currentPage\":1,\"nextPage\":2,\"totalPage\":1,"
                + "\"data\":[{\"type\":\"Recharge\",\"amount\":100.5,\"createdAt\":\"2026-01-02 10:00\",\"month\":\"2026-01\",\"remark\":\"r1\"},"
                + "{\"type\":\"Withdraw\",\"amount\":-20,\"createdAt\":\"2026-01-03 10:00\",\"month\":\"2026-01\",\"remark\":\"r2\"}],"
                + "\"dataSection\":[{\"date\":\"2026-01\",\"count\":\"2\"}]}}"));
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The jump is carried out by tryJumpDefault, and the start is recorded once the looper
        // idles.
        JumpRouter.getInstance().jump("garrira://moneyhistory", JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(top).getNextStartedActivity();
        // The route must resolve to this activity class and not to some other host.
        assertEquals(CapitalRecordActivityV2.class.getName(), started.getComponent().getClassName());
        CapitalRecordActivityV2 activity = Robolectric.buildActivity(CapitalRecordActivityV2.class, started).setup().get();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no capital record request", request);
        // The key may travel in the path or in the body, so the path and the decoded body are
        // joined before the check.
        assertTrue(request.getPath(), (request.getPath() + URLDecoder.decode(request.getBody().readUtf8(), "UTF-8")).contains("M3039"));
        ListView list = null;
        // Runs up to 300 idle rounds with 10 ms sleeps, stopping as soon as a filled list appears.
        for (int i = 0; i < 300 && list == null; i++) {
            ShadowLooper.idleMainLooper();
            list = filledList(activity.getWindow().getDecorView());
            if (list == null) Thread.sleep(10);
        }
        assertNotNull("no rows listed", list);
        // Two is checked as a minimum rather than an exact count, so adapter items beyond the data
        // rows do not fail it; the count is the failure message.
        assertTrue(String.valueOf(list.getAdapter().getCount()), list.getAdapter().getCount() >= 2);
    }

    @Test
    public void recreatedScreenKeepsOneFragmentPerTab() throws Exception {
        // One empty answer for the request the screen makes on setup.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"currentPage\":1,\"totalPage\":1,\"data\":[]}}"));
        // Built without an intent, so no start date extra is passed.
        org.robolectric.android.controller.ActivityController<CapitalRecordActivityV2> controller =
                Robolectric.buildActivity(CapitalRecordActivityV2.class).setup();
        assertNotNull("no capital record request", server.takeRequest(5, TimeUnit.SECONDS));
        // About half a second of idling lets the answer be handled before the screen is recreated.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Recreate tears the activity down and rebuilds it from its saved state, and the fragment
        // manager restores its fragments as part of that.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        ViewGroup container = (ViewGroup) controller.get().findViewById(com.garrira.android.myaccount.R.id.fragment_container);
        // Three children means one per tab: the restored fragments must not be joined by newly
        // added copies.
        assertEquals(3, container.getChildCount());
    }

    @Test
    public void refreshAfterPagingAFilterAsksForPageOneAgain() throws Exception {
        // Three pages are queued, each pointing nextPage at the following one with totalPage 3, so
        // the loader still has more after page 1.
        for (int page = 1; page <= 3; page++) {
            server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"currentPage\":" + page
                    + ",\"nextPage\":" + (page + 1) + ",\"totalPage\":3,\"data\":[],\"dataSection\":[]}}"));
        }
        // The start date extra must reach the request body, which is checked after the refresh.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CapitalRecordActivityV2.class).putExtra("KEY_START_DATE", "2026-01-01");
        CapitalRecordActivityV2 activity = Robolectric.buildActivity(CapitalRecordActivityV2.class, intent).setup().get();
        // The first tab's fragment is found by its tag, capital_record_0, to reach its loader.
        CapitalRecordLoader loader = ((CapitalRecordFragmentV2) activity.getSupportFragmentManager().findFragmentByTag("capital_record_0")).getRecordLoader();
        assertNotNull("no first page request", server.takeRequest(5, TimeUnit.SECONDS));
        // Waits until the first answer has been applied and the loader reports another page.
        assertTrue(LocalServer.await(loader::hasMore));
        loader.loadMore();
        // loadMore must ask for page 2, consuming the second queued answer.
        assertTrue(URLDecoder.decode(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8(), "UTF-8").contains("\"pageNum\":2"));
        // Refresh must restart at page 1 while keeping the date filter, consuming the third queued
        // answer.
        loader.refresh();
        String body = URLDecoder.decode(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8(), "UTF-8");
        assertTrue(body, body.contains("\"pageNum\":1") && body.contains("2026-01-01"));
        // Idling lets the last answer be delivered before the server is shut down.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
