/*
 * Opens DiscoveryFragment in CommonActivity with the app's host pointed at a MockWebServer that
 * answers only with 500. It checks that the discovery data request M3110 went out, then waits for
 * the built-in tile labelled with a fixed literal and clicks it. The click is judged by the next
 * activity the host starts: its LAST_PAGE_DATA extra is JSON whose webUrl must be the tile's link.
 */
package com.garrira.android.v2.app.discovery.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;
import com.google.image.ImageDisplayer;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The discovery tab: with its data request failing and nothing cached it shows the built-in tiles, which open their links. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class DiscoveryFragmentTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly; returns the
     * first match, or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void failedLoadShowsTheBuiltInTiles() throws Exception {
        // Six 500 responses are queued before start and are handed out one per request in order,
        // so the data request and the requests around it fail.
        for (int i = 0; i < 6; i++) {
            server.enqueue(new MockResponse().setResponseCode(500));
        }
        server.start();
        DebugConfig.httpsEnabled = false;
        DebugConfig.devConfigLoaded = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        // Two routers are in use: the common one gets the route table, and the v2 one below starts
        // the fragment from a plain activity.
        com.garrira.android.common.jump.JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        JumpRouter.with(home).startFragment(DiscoveryFragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment comes in a CommonActivity started from home. That activity is built from
        // the started intent so the fragment's arguments travel with it.
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        boolean discoveryAsked = false;
        // Takes requests, waiting up to 2 s for each, until one with M3110 is seen or none
        // arrives.
        for (RecordedRequest request; (request = server.takeRequest(2, TimeUnit.SECONDS)) != null && !discoveryAsked; ) {
            discoveryAsked = request.getPath().contains("M3110");
        }
        assertTrue(discoveryAsked);
        View tile = null;
        // Up to 50 rounds of a 100 ms sleep and a main-looper idle while the fallback tiles are
        // laid out.
        for (int i = 0; i < 50 && tile == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            tile = find(host.getWindow().getDecorView(), "陆投社");
        }
        assertNotNull(tile);
        // The label itself may have no click listener, so the search climbs to the nearest parent
        // that has one.
        while (!tile.hasOnClickListeners()) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        // The click hands a jump to the common router; tryJumpDefault followed by an idle carries
        // it out so that the host starts the page.
        com.garrira.android.common.jump.JumpManager.getInstance().tryJumpDefault();
        shadowOf(Looper.getMainLooper()).idle();
        // The built-in tile's own link, opened through the app's router.
        String page = shadowOf(host).getNextStartedActivity().getStringExtra("LAST_PAGE_DATA");
        assertEquals("https://www.readfun.example/yuedu", new org.json.JSONObject(page).getString("webUrl"));
    }
}
