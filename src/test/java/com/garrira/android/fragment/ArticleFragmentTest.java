/*
 * Starts ArticleFragment for article id 7 through JumpRouter and checks that its WebView loaded
 * the local r4 page. It then fires onPageFinished by hand and expects a notice-detail request for
 * id 7, followed by a render call that carries the fetched JSON. The MockWebServer is reached by
 * setting the JVM HTTP proxy properties to it, with HTTPS turned off so requests go as plain HTTP
 * through that proxy. tearDown clears the properties and stops the server, so later tests are not
 * routed to it.
 */
package com.garrira.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A notice article: the local r4 page, once loaded, renders the notice detail fetched from the API host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ArticleFragmentTest {
    /**
     * One server per test instance; it answers each request with the next enqueued response, in
     * order.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // The proxy properties are JVM-wide; left set, they would send other tests' HTTP traffic
        // to this stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    /**
     * Depth-first search in child order that returns the first WebView under v, or null when there
     * is none.
     */
    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void loadedPageRendersTheFetchedNotice() throws Exception {
        // The body is enqueued before start, so the first request the page makes gets it, whatever
        // its path.
        server.enqueue(new MockResponse().setBody("{\"title\":\"N7\"}"));
        server.start();
        DebugConfig.httpsEnabled = false;
        // With the proxy set, HTTP requests for any host arrive at the mock server, so the API
        // host needs no local name.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("ArticleId", "7");
        // JumpRouter only starts CommonActivity with the bundle and fragment class; the host is
        // built from the recorded intent below.
        JumpRouter.with(caller).setBundle(args).setFragment(ArticleFragment.class).start(CommonActivity.class);
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ArticleFragment article = null;
        // The last ArticleFragment found is kept. If there is none, article stays null and the
        // getView call below fails.
        for (android.support.v4.app.Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof ArticleFragment) article = (ArticleFragment) f;
        }
        WebView web = findWebView(article.getView());
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/z/r4.html"));

        // Robolectric's WebView does not load pages, so onPageFinished is called directly to
        // trigger the notice fetch.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        // Waits up to 5 seconds for the fetch; null means no request arrived.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no notice request", request);
        assertTrue(request.getPath(), request.getPath().contains("/service/notice/detail") && request.getPath().contains("noticeId=7"));
        // The expected script passes the fetched body unchanged, then an empty array and the
        // callback name.
        String render = "javascript:render({\"title\":\"N7\"},[],\"GetJsFuncCallBack\")";
        // The render call comes back asynchronously. The loop drains the looper and sleeps 10 ms
        // up to 300 times (about 3 seconds), until the last loaded URL matches.
        for (int i = 0; i < 300 && !render.equals(shadowOf(web).getLastLoadedUrl()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(render, shadowOf(web).getLastLoadedUrl());
    }
}
