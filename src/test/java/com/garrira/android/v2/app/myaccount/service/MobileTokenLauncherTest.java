/*
 * Tests MobileTokenLauncher.openMobileToken, which asks the server for the token status and opens
 * a page in CommonActivity. The helper open() queues one answer with the given tokenStatus, opens
 * from a new activity, checks that a request arrived, and polls for the started intent. The test
 * then compares the fragment_instace extra: status "0" must give MobileTokenOpenFragment and "2"
 * must give MobileTokenDisplayFragment. setUp and tearDown point the network layer at the mock
 * server and back.
 */
package com.garrira.android.v2.app.myaccount.service;

import android.app.Activity;
import android.content.Intent;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.app.myaccount.ui.fragment.MobileTokenDisplayFragment;
import com.garrira.android.v2.app.myaccount.ui.fragment.MobileTokenOpenFragment;
import com.garrira.android.v2.base.net.NetworkSync;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mobile token entry of the account settings: the token status decides whether the setup
 * page or the display page opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class MobileTokenLauncherTest {

    /**
     * A new server is created in setUp and shut down in tearDown for each test.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Plain http and the server's host:port are set before sync() so requests reach the mock
        // server.
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        NetworkSync.garriraHost = null;
        DebugConfig.httpsEnabled = true;
        NetworkSync.sync();
    }

    /**
     * A new activity per call means a second call's getNextStartedActivity cannot return the
     * intent from the first call.
     */
    private Intent open(String tokenStatus) throws Exception {
        // The status is spliced in as a JSON string. Each call queues exactly one answer, consumed
        // by that call's request.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"tokenStatus\":\"" + tokenStatus + "\"}}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobileTokenLauncher.openMobileToken(activity);
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no token status request reached the server", request);
        Intent next = null;
        // Up to 300 passes (about three seconds), sleeping 10 ms only when no intent has been
        // recorded yet.
        for (int i = 0; i < 300 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) Thread.sleep(10);
        }
        assertNotNull("no page opened", next);
        assertEquals(CommonActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void statusPicksTheSetupOrTheDisplayPage() throws Exception {
        // Both statuses run in one test against the same server; the queue order keeps each answer
        // matched to its own call.
        assertEquals(MobileTokenOpenFragment.class.getName(), open("0").getStringExtra("fragment_instace"));
        assertEquals(MobileTokenDisplayFragment.class.getName(), open("2").getStringExtra("fragment_instace"));
    }
}
