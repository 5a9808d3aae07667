/*
 * Drives the presenter that loads the fast invest block against a MockWebServer. The request must
 * carry requestCode=M7021, and the answer's title must reach setFastInvestData. The two special
 * entries must become two child views of the given layout, and clicking the second view must hand
 * the second entry to onSpecialItemClick. setUp points the static NetworkSync host at the mock
 * server over plain HTTP, and tearDown restores both settings, so the change does not outlast the
 * test class.
 */
package com.garrira.android.v2.app.finance.invest;

import android.app.Activity;
import android.widget.LinearLayout;

import com.garrira.android.DebugConfig;
import com.garrira.android.v2.app.api.entity.finance.FastInvestDataModel;
import com.garrira.android.v2.base.net.NetTestApp;
import com.garrira.android.v2.base.net.NetworkSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Finance tab blocks: the fast invest block (M7021) is bound into its layout, and a row click
 * reaches a page that implements only onSpecialItemClick, as the home page does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class InvestListPresenterTest {

    /**
     * A new server for each test; it answers requests in the order responses were enqueued.
     */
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
    public void fastInvestRowsReachTheHomePageCallback() throws Exception {
        // The answer uses the success envelope, code 0000. The two entries have different links, a
        // and b, so a click on the second row can be told apart from the first.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"specialData\":"
                + "{\"title\":\"quick\",\"special\":[{\"link\":\"a\",\"investPeriodDesc\":\"3 months\"},"
                + "{\"link\":\"b\",\"investPeriodDesc\":\"6 months\"}]}}}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<FastInvestDataModel.SpecialEntity> clicked = new ArrayList<FastInvestDataModel.SpecialEntity>();
        final List<FastInvestDataModel> loaded = new ArrayList<FastInvestDataModel>();
        InvestListPresenter.Callback homePage = new InvestListPresenter.Callback() {
            @Override
            public void setFastInvestData(FastInvestDataModel model) {
                loaded.add(model);
            }

            @Override
            public void onSpecialItemClick(FastInvestDataModel.SpecialEntity entity) {
                clicked.add(entity);
            }
        };
        InvestListPresenter presenter = new InvestListPresenter(activity, homePage);
        LinearLayout layout = new LinearLayout(activity);

        // The same anonymous Callback is given both to the constructor and to this call.
        presenter.loadFastInvest(homePage, false, layout);

        // Waits up to five seconds and returns null on timeout, which would fail the next line
        // with a NullPointerException rather than an assertion message.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request.getBody().readUtf8().contains("requestCode=M7021"));
        // The answer reaches the callback through the main looper. The loop idles the looper and
        // sleeps 10 ms, up to 300 times (about three seconds), and stops as soon as
        // setFastInvestData has run.
        for (int i = 0; i < 300 && loaded.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("quick", loaded.get(0).specialData.title);
        // The layout started empty, so a count of 2 matches the two entries in the answer.
        assertEquals(2, layout.getChildCount());
        // Child 1 is the second row, whose entry has link b.
        layout.getChildAt(1).performClick();
        assertEquals("b", clicked.get(0).link);
    }
}
