/*
 * Runs the request wrappers against a MockWebServer that setUp starts and points NetworkSync's
 * host at, with HTTPS off, and that tearDown shuts down while restoring both settings. Each test
 * first queues a canned reply with serve, then calls a wrapper with a callback from into that
 * stores the parsed model in an AtomicReference. It checks the recorded request through taken and
 * the parsed result through await. await idles the main looper while it polls, because the
 * callback sets the reference only once queued main-thread work has run.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.DebugConfig;
import com.garrira.android.v2.app.api.entity.discovery.DiscoveryJsonDataModel;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBusinessModel;
import com.garrira.android.v2.app.api.entity.user.LoginJsonDataModel;
import com.garrira.android.v2.app.api.gson.ProductListGson;
import com.garrira.android.v2.app.discovery.network.DiscoveryRequest;
import com.garrira.android.v2.app.finance.remote.FinanceProductRequests;
import com.garrira.android.v2.app.myaccount.request.AccountRequests;
import com.garrira.android.v2.app.other.request.SettingsRequests;
import com.garrira.android.v2.app.user.model.LoginRequestModel;
import com.garrira.android.v2.app.user.model.LoginSkipData;
import com.garrira.android.v2.app.user.remote.UserRequests;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.NetTestApp;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.android.v2.base.net.ResponseCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The service interfaces as the request wrappers call them, against a local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class ApiRequestsTest {

    /**
     * A fresh server per test, so replies queued in one test never reach another.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The MockWebServer speaks plain HTTP, so the scheme is switched off before the host is
        // set and sync runs with both new values.
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Clears the host and turns HTTPS back on, then syncs again, so later tests do not aim at
        // the stopped server.
        NetworkSync.garriraHost = null;
        DebugConfig.httpsEnabled = true;
        NetworkSync.sync();
    }

    private void serve(String result) {
        // Wraps the raw result JSON in the success envelope; for example, serve("{}") replies
        // {"code":"0000","message":"","result":{}}.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":" + result + "}"));
    }

    private RecordedRequest taken() throws InterruptedException {
        // takeRequest returns null after 5 seconds with no request, and the assert turns that into
        // a clear failure message.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", request);
        return request;
    }

    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Polls up to 300 times with 10 ms sleeps, about 3 seconds, and returns null on timeout,
        // so a caller that dereferences the result then fails.
        for (int i = 0; i < 300 && ref.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return ref.get();
    }

    /**
     * Only the success hook is overridden, so a failed or unparsed reply leaves the reference null
     * and await times out.
     */
    private static <T extends com.garrira.android.v2.base.net.model.JsonModel> ResponseCallback<T> into(final AtomicReference<T> ref) {
        return new ResponseCallback<T>() {
            @Override
            public void onMappSuccess(T model, ResponseInfo info) {
                ref.set(model);
            }
        };
    }

    @Test
    public void discoveryPostsM3110AndParsesTheModel() throws Exception {
        serve("{\"firstLevelMenu\":{\"code\":\"menu\"}}");
        AtomicReference<DiscoveryJsonDataModel> got = new AtomicReference<>();
        DiscoveryRequest.fetchDiscovery("{}", into(got));
        RecordedRequest request = taken();
        assertEquals("POST", request.getMethod());
        // startsWith is used because the path may carry more after the request code, which is also
        // sent as a form field in the body.
        assertTrue(request.getPath(), request.getPath().startsWith("/mapp/service/public?M3110"));
        assertTrue(request.getBody().readUtf8().contains("requestCode=M3110"));
        assertEquals("menu", await(got).firstLevelMenu.code);
    }

    @Test
    public void accountBusinessGetsAccountInfo() throws Exception {
        serve("{\"accountInsuranceSwitch\":true,\"pullRefreshDesc\":[\"a\",\"b\"]}");
        AtomicReference<AccountBusinessModel> got = new AtomicReference<>();
        AccountRequests.fetchAccountBusiness(into(got));
        RecordedRequest request = taken();
        // Unlike the numbered M-code services, account info is fetched with GET on its own REST
        // path.
        assertEquals("GET", request.getMethod());
        assertTrue(request.getPath(), request.getPath().startsWith("/api/m-my/service/account/accountInfo"));
        AccountBusinessModel model = await(got);
        assertTrue(model.accountInsuranceSwitch);
        assertEquals(2, model.pullRefreshDesc.size());
    }

    @Test
    public void loginPostsM8001AndFillsTheUserStatus() throws Exception {
        serve("{\"resultId\":\"00\",\"currentUserStatus\":{\"cardBindStatus\":\"1\",\"nameAuthentication\":\"2\"},"
                + "\"userOverview\":{\"userId\":\"42\"}}");
        AtomicReference<LoginJsonDataModel> got = new AtomicReference<>();
        LoginRequestModel login = new LoginRequestModel("user", "secret", "serial", "0", "", "");
        // The recorded path and body show the login goes through the same public M-code endpoint
        // as discovery.
        UserRequests.login(login, new LoginSkipData(), null, into(got));
        RecordedRequest request = taken();
        assertTrue(request.getPath(), request.getPath().startsWith("/mapp/service/public?M8001"));
        assertTrue(request.getBody().readUtf8().contains("requestCode=M8001"));
        LoginJsonDataModel model = await(got);
        assertEquals("1", model.currentUserStatus.cardBindStatus);
        assertEquals("2", model.currentUserStatus.nameAuthentication);
        assertEquals("42", model.userOverview.userId);
    }

    @Test
    public void productListParsesItsTitles() throws Exception {
        serve("{\"model\":\"products\",\"totalPage\":3,\"listTitles\":[{\"listTitle\":\"A\",\"listType\":\"a\",\"selected\":true},"
                + "{\"listTitle\":\"B\",\"listType\":\"b\"}],\"products\":[{\"type\":\"ENTRY\",\"productName\":\"P\"}]}");
        AtomicReference<ProductListGson> got = new AtomicReference<>();
        Map<String, String> params = new HashMap<>();
        params.put("params", "{\"listType\":\"a\"}");
        // The listType inside the "params" JSON must show up in the request's query string, which
        // the path check below asserts.
        FinanceProductRequests.loadProductList("", params, into(got));
        RecordedRequest request = taken();
        assertTrue(request.getPath(), request.getPath().contains("listType=a"));
        ProductListGson list = await(got);
        assertEquals(2, list.listTitles.size());
        assertTrue(list.listTitles.get(0).selected);
        assertEquals("b", list.listTitles.get(1).listType);
        assertEquals("P", list.products.get(0).productName);
        assertEquals(3, list.totalPage);
    }

    @Test
    public void settingsPostM2131AndPagesAreFetchedUnencoded() throws Exception {
        // The reply has no result field, since this callback gets the raw response text and the
        // test compares it character for character.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\"}"));
        final AtomicReference<String> body = new AtomicReference<>();
        // This is the callback type from the net.callback package, which receives url, content and
        // response rather than a parsed model.
        SettingsRequests.getSettings(Collections.singletonMap("k", "v"), new com.garrira.android.v2.base.net.callback.ResponseCallback() {
            @Override
            public void callback(String url, String content, NetResponse response) {
                body.set(content);
            }
        });
        RecordedRequest request = taken();
        // Settings go to the private endpoint, while discovery and login use the public one.
        assertTrue(request.getPath(), request.getPath().startsWith("/mapp/service/private?M2131"));
        assertTrue(request.getBody().readUtf8().contains("requestCode=M2131"));
        assertEquals("{\"code\":\"0000\"}", await(body));

        // Queued only after the first request is taken, so this reply can only answer the page
        // fetch.
        server.enqueue(new MockResponse().setBody("page"));
        final AtomicReference<String> page = new AtomicReference<>();
        com.garrira.android.v2.app.common.request.CommonApi.fetchByName("a/b", new com.garrira.android.v2.base.net.callback.ResultCallback() {
            @Override
            public void callback(String url, String content, NetResponse response) {
                page.set(content);
            }
        });
        RecordedRequest get = taken();
        assertEquals("GET", get.getMethod());
        // A path starting with /a/b shows the slash in the name was sent as is, not
        // percent-encoded.
        assertTrue(get.getPath(), get.getPath().startsWith("/a/b"));
        assertEquals("page", await(page));
    }
}
