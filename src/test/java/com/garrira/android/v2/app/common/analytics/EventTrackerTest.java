/*
 * Tracks an event and checks that it is stored, then that a large enough batch is uploaded to a
 * local MockWebServer. setUp points NetworkSync at that server over plain HTTP. The test first
 * flushes the tracker's cache into the analytics database and reads the rows back. It then tracks
 * twenty more events, flushes them, queues a success reply and triggers an upload with the
 * no-argument trackEvent. Finally it advances every Robolectric looper until the server sees a
 * request, whose body must be base64 of gzipped JSON with a streamList.
 */
package com.garrira.android.v2.app.common.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.app.common.analytics.db.AnalyticsDbManager;
import com.garrira.android.v2.app.common.analytics.model.StreamEvent;
import com.garrira.android.v2.app.common.analytics.upload.EventFlusher;
import com.garrira.android.v2.base.net.NetworkSync;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class EventTrackerTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void pointTheAppAtTheLocalServer() throws Exception {
        server.start();
        DebugConfig.httpsEnabled = false;
        DebugConfig.devConfigLoaded = true;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
    }

    @After
    public void stop() throws Exception {
        // EventTracker is used through static calls, so release runs after each test to end its
        // state before the next one starts.
        EventTracker.release();
        server.shutdown();
    }

    @Test
    public void aTrackedEventIsStoredAndThenUploaded() throws Exception {
        Map<String, Object> fields = new HashMap<>();
        fields.put("category", "my_account");
        fields.put("title", "bottom_recommend_product");
        // The third argument comes back under the "label" extra and each fields entry under its
        // own key, as the assertions below show.
        EventTracker.trackEvent("category", "title", "address", null, fields);
        // Tracked events sit in a cache until flushCache writes them, so loadPoints has to come
        // after it to see them.
        EventFlusher.getInstance().flushCache();

        List<StreamEvent> stored = new ArrayList<>();
        AnalyticsDbManager.getInstance().loadPoints(stored);
        // The store must hold just this one row, with nothing else from start-up.
        assertEquals(1, stored.size());
        assertEquals("my_account", stored.get(0).getExtras().getString("category"));
        assertEquals("bottom_recommend_product", stored.get(0).getExtras().getString("title"));
        assertEquals("address", stored.get(0).getExtras().getString("label"));

        // A batch is sent once its JSON reaches the upload size.
        for (int i = 0; i < 20; i++) {
            EventTracker.trackEvent("category", "title", null, null, fields);
        }
        EventFlusher.getInstance().flushCache();
        // The reply is queued before the upload is triggered, so the upload is answered with the
        // success code.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\"}"));
        EventTracker.trackEvent();
        // Up to 20 rounds, each moving every looper's clock on by a second and then sleeping 100
        // ms, ending early once the server counts a request.
        for (int i = 0; i < 20 && server.getRequestCount() == 0; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idleFor(Duration.ofSeconds(1));
            }
            Thread.sleep(100);
        }
        RecordedRequest upload = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("nothing was uploaded", upload);
        byte[] gzipped = Base64.decode(upload.getBody().readUtf8(), Base64.NO_WRAP);
        // The \A delimiter makes the Scanner read the whole unzipped stream as a single token.
        String json = new Scanner(new GZIPInputStream(new ByteArrayInputStream(gzipped)), "UTF-8").useDelimiter("\\A").next();
        assertTrue(json, json.contains("\"streamList\"") && json.contains("bottom_recommend_product"));
    }
}
