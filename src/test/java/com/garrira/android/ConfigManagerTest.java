/*
 * Robolectric test of ConfigManager against a MockWebServer holding one config response. It
 * switches to plain HTTP, points NetworkSync at the server and clears the manager's static
 * instance, so that the next getInstance builds a manager that uses this host. The first
 * addCallback waits for the fetch; a second one for the same key is answered at once from the
 * cached config.
 */
package com.garrira.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.http.GarriraMappJson;
import com.garrira.android.v2.base.net.NetworkSync;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ConfigManagerTest {
    /**
     * One server per test instance, shut down after each test.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void eachCallbackRunsOnceAndACachedKeyAnswersAtOnce() throws Exception {
        // The only queued response: success code "0000" with weChatId = svc, so a second request
        // would find nothing queued.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"result\":{\"weChatId\":\"svc\"}}"));
        server.start();
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        // Reflection clears the singleton so that the manager is rebuilt with the mock host.
        Field instance = ConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        final List<String> calls = new ArrayList<String>();
        ConfigManager manager = ConfigManager.getInstance(RuntimeEnvironment.getApplication());
        ConfigManager.ConfigCallback callback = new ConfigManager.ConfigCallback() {
            @Override
            public void onConfigReady(String key, GarriraMappJson config, String configJson) {
                calls.add(key + "=" + config.getString(key));
            }
        };
        manager.addCallback("weChatId", callback);
        // Polls for up to 100 × 50 ms = 5 s, idling the main looper, where the callback is
        // delivered.
        for (int i = 0; i < 100 && calls.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[weChatId=svc]", calls.toString());

        // The cached key answers synchronously: the list grows with no idle, and the server still
        // counts one request.
        manager.addCallback("weChatId", callback);
        assertEquals("[weChatId=svc, weChatId=svc]", calls.toString());
        assertEquals(1, server.getRequestCount());
    }
}
