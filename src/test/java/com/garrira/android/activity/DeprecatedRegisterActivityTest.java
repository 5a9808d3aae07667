/*
 * Fills the four fields of DeprecatedRegisterActivity and clicks its get-code button. setUp
 * installs a dispatcher on the LocalServer's mock web server that records every path and answers
 * with fixed JSON. It also points the JVM's HTTP proxy properties at that server. The test then
 * looks for the user-name check, the phone check and the send among the recorded paths. Last, it
 * waits for the button to show its countdown text while disabled. tearDown clears the proxy
 * properties, because system properties outlive the test.
 */
package com.garrira.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.user.R;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The old registration screen, opened by its explicit intent: asking for the SMS code checks user
 * name and phone with the app's fixed API host and sends the code; the local server answers that
 * host as the JVM's HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class DeprecatedRegisterActivityTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Before
    public void setUp() {
        // Setting a dispatcher replaces whatever answers LocalServer gives by default, so this one
        // also records each path into local.requests itself.
        local.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                local.requests.add(request.getPath());
                // Paths containing otp/send get retCode "000" with an empty retMap. Every other
                // path, the name and phone checks included, gets resultId "00".
                return new MockResponse().setBody(request.getPath().contains("otp/send")
                        ? "{\"retCode\":\"000\",\"retMap\":{}}" : "{\"resultId\":\"00\"}");
            }
        });
        // The standard http.proxyHost and http.proxyPort properties steer plain-http requests made
        // through the JVM's default proxy selector to the mock server, whatever host they name.
        System.setProperty("http.proxyHost", local.server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(local.server.getPort()));
    }

    @After
    public void tearDown() {
        // Without this, later tests in the same JVM would keep sending HTTP through a server that
        // no longer runs.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void askingForTheCodeChecksNameAndPhoneThenStartsTheCountdown() throws Exception {
        DeprecatedRegisterActivity activity = Robolectric.buildActivity(DeprecatedRegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_loginname)).setText("tester");
        // Letters before digits, as most people type them.
        ((EditText) activity.findViewById(R.id.et_loginpswd)).setText("abc123");
        ((EditText) activity.findViewById(R.id.et_loginvalidator)).setText("abc123");
        ((EditText) activity.findViewById(R.id.et_phonenum)).setText("13800000000");
        Button getCode = (Button) activity.findViewById(R.id.btn_getvalidator);
        getCode.performClick();

        // Each lookup matches a path fragment with its query, so the name and phone typed above
        // must reach the requests unchanged.
        assertTrue(local.request("is-username-valid?username=tester") != null);
        assertTrue(local.request("check-phone-is-used?newPhoneNum=13800000000") != null);
        assertTrue(local.request("otp/send") != null);
        // The label changes only after the replies are handled, so it is polled through
        // LocalServer.await rather than read once right after the click.
        assertTrue(LocalServer.await(() -> getCode.getText().toString().startsWith("重新获取(")));
        assertEquals(false, getCode.isEnabled());
    }
}
