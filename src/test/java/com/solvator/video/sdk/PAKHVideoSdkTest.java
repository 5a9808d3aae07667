/*
 * Drives PAKHVideoSdk.queryConfig against a MockWebServer and checks what it writes into
 * GlobalConstants and which video activity openVideo starts afterwards. queryConfigResult points
 * SERVICE_URL at the server and checks that the request is a POST carrying channelId=jzykh. It
 * then pumps the main looper until a callback sets the result or five seconds pass. serviceUrlType
 * 0 leads to VideoActivity and 1 to VideoActivityNew. A refused response reports failure and
 * leaves SERVICE_URL_TYPE at 0. openVideo without an ownerId, before any config query, starts
 * nothing.
 */
package com.solvator.video.sdk;

import android.app.Activity;
import android.content.Intent;

import com.pingan.paphone.GlobalConstants;
import com.pingan.paphone.VideoActivity;
import com.pingan.paphone.VideoActivityNew;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PAKHVideoSdkTest {
    /**
     * One server per test instance. queryConfigResult enqueues the single response and then starts
     * the server, and tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void queryConfig(String answer) throws Exception {
        assertEquals("finished", queryConfigResult(answer));
    }

    /**
     * Returns finished or failed from the callback, or null if neither callback ran within five
     * seconds.
     */
    private String queryConfigResult(String answer) throws Exception {
        server.enqueue(new MockResponse().setBody(answer));
        server.start();
        // SERVICE_URL is a static field, so setting it here sends the SDK's query to this server.
        GlobalConstants.SERVICE_URL = server.url("/oas/restapi/service").toString();
        // A one-slot array lets the anonymous callback write a result that the enclosing method
        // can read.
        final String[] finished = new String[1];
        PAKHVideoSdk.queryConfig(RuntimeEnvironment.getApplication(), "jzykh", new PAKHVideoSdk.QueryConfigCallback() {
            @Override
            public void onFinished() {
                finished[0] = "finished";
            }

            @Override
            public void onFailed() {
                finished[0] = "failed";
            }
        });
        // takeRequest waits until the request reaches the server, so its method and body are
        // checked before the callback is awaited.
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertTrue(request.getBody().readUtf8().contains("channelId=jzykh"));
        long end = System.currentTimeMillis() + 5000;
        // Idles the main looper every 10 ms so that a callback posted to it can run.
        while (finished[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return finished[0];
    }

    private Intent openVideo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent data = new Intent().putExtra("ownerId", "jzykh").putExtra("userId", "1");
        PAKHVideoSdk.openVideo(activity, data, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * %s takes the serviceUrlType. mcpCallUrl is expected back as SAVE_VOICE_URL, and
     * picompressionMin and sipHearBeatMax as GlobalConstants values of 200 and 30.
     */
    private static final String CONFIG = "{\"responseCode\":\"0\",\"serviceUrlType\":\"%s\",\"mcpCallUrl\":\"http://127.0.0.1/call.do\","
            + "\"sipHearBeatMax\":30,\"sipHearBeatMin\":10,\"registerTryNum\":3,\"registerInterval\":5,"
            + "\"picompressionMin\":200,\"occupiedInterval\":2}";

    @Test
    public void queryConfigHandsBackConfigAndOpenVideoStartsVideoActivity() throws Exception {
        queryConfig(String.format(CONFIG, "0"));
        assertEquals("http://127.0.0.1/call.do", GlobalConstants.SAVE_VOICE_URL);
        assertEquals(200, GlobalConstants.picompressionMin);
        Intent started = openVideo();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("jzykh", started.getStringExtra("ownerId"));
    }

    @Test
    public void serviceUrlTypeOneOpensVideoActivityNew() throws Exception {
        queryConfig(String.format(CONFIG, "1"));
        assertEquals(30, GlobalConstants.sipHearBeatMax);
        assertEquals(VideoActivityNew.class.getName(), openVideo().getComponent().getClassName());
    }

    @Test
    public void refusedConfigReportsFailure() throws Exception {
        assertEquals("failed", queryConfigResult("{\"responseCode\":\"1\"}"));
        assertEquals("0", GlobalConstants.SERVICE_URL_TYPE);
    }

    @Test
    public void openVideoWithoutOwnerBeforeCheckChannelStartsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No ownerId is given and queryConfig never ran, so no activity is expected to start.
        PAKHVideoSdk.openVideo(activity, new Intent().putExtra("userId", "1"), 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
