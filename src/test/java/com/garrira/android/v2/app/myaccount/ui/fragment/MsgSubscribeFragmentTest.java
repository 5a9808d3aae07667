/*
 * Tests the message subscription list reached by its route, against a MockWebServer whose queued
 * answers are consumed one per request. setUp starts the server, turns HTTPS off, points
 * NetworkSync at it and logs in; tearDown shuts it down and logs out. The helpers share one
 * polling pattern: idle the main looper, inspect the current views, sleep 10 ms and retry up to
 * 300 times, because answers come back on a network thread. The tests check the listed count for a
 * normal answer and for a closeable scene that has no channels. They also follow the mask as it
 * moves from a network error to a 9999 error to the list on successive retries.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.myaccount.R;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message subscription as route msgsubscribelist opens it: the M9005 scenes are listed, under a mask while they load. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class MsgSubscribeFragmentTest {

    /**
     * Started and shut down once per test.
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
        GlobalApp.user.setLoginState(false);
    }

    /**
     * Two scenes, each with an SMS channel and an off channel, with status 1 on one of the two;
     * the list must show exactly these two rows.
     */
    private static final String ROWS = "{\"code\":\"0000\",\"message\":\"\",\"result\":{\"subscribeList\":["
            + "{\"title\":\"Trades\",\"sceneName\":\"trade\",\"channels\":[{\"name\":\"SMS\",\"displayName\":\"SMS\",\"status\":\"1\"},{\"name\":\"close\",\"displayName\":\"Off\",\"status\":\"0\"}]},"
            + "{\"title\":\"Repayments\",\"sceneName\":\"repay\",\"channels\":[{\"name\":\"SMS\",\"displayName\":\"SMS\",\"status\":\"0\"},{\"name\":\"close\",\"displayName\":\"Off\",\"status\":\"1\"}]}]}}";

    /** Opens the page through its route, as the settings screen does. */
    private static FragmentActivity openRoute() throws Exception {
        // Routes must be registered before the jump can resolve the route string.
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JumpRouter.getInstance().jump("garrira://msgsubscribelist", JumpHandler.JumpType.JUMP_TYPE_INNER);
        // The jump runs here, and idling lets top's shadow record the start.
        JumpManager.getInstance().tryJumpDefault();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("route opened nothing", started);
        // Robolectric only records the start, so the named activity is built with the intent and
        // set up.
        return (FragmentActivity) Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(FragmentActivity.class), started).setup().get();
    }

    /** Runs the main looper until the page's list holds two rows, and returns the list. */
    private static ListView awaitRows(FragmentActivity host) throws InterruptedException {
        ListView list = null;
        // Stops after 300 rounds, or once a list exists with two or more items; a null list or one
        // with fewer items keeps polling.
        for (int i = 0; i < 300 && (list == null || list.getAdapter().getCount() < 2); i++) {
            list = listOf(host);
            Thread.sleep(10);
        }
        assertNotNull(list);
        return list;
    }

    /**
     * Idles, then returns the list from the first MsgSubscribeFragment that has a view, or null
     * before that view exists.
     */
    private static ListView listOf(FragmentActivity host) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof MsgSubscribeFragment && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.account_msg_subscribe_list);
            }
        }
        return null;
    }

    /**
     * Polls until the mask shows a view of the given type, then asserts both, so a timeout fails
     * naming the type actually shown.
     */
    private static void awaitMask(GarriraMaskView mask, GarriraMaskView.MaskViewType type) throws InterruptedException {
        for (int i = 0; i < 300 && (mask.getCurrentShowView() == null || mask.getCurrentShowViewType() != type); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(type, mask.getCurrentShowViewType());
        assertNotNull(mask.getCurrentShowView());
    }

    @Test
    public void routeListsTheAnsweredScenes() throws Exception {
        // One answer for the list request the page makes when it opens.
        server.enqueue(new MockResponse().setBody(ROWS));
        FragmentActivity host = openRoute();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no subscription request", request);
        // The key must appear in the path; the path is the failure message.
        assertTrue(request.getPath(), request.getPath().contains("M9005"));
        assertEquals(2, awaitRows(host).getAdapter().getCount());
    }

    @Test
    public void closeableSceneWithoutChannelsIsListed() throws Exception {
        // The first scene has no channels but is marked closeable, and it must still count as a
        // row, which gives two.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"subscribeList\":["
                + "{\"title\":\"Trades\",\"sceneName\":\"trade\",\"closeable\":\"1\"},"
                + "{\"title\":\"Repayments\",\"sceneName\":\"repay\",\"channels\":[{\"name\":\"SMS\",\"displayName\":\"SMS\",\"status\":\"1\"}]}]}}"));
        FragmentActivity host = openRoute();
        assertEquals(2, awaitRows(host).getAdapter().getCount());
    }

    @Test
    public void maskRetriesAfterErrorsAndLeavesOnceTheRowsArrive() throws Exception {
        // Binding to port 0 takes a free port, and closing it leaves a port nothing listens on, so
        // the first load fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        NetworkSync.garriraHost = "127.0.0.1:" + closed.getLocalPort();
        NetworkSync.sync();
        FragmentActivity host = openRoute();
        // The list's parent is the mask view that covers it.
        GarriraMaskView mask = (GarriraMaskView) listOf(host).getParent();
        // A refused connection must show the network-failure mask.
        awaitMask(mask, GarriraMaskView.MaskViewType.ERROR_HTTP_FAIL_NETWORK);

        // The host is switched back to the live server before the retry, and sync applies the
        // change.
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        // An answer with code 9999 and no result.
        server.enqueue(new MockResponse().setBody("{\"code\":\"9999\",\"message\":\"busy\"}"));
        // Clicking the mask's shown view retries the load.
        mask.getCurrentShowView().performClick();
        // The 9999 answer must show its own error type rather than the network one.
        awaitMask(mask, GarriraMaskView.MaskViewType.ERROR_MAPP_FAIL_9999);

        // The third try is answered with the two rows.
        server.enqueue(new MockResponse().setBody(ROWS));
        mask.getCurrentShowView().performClick();
        assertEquals(2, awaitRows(host).getAdapter().getCount());
        // No mask view may remain once the rows are listed.
        assertNull("mask left over the rows", mask.getCurrentShowView());
    }
}
