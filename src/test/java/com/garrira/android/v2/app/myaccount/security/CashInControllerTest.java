/*
 * Runs CashInController.start with CashInType.HOME's code against a MockWebServer that returns one
 * canned result with tipSwitchFlag "true". The test checks that the request body mentions
 * pageName, then polls the main looper until LjbOpenDialogFragment is found under a tag equal to
 * its class name. setUp points the network layer at the server; tearDown shuts it down, clears the
 * host, re-enables https and syncs again.
 */
package com.garrira.android.v2.app.myaccount.security;

import android.support.v4.app.FragmentActivity;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.app.myaccount.ui.fragment.LjbOpenDialogFragment;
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

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The balance-account offer: a promotion the server switches on opens the open-account dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class CashInControllerTest {

    /**
     * A fresh server is created in each setUp.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // The host is cleared and https restored before sync(), so the same sync step runs on the
        // normal settings.
        NetworkSync.garriraHost = null;
        DebugConfig.httpsEnabled = true;
        NetworkSync.sync();
    }

    @Test
    public void switchedOnPromotionOpensTheDialog() throws Exception {
        // tipSwitchFlag is sent as the string "true", not a JSON boolean.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":"
                + "{\"tipSwitchFlag\":\"true\",\"lboPromotionTitle\":\"T\",\"agreement\":\"A\"}}"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new CashInController(activity).start(CashInType.HOME.getCode());

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", request);
        // readUtf8 drains the recorded body buffer, so the body can be read this way only once.
        assertTrue(request.getBody().readUtf8().contains("pageName"));
        Object dialog = null;
        // Up to 2000 passes of 10 ms (about 20 seconds), idling each time so work posted by the
        // response handling runs.
        for (int i = 0; i < 2000 && dialog == null; i++) {
            ShadowLooper.idleMainLooper();
            dialog = activity.getSupportFragmentManager().findFragmentByTag(LjbOpenDialogFragment.class.getName());
            Thread.sleep(10);
        }
        assertNotNull(dialog);
    }
}
