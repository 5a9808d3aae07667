/*
 * Checks gesture login in LockActivity against a MockWebServer. setUp points the network at the
 * server, turns on native encryption, and writes a user name and lock key under the legacy prefs
 * state. The first queued response answers the request sent when the page opens. A three-cell
 * pattern must then show the short-pattern tip without any new request. A four-cell pattern must
 * send a login request for the stored user, and a "03" answer must leave the stored lock key
 * empty.
 */
package com.garrira.android.gesturelock;

import android.text.TextUtils;
import android.widget.TextView;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.user.R;
import com.garrira.android.v2.app.common.util.UpdateHelper;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.component.storage.DefaultStorage;
import com.garrira.android.v2.base.net.NetworkSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLDecoder;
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
 * Gesture login: LockActivity with a stored user and lock key checks a drawn pattern with the
 * server; "03" clears the stored key, also where the prefs migration has not run (legacy store).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LockActivityTest {

    /**
     * Fresh server per test, shut down in tearDown.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        JsBridge.init();
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
        // Together with the stored version 0 on the next line, this keeps the prefs in the state
        // the class comment names. Both are set before LoginPrefs is written below.
        UpdateHelper.migrationSucceeded = false;
        DefaultStorage.getInstance2().putInt("KEY_FOR_VERSION", 0);
        // The activity reads these as the stored user and lock key, and the test later expects
        // "abc" in the login body.
        LoginPrefs.setUserName("abc");
        LoginPrefs.setLockKey("abc", "key");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds n cells row by row on a grid three columns wide. For example, n = 4 gives (0,0),
     * (0,1), (0,2) and (1,0). The test uses n = 3 and n = 4.
     */
    private static List<LockPatternView.Cell> cells(int n) {
        List<LockPatternView.Cell> list = new ArrayList<LockPatternView.Cell>();
        for (int i = 0; i < n; i++) list.add(new LockPatternView.Cell(i / 3, i % 3));
        return list;
    }

    @Test
    public void shortPatternIsRefusedLocallyAndAnswer03ClearsTheKey() throws Exception {
        // Queued before the activity is built, because the page sends a request as soon as it
        // opens.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{}}"));
        LockActivity activity = Robolectric.buildActivity(LockActivity.class).setup().get();
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS)); // the balance-account tip of the page

        // Three cells produce the short-pattern tip text.
        activity.onPatternDetected(cells(3));
        assertEquals(activity.getString(R.string.lockpattern_short),
                ((TextView) activity.findViewById(R.id.lock_pattern_tip)).getText().toString());
        // The count is still 1, so the short pattern was refused without contacting the server.
        assertEquals(1, server.getRequestCount());

        // Queued before the four-cell pattern, so the login request gets this "03" result.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"resultId\":\"03\"}}"));
        activity.onPatternDetected(cells(4));
        RecordedRequest login = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no gesture login request", login);
        String body = URLDecoder.decode(login.getBody().readUtf8(), "UTF-8");
        // The login names the user "abc" that was stored in setUp.
        assertTrue(body, body.contains("\"userName\":\"abc\""));
        // Polls up to 300 times at 10 ms each, idling the main looper, until the key for "abc"
        // becomes empty after the "03" answer is handled.
        for (int i = 0; i < 300 && !TextUtils.isEmpty(LoginPrefs.getLockKey("abc")); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(TextUtils.isEmpty(LoginPrefs.getLockKey("abc")));
    }
}
