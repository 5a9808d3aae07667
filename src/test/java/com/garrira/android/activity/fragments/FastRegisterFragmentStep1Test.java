/*
 * Checks step 1 of fast registration against a MockWebServer. The test sends the phone number and
 * lets the status in the reply choose what happens next: status "0" shows step 2 with the number
 * as mobileNo, and status "1" opens LoginActivity and stores the number as the login phone. setUp
 * switches https off and makes NetworkSync.garriraHost point at the mock server before calling
 * sync, so the app's requests reach that server.
 */
package com.garrira.android.activity.fragments;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.garrira.android.DebugConfig;
import com.garrira.android.activity.FastRegisterActivity;
import com.garrira.android.activity.LoginActivity;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.user.R;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.android.ui.BasicEditItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fast registration, step 1: the phone number is checked with the server and its status picks the next page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class FastRegisterFragmentStep1Test {

    /**
     * A new server is started for each test and shut down afterwards.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        // Called after both static settings have changed, so the sync sees the mock server's host
        // and port.
        NetworkSync.sync();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private FastRegisterActivity submit(String status) throws Exception {
        FastRegisterActivity activity = Robolectric.buildActivity(FastRegisterActivity.class).setup().get();
        // Commits the first fragment before it is read from the fragment manager.
        ShadowLooper.idleMainLooper();
        Fragment step1 = activity.getSupportFragmentManager().getFragments().get(0);
        ((BasicEditItem) step1.getView().findViewById(R.id.fast_register_phone)).getEditText().setText("13800001111");
        // The reply is queued before the click because MockWebServer serves queued replies in
        // order. Code "0000" carries the status under test.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"status\":\"" + status + "\"}}"));
        step1.getView().findViewById(R.id.fast_register_next).performClick();
        // Waits up to five seconds for the check and gives null if it has not arrived by then.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no registration check", request);
        // The body is form-encoded, so it is decoded before searching for the number.
        String body = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
        assertTrue(body, body.contains("13800001111"));
        return activity;
    }

    @Test
    public void newNumberGoesToStep2() throws Exception {
        FastRegisterActivity first = submit("0");
        Fragment step2 = null;
        // The reply is handled off the test thread, so the test polls up to 300 rounds, idling the
        // looper and sleeping 10 ms between tries.
        for (int i = 0; i < 300 && step2 == null; i++) {
            ShadowLooper.idleMainLooper();
            for (Fragment f : first.getSupportFragmentManager().getFragments()) {
                if (f instanceof FastRegisterFragmentStep2) step2 = f;
            }
            if (step2 == null) Thread.sleep(10);
        }
        assertNotNull("step 2 not shown", step2);
        assertEquals("13800001111", step2.getArguments().getString("mobileNo"));
    }

    @Test
    public void registeredNumberOpensLoginInPhoneMode() throws Exception {
        FastRegisterActivity second = submit("1");
        Intent login = null;
        for (int i = 0; i < 300 && login == null; i++) {
            // Moving the clock forward 100 ms on each round also lets page starts posted with a
            // delay run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            login = shadowOf(second).getNextStartedActivity();
            if (login == null) Thread.sleep(10);
        }
        assertNotNull("login page not opened", login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("13800001111", LoginPrefs.getInputPhone());
    }
}
