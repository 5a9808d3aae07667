/*
 * Drives the vipclub route end to end under Robolectric against a MockWebServer that holds one
 * canned club reply. The test points the network layer at that server, registers the jump routes,
 * and jumps from a bare activity. It then builds CommonActivity from the intent the jump started,
 * so the page sends its request and renders inside that host. Finally it checks the request path
 * and polls the main looper until the headers show the reply's values.
 */
package com.garrira.android.v2.app.discovery.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.garrira.android.DebugConfig;
import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.fragment.CommonActivity;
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

/** Route "vipclub": the VIP club page asks for the member's club data and shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class VIPUncommonFragmentTest {
    /**
     * A new server is created for each test instance, and stop() shuts it down after each test.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void clubDataOfTheReplyIsShown() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"name\":\"Ann\","
                + "\"vipGroup\":\"RANK_02\",\"vipGroupDesc\":\"Silver\",\"aum\":\"100\",\"islogin\":true}}"));
        server.start();
        // These globals are set before NetworkSync.sync() runs, so the page's request goes to the
        // mock server's host:port over plain HTTP.
        DebugConfig.httpsEnabled = false;
        DebugConfig.devConfigLoaded = true;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        // The vipclub link needs the JUMPAGE routes registered, or it has no page to resolve to.
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JumpRouter.getInstance().jump("garrira://vipclub", JumpHandler.JumpType.JUMP_TYPE_INNER);
        // tryJumpDefault and the looper idle run before the intent is read, so the jump has
        // actually started an activity on top.
        JumpManager.getInstance().tryJumpDefault();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not launch started activities by itself, so the page is hosted by
        // building CommonActivity from that intent.
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // takeRequest returns null if nothing arrives within five seconds, and the getPath call
        // then fails the test.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request.getPath(), request.getPath().contains("M6122"));
        TextView level = (TextView) host.findViewById(R.id.txt_vip_login_header_vip_level_title);
        // The reply lands asynchronously, so the loop sleeps 100 ms and idles the looper up to 50
        // times, about five seconds in all.
        for (int i = 0; i < 50 && !"Silver".contentEquals(level.getText()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Silver is the reply's vipGroupDesc and Ann is its name, so both headers come from the
        // same result object.
        assertEquals("Silver", level.getText().toString());
        assertEquals("Ann", ((TextView) host.findViewById(R.id.vip_login_header_username_title)).getText().toString());
    }
}
