/*
 * Opens route consultdetail with agentid=7 twice from the same plain FragmentActivity, once for
 * each value of the investAgentSwitch setting, and checks what the router started each time. The
 * server answers every request with an empty success result, because only the outgoing request is
 * checked. After ConsultantActivity is built from the started intent, requests are taken from the
 * server until the M6136 one shows up.
 */
package com.garrira.android.v2.app.consultant.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.android.config.ConfigStorage;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;
import com.google.image.ImageDisplayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Route consultdetail: with the consultant switch on, the detail of the linked agent is asked
 * (M6136); with it off, an alert shows and nothing opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ConsultantDetailFragmentTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every path gets the same success envelope; the test reads the recorded requests,
                // not what the page does with the answer.
                return new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{}}");
            }
        });
        server.start();
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        // Registered in setUp so that both jumps in the test resolve against the route table.
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Runs one jump through the router, flushes the main looper and returns the next intent
     * started from top, or null when nothing was started. The shadow hands out each started intent
     * only once, so the second call sees only what its own jump started.
     */
    private Intent route(FragmentActivity top) {
        JumpRouter.getInstance().jump("garrira://consultdetail?agentid=7", JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(top).getNextStartedActivity();
    }

    @Test
    public void switchOffAlertsAndSwitchOnOpensTheAgentsDetail() throws Exception {
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConfigStorage.putString("investAgentSwitch", "0");
        // With the switch set to "0", nothing starts and a dialog is the latest one shown.
        assertNull(route(top));
        assertNotNull(ShadowDialog.getLatestDialog());

        ConfigStorage.putString("investAgentSwitch", "1");
        Intent started = route(top);
        assertNotNull("route opened nothing", started);
        assertEquals(ConsultantActivity.class.getName(), started.getComponent().getClassName());
        // The agentid query value reaches the activity as the KEY_AGENT_ID extra, and isFromScheme
        // marks the route as the caller.
        assertEquals("7", started.getStringExtra("KEY_AGENT_ID"));
        assertTrue(started.getBooleanExtra("isFromScheme", false));

        Robolectric.buildActivity(ConsultantActivity.class, started).setup();
        RecordedRequest request = null;
        // Takes up to 5 requests, waiting up to 2 s for each and idling the main looper in
        // between, and stops at the first whose path has M6136. Any request taken before that one
        // is dropped, and a timeout leaves request null.
        for (int i = 0; i < 5 && (request == null || !request.getPath().contains("M6136")); i++) {
            request = server.takeRequest(2, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no detail request", request);
        assertTrue(request.getPath(), request.getPath().contains("M6136"));
        // The form-decoded body only has to contain the agent id 7.
        assertTrue(URLDecoder.decode(request.getBody().readUtf8(), "UTF-8").contains("7"));
    }
}
