/*
 * Robolectric tests drive the brokerlist route into a CommonActivity while the StockServer rule
 * serves the canned replies registered with answer and exposes what was sent through request and
 * find. The signed case aims HttpClient2 at that server and seeds the QHTConfig singleton with one
 * security URL entry and no trade page map. It then waits for the 800005 reply to fill that map
 * and checks that 800004 was never recorded. The open case waits for the S1015 brokers to reach
 * the ListView adapter in reply order. QHTConfig and the HttpClient2 base URL are process-wide, so
 * tearDown clears the base URL.
 */
package com.garrira.android.stock.page;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brirovo.trade.QHTConfig;
import com.brirovo.trade.entity.SecuUrlEntity;
import com.brirovo.trade.net.HttpClient2;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.stock.StockServer;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.stock.model.data.BrokerOpenModel;
import com.garrira.android.v2.base.net.LocalServer;
import com.google.image.ImageDisplayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Route brokerlist: the brokers to open an account with (S1015) listed in StockBrokerListFragment; the signed brokers' manager loading the trade pages it lacks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class StockBrokerListFragmentTest {

    /**
     * JUnit builds a new test instance, and so a new StockServer, for each test method, so replies
     * and recorded requests never carry over.
     */
    @Rule
    public StockServer local = new StockServer();

    @Before
    public void setUp() {
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * Depth-first search that returns the first ListView in view order, or null when the tree has
     * none. ListView is tested before ViewGroup because a ListView is itself a ViewGroup and would
     * otherwise be searched through its own rows.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @After
    public void tearDown() {
        // The base URL is static, so it is reset here to keep later tests from aiming at this
        // test's server.
        HttpClient2.setBaseUrl(null);
    }

    @Test
    public void signedBrokerManagerLoadsTheMissingTradePages() throws Exception {
        HttpClient2.setBaseUrl(local.server.url("/").toString());
        local.answer("800005", "{\"code\":\"0\",\"data\":{\"BUY_URL\":\"buy.html\"}}");
        // Leaves the config with one security URL entry under key 7 and a null trade page map,
        // which the await below watches for becoming non-null.
        QHTConfig.getInstance().secuUrlMap = new HashMap<Integer, SecuUrlEntity>();
        QHTConfig.getInstance().secuUrlMap.put(7, new SecuUrlEntity());
        QHTConfig.getInstance().tradeH5Map = null;
        Intent started = LocalServer.route(Robolectric.buildActivity(FragmentActivity.class).setup().get(), "garrira://brokerlist?type=signed&ignore=1");
        // setup runs create, start and resume, which hosts the routed fragment and lets it begin
        // loading.
        Robolectric.buildActivity(CommonActivity.class, started).setup();
        assertTrue(local.request("800005") != null);
        assertTrue(LocalServer.await(() -> QHTConfig.getInstance().tradeH5Map != null));
        // The key inside the reply's data object becomes the map key.
        assertEquals("buy.html", QHTConfig.getInstance().tradeH5Map.get("BUY_URL"));
        // find returning null shows that no 800004 request was recorded.
        assertNull(local.find("800004"));
    }

    @Test
    public void openBrokerListShowsTheS1015Brokers() throws Exception {
        local.answer("S1015", "{\"brokerList\":[{\"brokerName\":\"Alpha Securities\",\"brokerCode\":\"A1\",\"channel\":\"ALPHA\"},"
                + "{\"brokerName\":\"Beta Securities\",\"brokerCode\":\"B1\",\"channel\":\"BETA\"}]}");
        Intent started = LocalServer.route(Robolectric.buildActivity(FragmentActivity.class).setup().get(), "garrira://brokerlist?type=open&ignore=1");
        // The fragment_instace extra, spelled as the router writes it, names the fragment that
        // CommonActivity will host.
        assertEquals(StockBrokerListFragment.class.getName(), started.getStringExtra("fragment_instace"));
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, started).setup().get();
        final ListView list = findList(page.getWindow().getDecorView());
        assertTrue(LocalServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        assertTrue(local.request("requestCode=S1015") != null);
        // Index 1 holds the second broker of the reply, so the reply order is kept.
        assertEquals("Beta Securities", ((BrokerOpenModel.BrokerOpenItem) list.getAdapter().getItem(1)).brokerName);
    }

}
