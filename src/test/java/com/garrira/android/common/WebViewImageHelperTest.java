/*
 * Serves a fixed PNG body from a MockWebServer and asks WebViewImageHelper to load it for a
 * WebView under an image id and a callback name. The helper's result shows up as the URL last
 * loaded into the WebView. A normal page must receive a javascript: call to the callback carrying
 * non-empty data and the id. A WebView tagged "destory" must receive nothing.
 */
package com.garrira.android.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Base64;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** An H5 page's image fetched from a loopback server by BitmapDownloadUtil and handed to the page's callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewImageHelperTest {

    /**
     * The image bytes the server returns as the response body.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");

    /**
     * JUnit builds a new instance for each test, so each test gets its own server, started in
     * setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Queues the image, starts the load, and waits up to 5 s for the server to see the request. It
     * then alternates draining the main looper with 10 ms sleeps, up to 300 rounds (about 3 s),
     * and stops as soon as the WebView records a URL. It returns that URL, or null if none came.
     */
    private String loadInto(WebView webView) throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(PNG)));
        WebViewImageHelper.loadImageToWebView(webView, server.url("/head.png").toString(), "img1", "cb");
        // takeRequest with a timeout returns null if no request arrived in 5 s, which fails the
        // assert.
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        for (int i = 0; i < 300 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void theFetchedImageReachesThePageCallbackAsBase64() throws Exception {
        String script = loadInto(new WebView(RuntimeEnvironment.getApplication()));
        assertNotNull(script);
        // The expected form is javascript:cb('<data>','img1'), where cb and img1 are the callback
        // name and id passed in loadInto.
        assertTrue(script, script.startsWith("javascript:cb('") && script.endsWith("','img1')"));
        // Being longer than the same call with empty quotes proves the image data between the
        // quotes is not empty.
        assertTrue(script.length() > "javascript:cb('','img1')".length());
    }

    @Test
    public void aPageThatHasExitedGetsNoScript() throws Exception {
        WebView exited = new WebView(RuntimeEnvironment.getApplication());
        // This tag is what marks the page as exited to the helper.
        exited.setTag("destory");
        server.enqueue(new MockResponse().setBody(new Buffer().write(PNG)));
        WebViewImageHelper.loadImageToWebView(exited, server.url("/head.png").toString(), "img1", "cb");
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        // A fixed 50 rounds (about 0.5 s), since no URL is expected and there is nothing to stop
        // early on.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(shadowOf(exited).getLastLoadedUrl());
    }
}
