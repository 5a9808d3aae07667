/*
 * Swaps StockApiClient's static base URL for a MockWebServer whose dispatcher finds the first S1
 * code in each request body, records it, and wraps a matching reply in a code "0000" envelope.
 * S1005 gets one banner, S1012 gets two news items, and any other code gets an empty result. The
 * test has FinanceHomeAdapter create the page for a stock title, attaches it, marks it visible,
 * then pumps the main looper until the news container holds two rows. tearDown restores the saved
 * base URL before shutting the server down.
 */
package com.garrira.android.stock.page;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.activity.BaseActivity2;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.stock.R;
import com.garrira.android.stock.model.b.StockApiClient;
import com.garrira.android.v2.app.api.entity.finance.HomeFinanceTitleJsonModel;
import com.garrira.android.v2.app.common.AppFacade;
import com.garrira.android.v2.app.finance.ui.adapter.FinanceHomeAdapter;
import com.garrira.android.v2.app.finance.ui.fragment.FinanceHomeFragment;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.google.image.ImageDisplayer;
import com.zalderel.quote.AppInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stock tab of the finance home: its page loads the S1005 banners and the S1012 focus news. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class StockHomeFragmentTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Thread-safe list because the dispatcher appends from the server's thread while the test
     * thread reads it.
     */
    private final List<String> codes = new CopyOnWriteArrayList<String>();
    private String savedBaseUrl;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Matches S1 followed by three digits: a body containing S1012 yields S1012. A
                // body with no such code records an empty string and gets the empty result.
                Matcher m = Pattern.compile("S1\\d{3}").matcher(request.getBody().readUtf8());
                String code = m.find() ? m.group() : "";
                codes.add(code);
                String result = "{}";
                if ("S1005".equals(code)) {
                    result = "{\"advList\":{\"data\":[{\"showUrl\":\"http://127.0.0.1/a.png\",\"clickUrl\":\"http://127.0.0.1/a\"}]}}";
                } else if ("S1012".equals(code)) {
                    result = "{\"totalPage\":1,\"data\":[{\"foreignId\":\"f1\",\"title\":\"Market opens higher\"},"
                            + "{\"foreignId\":\"f2\",\"title\":\"Banks lead gains\"}]}";
                }
                // Every code gets the same envelope; only the result part varies.
                return new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":" + result + "}");
            }
        });
        server.start();
        savedBaseUrl = StockApiClient.baseUrl;
        // Strips the trailing slash from the server's root URL so the stored base has none.
        StockApiClient.baseUrl = server.url("").toString().replaceAll("/$", "");
    }

    @After
    public void tearDown() throws Exception {
        StockApiClient.baseUrl = savedBaseUrl;
        server.shutdown();
    }

    @Test
    public void stockTabShowsBannersAndFocusNews() throws Exception {
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        AppInitializer.setServerUrls("http://127.0.0.1:1/kesb_req", null, null);
        AppFacade facade = new AppFacade();
        // The facade stays registered on EventBus2 only while the adapter creates the page and is
        // unregistered right after.
        EventBus2.getInstance().registerTarget(facade);
        FragmentActivity host = Robolectric.buildActivity(BaseActivity2.class).setup().get();
        HomeFinanceTitleJsonModel.HomeFinanceTitleJsonModelEntity stock = new HomeFinanceTitleJsonModel.HomeFinanceTitleJsonModelEntity();
        // The single title carries the stock category id; the check below expects
        // createFragment(0) to give a StockHomeFragment for it.
        stock.id = FinanceHomeFragment.ProductCategory.STOCK.getId();
        List<HomeFinanceTitleJsonModel.HomeFinanceTitleJsonModelEntity> titles = new ArrayList<>();
        titles.add(stock);
        Fragment page = new FinanceHomeAdapter(host, host.getSupportFragmentManager(), titles).createFragment(0);
        EventBus2.getInstance().unregister(facade);
        assertTrue(page instanceof StockHomeFragment);
        // commitNow attaches synchronously, so the fragment's views exist before visibility is
        // signalled and before views are looked up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The finance home tells its shown page that it is visible.
        ((StockHomeFragment) page).onFragmentVisibleChanged(true, true);

        ViewGroup news = (ViewGroup) host.findViewById(R.id.newsContainer);
        // Runs up to 500 rounds, each advancing the main looper 10 ms and sleeping 10 ms for the
        // network threads. It stops as soon as two news rows exist.
        for (int i = 0; i < 500 && news.getChildCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // The recorded codes serve as the failure message and show which requests did arrive.
        assertTrue(codes.toString(), codes.contains("S1005"));
        assertEquals(2, news.getChildCount());
        // The second row shows the second S1012 title, so the reply order is kept.
        assertEquals("Banks lead gains", ((TextView) news.getChildAt(1).findViewById(R.id.newsText)).getText().toString());
    }
}
