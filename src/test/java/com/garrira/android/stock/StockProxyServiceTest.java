/*
 * Calls StockProxyService.fetchMySelfList with StockApiClient's base URL pointed at a
 * MockWebServer that holds one S1007 reply, then checks the mapped result. The request body must
 * name S1007. The callback must get result 0 and one MySelfEntity whose SECU_CODE, MARKET and id
 * come from the reply's stockCode, stockMarket and id.
 */
package com.garrira.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.garrira.android.stock.model.b.StockApiClient;
import com.garrira.android.stock.module.StockProxyService;
import com.zalderel.quote.callback.ResultCallback;
import com.zalderel.quote.entity.MySelfEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The quote SDK asks the app for the user's own stocks: S1007 becomes its entity list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.garrira.android.v2.base.net.NetTestApp.class)
public class StockProxyServiceTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Holds the static base URL so tearDown can put it back for later tests.
     */
    private String savedBaseUrl;

    @After
    public void tearDown() throws Exception {
        StockApiClient.baseUrl = savedBaseUrl;
        server.shutdown();
    }

    @Test
    public void mySelfListMapsS1007() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":"
                + "{\"data\":[{\"id\":3,\"stockMarket\":\"SH\",\"stockCode\":\"600000\"}]}}"));
        server.start();
        savedBaseUrl = StockApiClient.baseUrl;
        // The trailing slash is stripped, so a server URL ending in "/" gives StockApiClient a
        // base without one.
        StockApiClient.baseUrl = server.url("").toString().replaceAll("/$", "");

        // answer[0] holds the result code and answer[1] the list; the arrays let the anonymous
        // callback write them.
        final Object[] answer = new Object[2];
        new StockProxyService().fetchMySelfList(RuntimeEnvironment.getApplication(), new ResultCallback<List<MySelfEntity>>() {
            @Override
            public void onResult(int result, String message, List<MySelfEntity> list) {
                answer[0] = result;
                answer[1] = list;
            }
        });
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request.getBody().readUtf8().contains("S1007"));
        // Pumps the main looper up to 300 times, 10 ms apart, which is at most about 3 s, and
        // stops as soon as the list arrives.
        for (int i = 0; i < 300 && answer[1] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(0, answer[0]);
        List<MySelfEntity> list = (List<MySelfEntity>) answer[1];
        assertEquals(1, list.size());
        assertEquals("600000", list.get(0).SECU_CODE);
        assertEquals("SH", list.get(0).MARKET);
        assertEquals(3, list.get(0).id);
    }
}
