/*
 * Opens the mygifts route through JumpRouter and JumpManager, finds the GiftListView it shows, and
 * drives paging by calling onScroll directly. A MockWebServer answers every request with totalPage
 * 2 and two gift rows, picking the page number from the form-encoded request body. The sent list
 * records each body, so tests can count requests. failPageTwoOnce makes the next page 2 request
 * fail with HTTP 500. Tests must call openList first, because it fills the rows field that
 * awaitRows reads.
 */
package com.garrira.android.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.garrira.android.DebugConfig;
import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My gifts as route mygifts opens them: the answered gift packages are listed, page by page up to the last. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class GiftFragmentTest {

    private MockWebServer server;
    /**
     * A copy-on-write list, because the dispatcher adds to it on the server thread while the test
     * thread reads its size and entries.
     */
    private final List<String> sent = new CopyOnWriteArrayList<String>();
    /**
     * Set by a test. The dispatcher clears it after failing one page 2 request, so the retry
     * succeeds.
     */
    private boolean failPageTwoOnce;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = request.getBody().readUtf8();
                sent.add(body);
                // The body is URL-encoded, so %22 and %3A stand for a quote and a colon. A body
                // with pageNum "2" counts as page 2; any other body, including one without
                // pageNum, counts as page 1.
                String page = body.contains("pageNum%22%3A%222") ? "2" : "1";
                if ("2".equals(page) && failPageTwoOnce) {
                    failPageTwoOnce = false;
                    return new MockResponse().setResponseCode(500);
                }
                // Every page returns the same rows g1 and g2, so after page 2 the list holds four
                // rows. totalPage 2 makes page 2 the last page.
                return new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"totalPage\":\"2\",\"currentPage\":\"" + page + "\","
                        + "\"data\":[{\"packageCode\":\"g1\",\"packageStatus\":\"1\",\"dealDate\":\"2026-01-02 10:00\",\"cashAmount\":5},"
                        + "{\"packageCode\":\"g2\",\"packageStatus\":\"1\",\"dealDate\":\"2026-01-03 10:00\",\"lumiAmount\":10}]}}");
            }
        });
        server.start();
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        // GlobalApp.user is shared state, so the login set here is undone in tearDown.
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        GlobalApp.user.setLoginState(false);
    }

    /**
     * Searches depth-first from view for the first GiftListView whose adapter has data.
     */
    private static GiftListView list(View view) {
        return list(view, null);
    }

    /** The first list with rows below view, other than skip. */
    private static GiftListView list(View view, View skip) {
        // A list with a null or empty adapter does not match, so the search continues into its
        // children and the views after it.
        if (view != skip && view instanceof GiftListView && rows((GiftListView) view) != null
                && rows((GiftListView) view).getCount() > 0) return (GiftListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GiftListView found = list(((ViewGroup) view).getChildAt(i), skip);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * ListView wraps its adapter in HeaderViewListAdapter once headers or footers are added.
     * Unwrapping it means the count covers data rows only.
     */
    private static ListAdapter rows(GiftListView view) {
        if (view.getAdapter() == null) return null;
        return view.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter() : view.getAdapter();
    }

    /**
     * The data adapter found by the last openList call. awaitRows polls its count.
     */
    private ListAdapter rows;

    private GiftListView openList() throws Exception {
        // Registers every JUMPAGE route so that the mygifts jump has a page to resolve to.
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JumpRouter.getInstance().jump("garrira://mygifts", JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();
        shadowOf(Looper.getMainLooper()).idle();
        // The route's start is read from the shadow of the top activity.
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("route opened nothing", started);
        // Robolectric only records the start, so the test builds the named activity class itself
        // from the started intent.
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(FragmentActivity.class), started).setup().get();
        rows = null;
        // Waits up to 300 rounds until a list exists and its first page holds both rows.
        for (int i = 0; i < 300 && (rows == null || rows.getCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            GiftListView view = list(host.getWindow().getDecorView());
            if (view != null) rows = rows(view);
            Thread.sleep(10);
        }
        assertNotNull("no gift list", rows);
        assertEquals(2, rows.getCount());
        return list(host.getWindow().getDecorView());
    }

    private void awaitRows(int count) throws Exception {
        // Fails unless the same adapter reaches exactly count rows within 300 rounds.
        for (int i = 0; i < 300 && rows.getCount() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, rows.getCount());
    }

    @Test
    public void routeListsTheAnsweredGifts() throws Exception {
        GiftListView view = openList();
        // Scrolled to its end, the list asks page 2 and appends it; at the last page it asks no more.
        view.onScroll(view, 1, 1, 2);
        awaitRows(4);
        // The number of requests once page 2 is in. It is the baseline for proving that no third
        // request is sent.
        int asked = sent.size();
        // firstVisible 3, visibleCount 1 and totalCount 4 put the last row in view with page 2 of
        // 2 already loaded. The loop then waits up to 50 rounds for a request that must not come.
        view.onScroll(view, 3, 1, 4);
        for (int i = 0; i < 50 && sent.size() == asked; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(asked, sent.size());
    }

    @Test
    public void footerOfTheReceivedTabOpensNothing() throws Exception {
        GiftListView sentView = openList();
        // Clicking gift2 shows the received tab's list. Passing sentView as skip lets the search
        // find that other list.
        sentView.getRootView().findViewById(R.id.gift2).performClick();
        GiftListView view = null;
        // The received tab shows its records two a row, above the footer.
        for (int i = 0; i < 300 && view == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            view = list(sentView.getRootView(), sentView);
            Thread.sleep(10);
        }
        assertNotNull("no received list", view);
        // The footer sits right after the headers and data rows. For example, 1 header and 4 rows
        // put the footer at position 5.
        int footer = view.getHeaderViewsCount() + rows(view).getCount();
        View footerView = view.getAdapter().getView(footer, null, view);
        view.performItemClick(footerView, footer, view.getItemIdAtPosition(footer));
        shadowOf(Looper.getMainLooper()).idle();
        // A click on the footer must start no activity.
        assertNull(shadowOf((Activity) view.getContext()).getNextStartedActivity());
    }

    @Test
    public void aPageThatFailedIsAskedAgain() throws Exception {
        GiftListView view = openList();
        // Only the next page 2 request fails, because the dispatcher resets the flag.
        failPageTwoOnce = true;
        int asked = sent.size();
        view.onScroll(view, 1, 1, 2);
        // Scrolled to the end again once the failure is shown, the list asks once more.
        for (int i = 0; i < 300 && sent.size() < asked + 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            view.onScroll(view, 1, 1, 2);
            Thread.sleep(10);
        }
        awaitRows(4);
        // The last body sent must ask for page 2. The body is used as the failure message.
        assertTrue(sent.get(sent.size() - 1), sent.get(sent.size() - 1).contains("pageNum%22%3A%222"));
    }
}
