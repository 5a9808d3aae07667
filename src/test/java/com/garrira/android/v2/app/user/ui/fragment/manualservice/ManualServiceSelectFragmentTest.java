/*
 * Points the app's network layer at a local MockWebServer, then runs two stages in order. First it
 * resolves an inner route through the jump router and checks that the route starts
 * ManualServiceActivity. Then it launches that activity from the captured intent and inspects the
 * one request it sends. setUp and tearDown give each test a fresh server on its own port. The host
 * rewrite and the HTTPS switch must happen before NetworkSync.sync and before any request goes
 * out. The final check joins the request path and the URL-decoded body, so each expected field
 * matches wherever it was sent.
 */
package com.garrira.android.v2.app.user.ui.fragment.manualservice;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.v2.app.user.ui.activity.ManualServiceActivity;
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

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Manual service as route personservicelistpage?requestfrom=0 opens it: the service selection
 * for a forgotten login password pre-checks its services with the server (M7320).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ManualServiceSelectFragmentTest {

    /**
     * Created anew in setUp for each test; its host name and port become the address the app
     * calls.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // HTTPS is switched off because MockWebServer here speaks plain HTTP. NetworkSync.sync
        // runs only after this flag and the host field are set, so both values are in place when
        // it runs.
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
    }

    @After
    public void tearDown() throws Exception {
        // Shuts the server down so its port and threads are released between tests.
        server.shutdown();
    }

    @Test
    public void forgottenPasswordEntryPreChecksItsServices() throws Exception {
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        // A bare FragmentActivity serves as the top activity; its shadow records whatever intent
        // the route starts.
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The jump is queued as an inner jump, and tryJumpDefault then runs it. Idling the main
        // looper afterwards flushes any work the jump posted before the started intent is read.
        JumpRouter.getInstance().jump("garrira://personservicelistpage?requestfrom=0", JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // would not return it again.
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("route opened nothing", started);
        assertEquals(ManualServiceActivity.class.getName(), started.getComponent().getClassName());

        // The response is queued before the activity is built, so the first request the activity
        // makes gets this body. The body has a success code and an empty service list.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"artificalServices\":[]}}"));
        Robolectric.buildActivity(ManualServiceActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Blocks for up to five seconds and returns null if nothing arrived, which the next
        // assertion reports.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no pre-check request", request);
        // Reading the body consumes its buffer. The decoded string is kept in sent so a failed
        // assertion prints everything that was sent.
        String sent = request.getPath() + URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
        assertTrue(sent, sent.contains("M7320") && sent.contains("\"entry\":\"resetLoginPwd\"")
                && sent.contains("\"services\":\"findLoginPassword\""));
    }
}
