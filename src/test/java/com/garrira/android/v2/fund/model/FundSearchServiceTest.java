/*
 * Tests FundSearchService against a MockWebServer on the local machine. setUp points NetworkSync
 * at the server over plain http, and tearDown restores the default host and https. The dispatcher
 * decodes each body, records the path with the body, and answers Alpha Fund when the body mentions
 * alpha, else Beta Fund. The first test sends two searches back to back and expects both to finish
 * while only the later result is delivered. The second feeds two suggestions and checks the order
 * of the history list passed to the page.
 */
package com.garrira.android.v2.fund.model;

import android.app.Activity;

import com.garrira.android.DebugConfig;
import com.garrira.android.v2.app.api.entity.fund.FundRecommendation;
import com.garrira.android.v2.app.api.entity.fund.FundSearch;
import com.garrira.android.v2.base.net.NetTestApp;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.android.v2.fund.FundSearchControllerV2;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Fund search (M11027) against a local server: the reply is parsed into FundSearch, and when a
 * newer search has been sent, the older reply no longer reaches the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class FundSearchServiceTest {

    private MockWebServer server;
    /**
     * Each entry is the path plus the decoded body. The dispatcher runs on the server's thread, so
     * entries are added under the list's lock.
     */
    private final List<String> requests = new ArrayList<String>();
    /**
     * Every result that reached onSearchResult.
     */
    private final List<FundSearch> results = new ArrayList<FundSearch>();
    /**
     * Counts onFinished calls; the wait loop stops once it reaches 2.
     */
    private int finished;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body;
                try {
                    // The body is URL-decoded so that the keyword and requestCode can be matched
                    // as plain text.
                    body = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
                } catch (Exception e) {
                    // A body that fails to decode is recorded as empty and gets the Beta Fund
                    // answer.
                    body = "";
                }
                synchronized (requests) {
                    requests.add(request.getPath() + " " + body);
                }
                String name = body.contains("alpha") ? "Alpha Fund" : "Beta Fund";
                return new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"totalCount\":\"1\","
                        + "\"data\":[{\"fundName\":\"" + name + "\",\"fundCode\":\"000001\"}]}}");
            }
        });
        server.start();
        // The mock server speaks plain http, so https is turned off before the host is set. sync
        // is then called with the new settings.
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Restores the default host and https for later tests, then calls sync again.
        NetworkSync.garriraHost = null;
        DebugConfig.httpsEnabled = true;
        NetworkSync.sync();
    }

    private Map<String, String> keyword(String word) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("keyword", word);
        return params;
    }

    @Test
    public void onlyTheLatestSearchReachesThePage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FundSearchService.FundSearchCallback page = new FundSearchService.FundSearchCallback() {
            @Override
            public void onSuggestions(List<FundSearchControllerV2.SearchResultItem> result) {
            }

            @Override
            public void onRecommendations(FundRecommendation obj) {
            }

            @Override
            public void onSearchResult(FundSearch obj, boolean doAppend) {
                results.add(obj);
            }

            @Override
            public void onFinished() {
                finished++;
            }
        };

        // Both searches go out before any answer is handled, because main-looper work runs only in
        // the loop below. The first does not append and the second does.
        FundSearchService.searchFunds(keyword("alpha"), false, page, activity);
        FundSearchService.searchFunds(keyword("beta"), true, page, activity);

        // Up to 500 rounds of 10 ms each. Answers arrive from other threads, so the main looper is
        // drained again and again until both searches finish.
        for (int i = 0; i < 500 && finished < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Both searches report onFinished even though one result is dropped.
        assertEquals(2, finished);
        assertEquals(2, requests.size());
        for (String request : requests) {
            // Every search is a public request on the fund service path.
            assertTrue(request, request.startsWith("/mapp-jijin/service/public"));
            assertTrue(request, request.contains("requestCode=M11027"));
        }
        // Only the later search's answer, Beta Fund, reaches the page.
        assertEquals(1, results.size());
        assertEquals("Beta Fund", results.get(0).data.get(0).fundName);
    }

    @Test
    public void aFundWithoutProductIdGoesFirstInTheHistory() throws Exception {
        final List<List<FundSearchControllerV2.SearchResultItem>> shown = new ArrayList<List<FundSearchControllerV2.SearchResultItem>>();
        FundSearchService.FundSearchCallback page = new FundSearchService.FundSearchCallback() {
            @Override
            public void onSuggestions(List<FundSearchControllerV2.SearchResultItem> result) {
                shown.add(result);
            }

            @Override
            public void onRecommendations(FundRecommendation obj) {
            }

            @Override
            public void onSearchResult(FundSearch obj, boolean doAppend) {
            }

            @Override
            public void onFinished() {
            }
        };
        // alpha has a productId and beta has none.
        FundSearchControllerV2.SearchResultItem alpha = new FundSearchControllerV2.SearchResultItem();
        alpha.productId = "7";
        alpha.fundName = "Alpha Fund";
        FundSearchControllerV2.SearchResultItem beta = new FundSearchControllerV2.SearchResultItem();
        beta.fundName = "Beta Fund";

        FundSearchService.fetchSuggestions(alpha, page);
        FundSearchService.fetchSuggestions(beta, page);

        // Up to 300 rounds of 10 ms each, until two histories have been shown.
        for (int i = 0; i < 300 && shown.size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(2, shown.size());
        // The second history holds both entries. Beta Fund, which has no productId and was added
        // last, comes first.
        assertEquals(2, shown.get(1).size());
        assertEquals("Beta Fund", shown.get(1).get(0).fundName);
    }
}
