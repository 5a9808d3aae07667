/*
 * Drives LoginPresenter.login against a MockWebServer, so the real request and reply handling run
 * under Robolectric. setUp points NetworkSync at the mock server over plain HTTP, and tearDown
 * restores both settings. The login helper queues one reply, builds an activity and a presenter,
 * sends the login and waits for the request. It then pumps the main looper until the callback
 * reports a clear or a reset. The two counters are shared between the callback and the assertions,
 * and each test checks them after that wait.
 */
package com.garrira.android.v2.app.user.navigation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.api.entity.user.LoginLJBTipModel;
import com.garrira.android.v2.app.user.LoginMode;
import com.garrira.android.v2.app.user.model.LoginSkipData;
import com.garrira.android.v2.app.user.util.LoginPrefs;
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
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Password login as the login screen runs it: LoginPresenter.login sends M8001 and its reply
 * fills the session and the login prefs, or resets the form on a refusal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LoginPresenterTest {

    private MockWebServer server;
    /**
     * Bumped by the callback's onClear and onReset. The wait in login stops as soon as their sum
     * is non-zero. JUnit creates a new instance for each test, so both start at zero.
     */
    private final AtomicInteger cleared = new AtomicInteger();
    private final AtomicInteger reset = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        DebugConfig.httpsEnabled = false;
        // The host and the https flag are set before sync is called, so the sync sees the mock
        // server's host:port with HTTPS off.
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Clears the host, turns HTTPS back on and syncs again, so later tests in the same process
        // do not reach a server that has shut down.
        NetworkSync.garriraHost = null;
        DebugConfig.httpsEnabled = true;
        NetworkSync.sync();
    }

    /**
     * Wraps result in an envelope with code "0000" and queues it as the next reply. Every callback
     * method except onClear and onReset does nothing, because only those two are counted.
     */
    private RecordedRequest login(String result) throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":" + result + "}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginPresenter presenter = new LoginPresenter(activity, new LoginSkipData(), new LoginPresenter.LoginCallback() {
            public void setFieldEnabled(int field, boolean b) { }
            public void onClear() { cleared.incrementAndGet(); }
            public void onReset() { reset.incrementAndGet(); }
            public void setField(int field, String text) { }
            public boolean isFieldRequired(int field) { return false; }
            public void onCaptcha(boolean isCaptchaRequired, Bitmap captchaBitmap) { }
            public void onLoginModeChanged(LoginMode loginMode) { }
            public void showDialog(Handler handler, String dialogText, String confirmButtonText) { }
            public void onLjbTip(LoginLJBTipModel model) { }
        });
        // Phone mode with a phone number that the accepted test expects back from
        // LoginPrefs.getInputPhone.
        presenter.login("13800001111", "secret", "serial", LoginMode.LOGIN_MODE_PHONE, "ab12", "imei");
        // Blocks for up to 5 seconds. A null result means the presenter sent nothing.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no login request reached the server", request);
        // The reply is handled off the test thread and its result is posted to the main looper.
        // The loop idles that looper up to 500 times with 10 ms sleeps, about 5 seconds in all,
        // until a callback fires. If none fires, the loop just ends and the count assertions fail
        // rather than hang.
        for (int i = 0; i < 500 && cleared.get() + reset.get() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return request;
    }

    @Test
    public void acceptedLoginFillsTheSessionAndRemembersThePhone() throws Exception {
        RecordedRequest request = login("{\"resultId\":\"00\",\"type\":\"t\",\"time\":\"20260101\","
                + "\"currentUserStatus\":{\"cardBindStatus\":\"1\",\"nameAuthentication\":\"1\"},"
                + "\"userOverview\":{\"userId\":\"u42\",\"username\":\"abc\",\"name\":\"Zhang\",\"mobileNo\":\"13800001111\"}}");
        String body = request.getBody().readUtf8();
        // The M8001 code may travel in the path or in the body, so the two are joined before the
        // check.
        assertTrue(request.getPath() + " " + body, (request.getPath() + body).contains("M8001"));
        assertEquals(1, cleared.get());
        assertEquals("u42", GlobalApp.user.getUserId());
        assertEquals("abc", GlobalApp.user.getUsername());
        assertEquals("13800001111", LoginPrefs.getInputPhone());
    }

    @Test
    public void refusedLoginResetsTheFormWithoutClearingIt() throws Exception {
        // resultId "01" with a failed block is the refusal case. It must reset the form once and
        // never clear it.
        login("{\"resultId\":\"01\",\"failed\":{\"failedCount\":1,\"reason\":\"password error\"}}");
        assertEquals(1, reset.get());
        assertEquals(0, cleared.get());
    }
}
