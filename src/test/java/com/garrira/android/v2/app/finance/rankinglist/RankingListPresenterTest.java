/*
 * Drives the ranking list presenter against a MockWebServer through a RankingListView stub that
 * records the rows passed to showRankingList. An anonymous load must post M5101 to the public
 * service path. It must turn a header and four products into an image row followed by product
 * rows, ranked gold down to copper, with the fourth product marked invalid. A logged-in load must
 * post M5100 to the private path, and an empty answer gives a single EmptyItem row. setUp points
 * NetworkSync at the mock server over HTTP and builds the activity; tearDown restores the static
 * settings.
 */
package com.garrira.android.v2.app.finance.rankinglist;

import android.app.Activity;

import com.garrira.android.DebugConfig;
import com.garrira.android.v2.base.net.NetTestApp;
import com.garrira.android.recycler.item.ItemViewType;
import com.garrira.android.v2.app.finance.rankinglist.adapter.item.EmptyItem;
import com.garrira.android.v2.app.finance.rankinglist.adapter.item.RankingProductItem;
import com.garrira.android.v2.app.finance.rankinglist.adapter.item.SingleImageItem;
import com.garrira.android.v2.app.finance.rankinglist.model.LoginType;
import com.garrira.android.v2.app.finance.rankinglist.presenter.RankingListPresenter;
import com.garrira.android.v2.app.finance.rankinglist.view.RankingListView;
import com.garrira.android.v2.base.net.NetworkSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The ranking list screen's presenter against a local server: the login type picks the public
 * (M5101) or private (M5100) request, and the answer becomes header, medal and empty rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class RankingListPresenterTest {

    private MockWebServer server;
    private Activity activity;
    /**
     * Null until showRankingList runs; awaitRows polls it.
     */
    private final AtomicReference<List<ItemViewType>> shown = new AtomicReference<>();
    private final AtomicBoolean empty = new AtomicBoolean();

    /**
     * Loading and error calls are ignored; only the shown rows and the showEmpty signal are
     * recorded.
     */
    private final RankingListView view = new RankingListView() {
        @Override
        public void showRankingList(List<ItemViewType> dataList) {
            shown.set(dataList);
        }

        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void showEmpty() {
            empty.set(true);
        }

        @Override
        public void showError(String msg) {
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
     * Wraps a result in the success envelope, code 0000 with an empty message, and queues it as
     * the next answer.
     */
    private void serve(String result) {
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":" + result + "}"));
    }

    /**
     * Fails with a clear message if no request arrives within five seconds, rather than with a
     * NullPointerException later.
     */
    private RecordedRequest taken() throws InterruptedException {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", request);
        return request;
    }

    /**
     * Idles the main looper and sleeps 10 ms, up to 300 times, until rows are shown; it returns
     * null if none arrive.
     */
    private List<ItemViewType> awaitRows() throws InterruptedException {
        for (int i = 0; i < 300 && shown.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return shown.get();
    }

    @Test
    public void anonymousListAsksM5101AndBuildsMedalRows() throws Exception {
        serve("{\"header\":{\"imgUrl\":\"http://img/h.png\",\"rate\":\"0.5\"},"
                + "\"similarProduct\":{\"title\":\"Hot\",\"productList\":[{},{},{},{}]}}");
        // The two tests differ only in the login type and the answer; the other arguments are the
        // same in both.
        new RankingListPresenter(view).loadRankingList(activity, "", LoginType.ANONYMOUS, false, null);
        RecordedRequest request = taken();
        assertTrue(request.getPath(), request.getPath().startsWith("/mapp/service/public"));
        assertTrue(request.getBody().readUtf8().contains("requestCode=M5101"));
        List<ItemViewType> rows = awaitRows();
        assertNotNull(rows);
        // Five rows: the header's image row at index 0, then the four products at indexes 1 to 4.
        assertEquals(5, rows.size());
        assertTrue(rows.get(0) instanceof SingleImageItem);
        // Index 1 is the first product: ranked gold and labelled with the similarProduct title
        // Hot. Index 3, the third product, is copper, and index 4, the fourth, is INVALID.
        assertEquals(RankingProductItem.RankLevel.GOLD, ((RankingProductItem) rows.get(1)).level);
        assertEquals("Hot", ((RankingProductItem) rows.get(1)).rankLabel);
        assertEquals(RankingProductItem.RankLevel.COPPER, ((RankingProductItem) rows.get(3)).level);
        assertEquals(RankingProductItem.RankLevel.INVALID, ((RankingProductItem) rows.get(4)).level);
    }

    @Test
    public void loggedInListAsksM5100AndShowsEmptyRowWithoutProducts() throws Exception {
        // An empty result has no header and no products, yet awaitRows still returns, because the
        // presenter shows a one-row list.
        serve("{}");
        new RankingListPresenter(view).loadRankingList(activity, "", LoginType.LOGIN, false, null);
        RecordedRequest request = taken();
        assertTrue(request.getPath(), request.getPath().startsWith("/mapp/service/private"));
        assertTrue(request.getBody().readUtf8().contains("requestCode=M5100"));
        List<ItemViewType> rows = awaitRows();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0) instanceof EmptyItem);
    }
}
