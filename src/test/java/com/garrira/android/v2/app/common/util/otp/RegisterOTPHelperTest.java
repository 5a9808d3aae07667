/*
 * Points the app's network layer at a MockWebServer over plain HTTP, opens LoginActivity on its
 * registration view and follows the OTP exchange. The server answers in enqueue order, so the
 * first response serves the M8007 request made on open and the second serves the M7331 send. The
 * test checks each recorded request's path and body for the request code and, for the send, the
 * typed mobile. Setup and teardown change static network settings and must stay paired.
 */
package com.garrira.android.v2.app.common.util.otp;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.garrira.android.DebugConfig;
import com.garrira.android.R;
import com.garrira.android.activity.LoginActivity;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.ui.BasicEditItem;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The OTP row of the registration page: the page asks the verify info (M8007) when it opens, an
 * SMS answer shows the row, and the countdown button sends the code to the typed mobile (M7331).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class RegisterOTPHelperTest {

    /**
     * Fresh server per test, started in setUp and shut down in tearDown.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // httpsEnabled is turned off and the host set before sync, so later requests go to the
        // mock server over plain HTTP.
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Restores the static settings; leaving them would send other tests' requests to a port
        // that is no longer served.
        NetworkSync.garriraHost = null;
        DebugConfig.httpsEnabled = true;
        NetworkSync.sync();
    }

    /**
     * Path and body in one string, used both for matching and as the assert message.
     */
    private static String text(RecordedRequest request) {
        return request.getPath() + " " + request.getBody().readUtf8();
    }

    private static void idleFor(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            ShadowLooper.idleMainLooper();
            // The short sleep gives the network thread time to post its result before the next
            // idle.
            Thread.sleep(10);
        }
    }

    @Test
    public void smsAnswerShowsTheRowAndTheButtonSendsTheCodeToTheMobile() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":"
                + "{\"otpType\":\"1\",\"otpSwitchFlag\":\"1\",\"dynamicType\":\"2\",\"countdownSeconds\":\"60\",\"phoneNo\":\"95511\"}}"));
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{}}"));
        Intent intent = new Intent().putExtra("KEY_FRAGMENT_INDEX", 1);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecordedRequest verify = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("the page asked no OTP verify info", verify);
        assertTrue(text(verify), text(verify).contains("M8007"));
        View row = activity.findViewById(R.id.ll_register_otp);
        // Up to 300 rounds, roughly three seconds of sleeps, before the visibility assert fails.
        for (int i = 0; i < 300 && row.getVisibility() != View.VISIBLE; i++) {
            idleFor(1);
        }
        assertEquals(View.VISIBLE, row.getVisibility());

        ((BasicEditItem) activity.findViewById(R.id.bei_register_mobile)).getEditText().setText("13800001111");
        activity.findViewById(R.id.countdown_btn).performClick();
        RecordedRequest send = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("the button sent no code", send);
        String sent = text(send);
        assertTrue(sent, sent.contains("M7331"));
        assertTrue(sent, sent.contains("13800001111"));
    }
}
