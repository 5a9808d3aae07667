/*
 * Follows the full-screen ad from fetch to readiness against a MockWebServer that answers two
 * requests in order: the K1010 config, then the image bytes. After the host is pointed at the
 * server, a refresh before any fetch must leave no ad ready. The fetch must first request the
 * config and then download the image to external storage. A second refresh must then report the ad
 * as enabled, ready and carrying the config's redirect link.
 */
package com.garrira.android.fullscreanad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.base.net.NetworkSync;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The full-screen ad as the welcome screen fetches it: config cached, image saved, ad ready next start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class FullScreanAdManagerTest {
    /**
     * Created once per test instance, started inside the test, and shut down after it.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void fetchedAdIsCachedWithItsImageAndReadyAfterRefresh() throws Exception {
        server.start();
        // The ad's valid window is built around this value, from one minute before to one hour
        // after.
        long now = System.currentTimeMillis();
        // The image URL points back at the same server, so the second queued response answers the
        // download.
        String image = "http://" + server.getHostName() + ":" + server.getPort() + "/ads/ad1.png";
        // MockWebServer answers in queue order, so this config must be the first response and the
        // image bytes the second.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"switchConfig\":\"1\",\"subConfigList\":[{\"id\":\"ad1\","
                + "\"splashEffStartTimestamp\":" + (now - 60000) + ",\"splashEffEndTimestamp\":" + (now + 3600000)
                + ",\"androidPicUrl\":\"" + image + "\",\"redirectUrl\":\"garrira://home\"}]}}"));
        server.enqueue(new MockResponse().setBody("png-bytes"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Plain HTTP to match the server, with the host set before the sync call.
        DebugConfig.httpsEnabled = false;
        DebugConfig.devConfigLoaded = true;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        FullScreanAdManager manager = FullScreanAdManager.getInstance();
        manager.refreshAds();
        // Nothing has been fetched yet, so a refresh must not make an ad ready.
        assertFalse(manager.isAdReady());

        manager.fetchAdConfig();
        RecordedRequest config = server.takeRequest(5, TimeUnit.SECONDS);
        // The first request must be the config request, which is identified by K1010 in its path.
        assertTrue(config.getPath(), config.getPath().contains("K1010"));
        RecordedRequest download = null;
        // Up to 50 rounds, each of which idles the main looper and then waits 100 ms for the next
        // request, about 5 s in total. Idling lets any main-thread work that leads to the download
        // run.
        for (int i = 0; i < 50 && download == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            download = server.takeRequest(100, TimeUnit.MILLISECONDS);
        }
        // Matches by prefix, so a query string on the image URL would still match.
        assertTrue(download.getPath(), download.getPath().startsWith("/ads/ad1.png"));
        File saved = new File(Environment.getExternalStorageDirectory(), "garrira_ad/ad1");
        // Polls for up to about 5 s, because the file is written after the download completes.
        for (int i = 0; i < 50 && !saved.exists(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(saved.exists());

        // The second refresh now finds both the saved image and a time window that includes now.
        manager.refreshAds();
        assertTrue(manager.isAdEnabled());
        assertTrue(manager.isAdReady());
        // The ad's schema equals the redirectUrl from the config.
        assertEquals("garrira://home", manager.getCurrentAd().schema);
    }
}
