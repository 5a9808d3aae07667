/*
 * Sends the dream finance cover request through DreamFinanceApi.fetchCover to a MockWebServer and
 * checks both the outgoing request and the parsed reply. setUp points NetworkSync at the server,
 * and tearDown restores the globals and syncs again. The callback stores the model in an
 * AtomicReference, which the test polls while idling the main looper.
 */
package com.garrira.android.v2.app.finance.dreamfinance.api;


import com.garrira.android.DebugConfig;
import com.garrira.android.v2.base.net.NetTestApp;
import com.garrira.android.v2.app.api.entity.finance.dreamfinance.DreamFinanceCoverModel;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.android.v2.base.net.ResponseCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The dream finance cover request as DreamFinancePresenter sends it: the static wrapper hands its
 * JSON body to the M8099 service call and the answer is parsed into the cover model.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class DreamFinanceApiTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        NetworkSync.garriraHost = null;
        DebugConfig.httpsEnabled = true;
        NetworkSync.sync();
    }

    @Test
    public void coverPostsM8099AndParsesPlans() throws Exception {
        // The reply holds one plan and an empty ads list in the standard 0000 envelope.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":"
                + "{\"plans\":[{\"name\":\"House\",\"investPlansType\":\"2\"}],\"ads\":[]}}"));
        // An AtomicReference carries the model out of the anonymous callback; only the success
        // method is overridden.
        final AtomicReference<DreamFinanceCoverModel> got = new AtomicReference<>();
        DreamFinanceApi.fetchCover("{}", new ResponseCallback<DreamFinanceCoverModel>() {
            @Override
            public void onMappSuccess(DreamFinanceCoverModel model, ResponseInfo info) {
                got.set(model);
            }
        });
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // takeRequest returns null on a five-second timeout, so this message names the failure
        // instead of a later NullPointerException.
        assertNotNull("no request reached the server", request);
        // The request goes to the shared public service path, and the M8099 code is in the body
        // rather than the path.
        assertTrue(request.getPath(), request.getPath().startsWith("/mapp/service/public"));
        assertTrue(request.getBody().readUtf8().contains("requestCode=M8099"));
        // Up to 300 rounds of a main-looper idle and a 10 ms sleep, about three seconds, give the
        // callback time to run.
        for (int i = 0; i < 300 && got.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull(got.get());
        // Both fields of the first plan must survive parsing; investPlansType stays the string
        // "2".
        assertEquals("House", got.get().plans.get(0).name);
        assertEquals("2", got.get().plans.get(0).investPlansType);
    }
}
