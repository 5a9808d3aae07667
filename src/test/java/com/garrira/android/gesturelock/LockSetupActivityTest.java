/*
 * Covers gesture setup in LockSetupActivity. setUp routes plain HTTP through a MockWebServer set
 * as the JVM's proxy, turns on native encryption, and stores the user name. The intent supplies
 * the key, the version, the login password and set mode 1. The first draw of a four-cell pattern
 * must send nothing. Drawing the same cells again must send one save request with flag=1 and
 * version=3, after which the login prefs must hold key 1235 and version 3 for the user.
 */
package com.garrira.android.gesturelock;

import android.content.Intent;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.base.component.rsa.JsBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Gesture setup: the same pattern drawn twice is saved on the server and its key kept in the
 * login prefs. The gesture service sits on the app's fixed API host (UrlBuilder.apiBase), so the
 * local server answers it as the JVM's HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LockSetupActivityTest {

    /**
     * Fresh server per test, shut down after the proxy properties are cleared.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        DebugConfig.httpsEnabled = false;
        // These properties are JVM-wide, so tearDown clears them to keep later tests in the same
        // process from going through this server.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        JsBridge.init();
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
        // The stored user "abc" is the one whose key and version are checked at the end.
        LoginPrefs.setUserName("abc");
    }

    @After
    public void tearDown() throws Exception {
        // Cleared before the server stops, so no code is left pointing at a proxy that is already
        // closed.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    @Test
    public void patternDrawnTwiceIsSavedAndItsKeyKept() throws Exception {
        // One save answer is queued; a second request would have nothing to take.
        server.enqueue(new MockResponse().setBody("{\"result\":\"00\"}"));
        // The extras lk "1235" and lv "3" are the values the test expects to find stored later,
        // and lock_set_or_reset 1 is expected to become flag=1 in the body.
        Intent intent = new Intent().putExtra("lk", "1235").putExtra("lv", "3")
                .putExtra("login_password", "pwd").putExtra("lock_set_or_reset", 1);
        LockSetupActivity activity = Robolectric.buildActivity(LockSetupActivity.class, intent).setup().get();
        List<LockPatternView.Cell> cells = new ArrayList<LockPatternView.Cell>();
        // Four cells row by row on a grid three wide: (0,0), (0,1), (0,2) and (1,0).
        for (int i = 0; i < 4; i++) cells.add(new LockPatternView.Cell(i / 3, i % 3));
        activity.onPatternDetected(cells);
        // The first draw only sets the pattern to confirm, so nothing has been sent yet.
        assertEquals(0, server.getRequestCount());
        // A new list with the same cells, so the match depends on the cells themselves rather than
        // on receiving the same list object.
        activity.onPatternDetected(new ArrayList<LockPatternView.Cell>(cells));

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no gesture save request", request);
        // The path must name the gesture-password save service on the fixed host that the proxy
        // intercepts.
        assertTrue(request.getPath(), request.getPath().contains("/mobile/service/gesture-password/save"));
        String body = request.getBody().readUtf8();
        // The raw form body is checked without decoding; flag=1 and version=3 come from the intent
        // extras.
        assertTrue(body, body.contains("flag=1") && body.contains("version=3"));
        // Polls up to 300 times at 10 ms each, idling the main looper, until the stored key for
        // "abc" equals "1235".
        for (int i = 0; i < 300 && !"1235".equals(LoginPrefs.getLockKey("abc")); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("1235", LoginPrefs.getLockKey("abc"));
        assertEquals("3", LoginPrefs.getLockVersion("abc"));
    }
}
