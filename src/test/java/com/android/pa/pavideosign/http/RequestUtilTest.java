/*
 * Runs RequestUtil against a MockWebServer that answers the queued bodies in order, and captures
 * each Message the handler gets on the main looper. next() alternates idling the main looper and
 * sleeping, so messages posted from request threads can arrive, then takes the oldest. The
 * answer's code becomes Message.what. The extension answer also fills GlobalVarHolder, and the 204
 * answer carries its message text in obj. tearDown stops RequestUtil's refresh timer before
 * shutting the server down.
 */
package com.android.pa.pavideosign.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garrira.android.common.component.CoreTestApp;
import com.pingan.pavideo.main.GlobalVarHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The MCP requests of the video call: each answer becomes the state machine's message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class RequestUtilTest {

    private final MockWebServer server = new MockWebServer();
    private final List<Message> messages = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) copies the message because the looper recycles the original
            // after handleMessage returns.
            messages.add(Message.obtain(msg));
        }
    };

    @After
    public void tearDown() throws Exception {
        RequestUtil.stopTimerRefresh();
        server.shutdown();
    }

    private Message next() throws Exception {
        // Waits at most 300 rounds of about 10 ms, roughly three seconds. If nothing arrives,
        // remove(0) throws IndexOutOfBoundsException and the test fails.
        for (int i = 0; i < 300 && messages.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return messages.remove(0);
    }

    @Test
    public void extensionStartsRegistrationAndServerCodesAreErrors() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"200\",\"account\":\"8001\",\"sbcIp\":\"10.0.0.9\",\"sbcPort\":\"5060\"}"));
        server.enqueue(new MockResponse().setBody("{\"code\":\"204\",\"message\":\"busy\"}"));
        server.start();
        // The trailing slash is stripped from the server URL. The recorded path starting with
        // "/common/clientInit.do" shows RequestUtil appends paths that begin with a slash.
        RequestUtil.setMCPUrl(server.url("").toString().replaceAll("/$", ""));

        RequestUtil.getExtension(null, handler);
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith("/common/clientInit.do"));
        assertEquals(200, next().what);
        assertEquals("8001", GlobalVarHolder.account);
        assertEquals("5060", GlobalVarHolder.SBCPort);

        RequestUtil.callDo("c1", handler);
        // The call id is expected in the request body as the form field callId=c1.
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8().contains("callId=c1"));
        Message busy = next();
        assertEquals(204, busy.what);
        assertEquals("busy", busy.obj);
    }
}
