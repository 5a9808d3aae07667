/*
 * Robolectric test that routes to the points detail page, answers its request from an OkHttp
 * MockWebServer, and checks that the visible list fragment's adapter holds both answered rows.
 * setUp points NetworkSync at the mock server over plain HTTP and logs the user in, and tearDown
 * stops the server and logs out. The test idles the main looper repeatedly, searching each visible
 * LumiDetailListFragment's view tree for a ListView with the recursive list helper.
 */
package com.garrira.android.lumiworld.detail;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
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

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Points detail as route mypointdetail opens it: the first tab lists the M6120 items. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LumiDetailActivityTest {

    /**
     * A fresh server per test, started in setUp and shut down in tearDown.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // HTTPS is turned off because MockWebServer serves plain HTTP here, and the host is given
        // as host:port, the address the server is listening on.
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        // sync is called after the host changes, so the new host is set before the page sends
        // anything.
        NetworkSync.sync();
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        GlobalApp.user.setLoginState(false);
    }

    /**
     * Depth-first search that returns the first ListView in the tree, the view itself included, or
     * null when there is none; a null view fails both instanceof checks and returns null.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void firstTabListsTheAnsweredItems() throws Exception {
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JumpRouter.getInstance().jump("garrira://mypointdetail", JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("route opened nothing", started);
        assertEquals(LumiDetailActivity.class.getName(), started.getComponent().getClassName());

        final String answer = ("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"currentPage\":1,\"nextPage\":2,\"totalPage\":1,"
                + "\"data\":[{\"occurTime\":\"2026-01-02\",\"remark\":\"sign in\",\"amount\":\"+10\"},{\"occurTime\":\"2026-01-03\",\"remark\":\"gift\",\"amount\":\"-5\"}]}}");
        // The dispatcher is installed before the activity is built, because the page sends its
        // request during setup; every request gets the same two-item answer, whatever its path.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(answer);
            }
        });
        LumiDetailActivity host = Robolectric.buildActivity(LumiDetailActivity.class, started).setup().get();
        // takeRequest waits up to 5 seconds and returns null on timeout, which the next assert
        // reports.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no points detail request", request);
        // The path and the URL-decoded body are joined, so M6120 and the JSON field match wherever
        // the client puts them.
        String sent = request.getPath() + URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
        assertTrue(sent, sent.contains("M6120") && sent.contains("\"requestPage\":\"1\""));
        android.widget.ListAdapter adapter = null;
        // Polls up to 300 times with 10 ms sleeps, about 3 seconds of real time, until a visible
        // list fragment's adapter has at least two rows; the reply arrives asynchronously, so one
        // idle is not enough.
        for (int i = 0; i < 300 && (adapter == null || adapter.getCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof LumiDetailListFragment && f.isVisible() && list(f.getView()) != null) {
                    android.widget.ListAdapter a = list(f.getView()).getAdapter();
                    // A ListView with headers or footers wraps its adapter, so it is unwrapped to
                    // count only the data rows.
                    if (a instanceof android.widget.HeaderViewListAdapter) a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
                    adapter = a;
                }
            }
            Thread.sleep(10);
        }
        assertNotNull(adapter);
        // Exactly two, matching the two entries in the answer's data array.
        assertEquals(2, adapter.getCount());
    }
}
