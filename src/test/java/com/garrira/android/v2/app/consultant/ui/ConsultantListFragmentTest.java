/*
 * Opens route lutvagentlist, builds ConsultantActivity from the started intent and polls until the
 * list fragment's ListView holds the two agents that the M6135 answer returns. The status requests
 * come through the proxy to the same dispatcher, with their full URL in the path. statusRequests
 * drains the server's recorded requests, so the status count is taken once after the list loads
 * and again after the main looper's clock has moved on by 6 s.
 */
package com.garrira.android.v2.app.consultant.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.finance.R;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.inject.RouteTable;
import com.google.image.ImageDisplayer;
import com.garrira.inject.RouteType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video consultant list as route lutvagentlist opens it: M6135 agents listed, and their
 * status asked again 6 s later. The agent status server sits on a fixed host, so the local
 * server answers it as the JVM's HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ConsultantListFragmentTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The agent list M6135 gets page 1 of 1 with agents 7 and 8 (codes a7 and a8) and
                // notice paused "0". Every other path, the status calls included, gets an empty
                // success result.
                if (request.getPath().contains("M6135")) {
                    return new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"currentPage\":\"1\",\"nextPage\":\"1\","
                            + "\"totalPage\":\"1\",\"notice\":{\"paused\":\"0\"},\"data\":[{\"id\":\"7\",\"agentCode\":\"a7\",\"agentName\":\"Li\"},"
                            + "{\"id\":\"8\",\"agentCode\":\"a8\",\"agentName\":\"Wang\"}]}}");
                }
                return new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{}}");
            }
        });
        server.start();
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        // The proxy uses the host and port of the started server. The properties are JVM-wide, so
        // tearDown clears them before other tests run.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    /**
     * Takes recorded requests until none arrives within 300 ms and counts the status calls for
     * both listed agents, whose codes joined as a7,a8 appear URL-encoded as a7%2Ca8. Taken
     * requests are gone from the server, so each call counts only what arrived since the previous
     * one.
     */
    private int statusRequests() throws Exception {
        int n = 0;
        RecordedRequest r;
        while ((r = server.takeRequest(300, TimeUnit.MILLISECONDS)) != null) {
            if (r.getPath().contains("/agentStates?") && r.getPath().contains("a7%2Ca8")) n++;
        }
        return n;
    }

    /**
     * Returns the number of data rows in the list, or 0 while the list or its adapter is missing;
     * header and footer views held by a HeaderViewListAdapter are left out.
     */
    private static int rows(ListView list) {
        if (list == null || list.getAdapter() == null) return 0;
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : list.getAdapter().getCount();
    }

    @Test
    public void routeListsTheAgentsAndRefreshesTheirStatus() throws Exception {
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JumpRouter.getInstance().jump("garrira://lutvagentlist", JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("route opened nothing", started);
        assertEquals(ConsultantActivity.class.getName(), started.getComponent().getClassName());

        ConsultantActivity host = Robolectric.buildActivity(ConsultantActivity.class, started).setup().get();
        ListView list = null;
        // Up to 300 rounds of a main-looper idle plus a 10 ms sleep. The list view is looked up
        // again each round until it shows 2 rows.
        for (int i = 0; i < 300 && rows(list) < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof ConsultantListFragment && f.getView() != null) list = (ListView) f.getView().findViewById(R.id.list_view);
            }
            Thread.sleep(10);
        }
        assertNotNull(list);
        assertEquals(2, rows(list));
        assertEquals("status of the listed agents asked once", 1, statusRequests());
        // idleFor moves the main looper's clock on by 6 s and runs whatever is posted within that
        // time, so the delayed refresh fires without a real wait. Exactly one new status call must
        // follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("status not asked again after 6 s", 1, statusRequests());
    }
}
