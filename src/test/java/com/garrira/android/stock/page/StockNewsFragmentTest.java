/*
 * Swaps StockApiClient's static base URL for a MockWebServer holding one queued reply: page 1 of 3
 * with two news items. StockNewsFragment is opened in a RootControllerActivity through JumpRouter.
 * The test then takes the first request the server received within five seconds, checks that it
 * names S1012, and pumps the main looper until the list fills. tearDown restores the saved base
 * URL and shuts the server down.
 */
package com.garrira.android.stock.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.stock.R;
import com.garrira.android.stock.model.b.StockApiClient;
import com.garrira.android.stock.model.data.StockNewsEntity;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stock news list as the stock home's "more" opens it: page 1 of S1012 fills the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class StockNewsFragmentTest {

    private final MockWebServer server = new MockWebServer();
    private String savedBaseUrl;

    @Before
    public void setUp() throws Exception {
        server.start();
        savedBaseUrl = StockApiClient.baseUrl;
        StockApiClient.baseUrl = server.url("").toString().replaceAll("/$", "");
    }

    @After
    public void tearDown() throws Exception {
        StockApiClient.baseUrl = savedBaseUrl;
        server.shutdown();
    }

    /**
     * Unwraps a HeaderViewListAdapter, which is present when the list has headers or footers, so
     * counts and positions refer to news items only.
     */
    private static ListAdapter items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Test
    public void firstPageOfNewsFillsTheList() throws Exception {
        // Only one reply is queued, so only the first request gets this body.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"totalPage\":3,\"data\":["
                + "{\"foreignId\":\"f1\",\"title\":\"Market opens higher\",\"startAt\":\"09:30\"},"
                + "{\"foreignId\":\"f2\",\"title\":\"Banks lead gains\",\"startAt\":\"10:00\"}]}}"));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        JumpRouter.with(from).target(StockNewsFragment.class).launchIn(RootControllerActivity.class);
        Intent next = shadowOf(from).getNextStartedActivity();
        RootControllerActivity page = Robolectric.buildActivity(RootControllerActivity.class, next).setup().get();
        // Runs the work posted during setup so the request can go out.
        shadowOf(Looper.getMainLooper()).idle();

        // Waits up to 5 s and returns null if nothing arrived, which the next assertion reports.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no news request reached the server", request);
        // The code is searched in the path and body together, so either placement passes.
        String body = request.getPath() + " " + request.getBody().readUtf8();
        assertTrue(body, body.contains("S1012"));
        ListView list = (ListView) page.findViewById(R.id.list_view);
        // Runs up to 300 rounds of looper idle plus a 10 ms sleep, stopping at the first non-empty
        // list.
        for (int i = 0; i < 300 && items(list).getCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(2, items(list).getCount());
        assertEquals("Banks lead gains", ((StockNewsEntity.NewItem) items(list).getItem(1)).getTitle());
    }
}
