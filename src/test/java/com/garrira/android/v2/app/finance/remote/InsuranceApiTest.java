/*
 * Checks the policies-list call against a local MockWebServer: which endpoint and request type
 * each tab and switch setting produce, and how a reply row becomes an InsuranceItem. setUp and
 * tearDown swap the static host and HTTPS settings around each test. Each test writes the
 * insuranceAPISwitch flag to ConfigStorage before calling loadMyInsuranceList, queues ONGOING, and
 * reads the recorded request. Only the first test then pumps the main looper until the callback
 * has added a ProductSection.
 */
package com.garrira.android.v2.app.finance.remote;

import android.app.Activity;

import com.garrira.android.DebugConfig;
import com.garrira.android.config.ConfigStorage;
import com.garrira.android.v2.app.common.request.RequestCallback;
import com.garrira.android.v2.app.finance.model.InsuranceItem;
import com.garrira.android.v2.app.finance.model.ProductSection;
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
 * My policies list (M7569) from a local server: the tab picks the request type and the row
 * mapping; the "insuranceAPISwitch" setting picks the /mapp-insurance/ endpoint.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class InsuranceApiTest {

    /**
     * One-row page with currentPage 1 and nextPage 2; the row's dates, status and productInfo are
     * what the mapping asserts read.
     */
    private static final String ONGOING = "{\"code\":\"0000\",\"message\":\"\",\"result\":{\"data\":{\"paginationGson\":"
            + "{\"currentPage\":1,\"nextPage\":2,\"data\":[{\"orderStartAt\":\"2020-01-01\",\"orderEndAt\":\"2021-01-01\","
            + "\"orderStatusDisplay\":\"active\",\"policyNo\":\"P1\",\"productInfo\":{\"productName\":\"Health\","
            + "\"productCategory\":\"901\"}}]}}}}";

    private MockWebServer server;
    private Activity activity;
    /**
     * Written by onSuccess on the main looper; awaitSection waits for it to become non-empty.
     */
    private final List<ProductSection> sections = new ArrayList<ProductSection>();

    /**
     * Only onSuccess records anything, so a failed call leaves sections empty and the test fails
     * at sections.get(0) once the wait runs out.
     */
    private final RequestCallback<ProductSection> callback = new RequestCallback<ProductSection>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(ProductSection result, ResponseCallback.ResponseInfo responseInfo) {
            sections.add(result);
        }

        @Override
        public void onFailure(ResponseCallback.ResponseInfo responseInfo) {
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        NetworkSync.garriraHost = null;
        DebugConfig.httpsEnabled = true;
        NetworkSync.sync();
    }

    /**
     * Bounded poll: up to 300 rounds of idling the main looper and sleeping 10 ms, returning early
     * once a section arrives.
     */
    private void awaitSection() throws Exception {
        for (int i = 0; i < 300 && sections.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void ongoingTabAsksM7569AndMapsProductInfoRows() throws Exception {
        // The flag is written before the call because the endpoint is picked from it; false leads
        // to /mapp/service/private.
        ConfigStorage.putBoolean("insuranceAPISwitch", false);
        server.enqueue(new MockResponse().setBody(ONGOING));

        // Tab 0, page 1: the body carries the ONGOING type and the section comes back with
        // pageIndex 1.
        InsuranceApi.loadMyInsuranceList(activity, 0, 1, callback);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        String body = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
        assertTrue(request.getPath(), request.getPath().startsWith("/mapp/service/private?"));
        assertTrue(body, body.contains("requestCode=M7569"));
        assertTrue(body, body.contains("ONGOING"));
        awaitSection();
        ProductSection section = sections.get(0);
        assertEquals(1, section.pageIndex);
        assertEquals(1, section.items.size());
        InsuranceItem item = section.items.get(0);
        assertEquals("Health", item.title);
        assertEquals("901", item.productCategory);
        // The date line is orderStartAt and orderEndAt joined by 至, e.g. 2020-01-01 and 2021-01-01
        // become one string.
        assertEquals("2020-01-01至2021-01-01", item.date);
        assertEquals("active", item.status);
        assertTrue(item.clickable);
    }

    @Test
    public void insuranceSwitchSendsTheListToTheInsuranceService() throws Exception {
        // With the switch on, the same call is routed to /mapp-insurance/service/private.
        ConfigStorage.putBoolean("insuranceAPISwitch", true);
        server.enqueue(new MockResponse().setBody(ONGOING));

        // Tab 1 sends the APPLY type; only the request is checked, so the reply is never awaited.
        InsuranceApi.loadMyInsuranceList(activity, 1, 1, callback);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request.getPath(), request.getPath().startsWith("/mapp-insurance/service/private?"));
        assertTrue(URLDecoder.decode(request.getBody().readUtf8(), "UTF-8").contains("APPLY"));
    }
}
