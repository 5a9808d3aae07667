/*
 * Drives a pushed message from the receiver to the push service and checks, against a local
 * MockWebServer, that its arrival report reaches the network only after a delay. The receiver is
 * given a raw intent with action 10001 and a JSON payload. The test then builds and starts the
 * service it asked for by hand. The main looper is advanced in fake time so the batching timer can
 * fire, and the server's one queued reply answers the report.
 */
package com.garrira.android.push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garrira.android.DebugConfig;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.base.net.NetworkSync;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Arrival reports of pushed messages: the receiver hands each to the service, which sends them in a batch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class GarriraPushServiceTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void arrivalIsReportedWithItsTaskIdAfterTheBatchDelay() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\"}"));
        server.start();
        // Plain HTTP, because the MockWebServer here is started without TLS; the host is set to
        // the server's name and port before sync runs.
        DebugConfig.httpsEnabled = false;
        DebugConfig.devConfigLoaded = true;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        Context context = RuntimeEnvironment.getApplication();
        // Stores pushClosed as false so the message is handled as with push switched on.
        SharedPrefsHelper.getInstance().saveBoolean("pushClosed", false);
        // The action is percent-encoded inside the payload, the same way the other push tests send
        // it.
        String payload = "{\"title\":\"t\",\"message\":\"m\",\"action\":\"garrira%3A%2F%2Fhome\",\"taskId\":\"task-42\"}";
        new GarriraPushReceiver().onReceive(context, new Intent().putExtra("action", 10001).putExtra("payload", payload.getBytes()));
        // The receiver only asks for the service to start, so the test takes that intent and
        // builds the service from it.
        Intent arrival = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();

        Robolectric.buildService(GarriraPushService.class, arrival).create().startCommand(0, 1);
        // Nothing is sent before the fixed 5 s; all is sent by 5 s + 60 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Nothing may arrive within a 200 ms wait after 4 s of fake time.
        assertTrue(server.takeRequest(200, TimeUnit.MILLISECONDS) == null);
        // 62 more seconds bring fake time to 66 s, past the 65 s bound; the real wait of up to 5 s
        // covers the request reaching the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        RecordedRequest report = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(report.getPath(), report.getPath().contains("M2163"));
        // The body is URL-decoded first, so the task id from the payload can be matched as plain
        // text.
        String body = URLDecoder.decode(report.getBody().readUtf8(), "UTF-8");
        assertTrue(body, body.contains("task-42"));
    }
}
