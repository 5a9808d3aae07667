/*
 * Checks that the product-list request reaches a local MockWebServer and that its JSON reply is
 * parsed. setUp points the static host setting at the server with HTTPS off, builds an
 * Activity-bound callback that adds every parsed list to a shared list, and queues one canned
 * reply. Each test then calls loadProductList, reads the recorded request, and pumps the main
 * looper until the callback has fired. tearDown restores both static settings and syncs again, so
 * later test classes are not left aimed at the closed server.
 */
package com.garrira.android.v2.app.finance.remote;

import android.app.Activity;

import com.garrira.android.DebugConfig;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.gson.ProductListGson;
import com.garrira.android.v2.base.net.NetTestApp;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.android.v2.base.net.ResponseCallback;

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
import static org.junit.Assert.assertTrue;

/**
 * Product list (M3024) from a local server: without a configured host the list type in the
 * params picks the request, with one the list is posted to that host path; the reply is parsed
 * into the list's pages and products.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class FinanceProductRequestsTest {

    private MockWebServer server;
    /**
     * Filled on the main looper by the callback; awaitList stops as soon as this is non-empty, and
     * JUnit's new instance per test keeps it empty at each start.
     */
    private final List<ProductListGson> lists = new ArrayList<ProductListGson>();
    private ResponseCallback<ProductListGson> page;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        DebugConfig.httpsEnabled = false;
        // Host and port with no scheme; with httpsEnabled set false just before and sync called
        // after, requests go as plain HTTP to the local server.
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new ResponseCallback<ProductListGson>(activity) {
            @Override
            public void onMappSuccess(ProductListGson list, ResponseInfo info) {
                lists.add(list);
            }
        };
        // Only one reply is queued, so each test can get one answered request; its totalPage 3 and
        // single product named "Fixed 90" are what the first test asserts.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"model\":\"products\","
                + "\"currentPage\":1,\"totalPage\":3,\"products\":[{\"productName\":\"Fixed 90\",\"schemaLink\":\"x\"}]}}"));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        NetworkSync.garriraHost = null;
        DebugConfig.httpsEnabled = true;
        NetworkSync.sync();
    }

    /**
     * Up to 300 rounds of running queued main-looper tasks and sleeping 10 ms, about 3 s at most;
     * it returns quietly on timeout, so the later get(0) is what fails.
     */
    private void awaitList() throws Exception {
        for (int i = 0; i < 300 && lists.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void listTypeRequestsM3024AndParsesTheProducts() throws Exception {
        // A null path takes the default public endpoint; listType goes into the query string while
        // the request code travels in the form body, as the asserts below check.
        FinanceProductRequests.loadProductList(null,
                UrlBuilder.buildParams("{\"listType\":\"fixed\",\"currentPage\":\"1\"}"), page);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // The body is URL-encoded form data, so it is decoded before searching for the request
        // code.
        String body = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
        assertTrue(request.getPath(), request.getPath().startsWith("/mapp/service/public?"));
        assertTrue(request.getPath(), request.getPath().contains("listType=fixed"));
        assertTrue(body, body.contains("requestCode=M3024"));
        awaitList();
        assertEquals(3, lists.get(0).totalPage);
        assertEquals("Fixed 90", lists.get(0).products.get(0).productName);
    }

    @Test
    public void configuredHostGetsTheListPosted() throws Exception {
        // With a path given, the request goes to that path on the configured host rather than to
        // /mapp/service/public.
        FinanceProductRequests.loadProductList("api/m-list/service/list",
                UrlBuilder.buildParams("{\"listType\":\"fixed\"}"), page);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request.getPath(), request.getPath().startsWith("/api/m-list/service/list"));
        awaitList();
        // Exactly one list: the one queued reply was parsed and delivered once.
        assertEquals(1, lists.size());
    }
}
