/*
 * Runs the config loader against a local MockWebServer. setUp points the app's network host at the
 * server with HTTPS off, gives GlobalApp a fresh GameInfo, and uses reflection to reset the
 * ConfigManager singleton and the loader's retry count so each test starts fresh. One test serves
 * a full reply and checks the completion callback, the stored values, the coupon name and the
 * tracked user_info event. The other serves two empty replies and expects the loader to ask twice.
 * runUntil pumps the paused main looper while the HTTP client works on its own threads.
 */
package com.garrira.android.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.game.GameInfo;
import com.garrira.android.util.helper.CifTracker;
import com.garrira.android.util.helper.CouponTextUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.analytics.model.StreamEvent;
import com.garrira.android.v2.base.net.NetworkSync;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class AppConfigLoaderTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void pointTheAppAtTheLocalServer() throws Exception {
        server.start();
        // Plain HTTP here, so requests reach the local server, which runs without TLS.
        DebugConfig.httpsEnabled = false;
        DebugConfig.devConfigLoaded = true;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        // Set by the app's start (GarriraApplicationDelegate.initAppAsync); the config reply is handed to it.
        GlobalApp.mGameInfo = new GameInfo();
        // Each test starts with no config fetched and no retries counted.
        setStatic(com.garrira.android.ConfigManager.class, "instance", null);
        setStatic(AppConfigLoader.class, "retryCount", 0);
    }

    /**
     * Passing null as the target is how Field.set writes a static field; setAccessible opens
     * private fields.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private void runUntil(int requests, Duration timeout) throws Exception {
        // waited counts looper time in 500 ms steps, while real time per step is only the 50 ms
        // sleep plus the work done. A 5 second timeout is 10 steps, which lets the server thread
        // answer between them.
        for (long waited = 0; waited < timeout.toMillis(); waited += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
            // With requests at 0 the method never returns early and just runs until the timeout.
            if (requests > 0 && server.getRequestCount() >= requests) {
                // Two more idle passes, with a real 200 ms pause between them, let a reply that
                // arrives after its request was counted be delivered to main-thread callbacks
                // before the test asserts.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    @Test
    public void aConfigReplyIsStoredAndTheLoaderCompletes() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"result\":{\"lumiAllCityPeriod\":\"100\","
                + "\"unionLoginUrl\":\"https://login.example/union\",\"garriraCoinText\":\"金豆\",\"jifenName\":\"乐分\"}}"));
        final boolean[] completed = {false};
        AppConfigLoader.loadAppConfig(RuntimeEnvironment.getApplication(), new AppConfigLoader.LoadCallback() {
            @Override
            public void onComplete() {
                completed[0] = true;
            }
        });
        // Up to 40 rounds of runUntil until onComplete sets the flag; each round returns early
        // once the single request has been seen.
        for (int i = 0; i < 40 && !completed[0]; i++) {
            runUntil(1, Duration.ofSeconds(5));
        }

        assertTrue(completed[0]);
        assertEquals("https://login.example/union", ConfigStorage.getString("unionLoginUrl"));
        assertTrue(ConfigStorage.getBoolean("configUpdate", false));
        // The coin text field of the reply becomes the coupon name.
        assertEquals("金豆", CouponTextUtils.getCouponName());
        // The start's visit is tracked as the cif2 user_info event with the stored visit time.
        JSONObject cif = null;
        // The loop keeps overwriting cif, so the last user_info event recorded is the one checked.
        for (StreamEvent event : EventTracker.events) {
            if ("user_info".equals(event.getExtras().optString("title"))) {
                cif = event.getExtras();
            }
        }
        assertEquals("cif2", cif.getString("category"));
        assertEquals(CifTracker.getVisitTime(), cif.getString("visit_time"));
    }

    @Test
    public void anEmptyReplyIsAskedForAgainLater() throws Exception {
        // Two empty bodies are queued, so there is a reply for the first request and one for the
        // request the loader makes again.
        server.enqueue(new MockResponse().setBody(""));
        server.enqueue(new MockResponse().setBody(""));
        AppConfigLoader.loadAppConfig(RuntimeEnvironment.getApplication(), null);
        // This waits up to 8 seconds of looper time for the second request, enough for a retry
        // that is delayed.
        runUntil(2, Duration.ofSeconds(8));
        assertEquals(2, server.getRequestCount());
    }
}
