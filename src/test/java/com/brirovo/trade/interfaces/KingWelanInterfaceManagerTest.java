/*
 * Robolectric tests that call KingWelanInterfaceManager on a plain activity, with the QHTConfig
 * singleton filled in by setUp. Each test calls buyStock, sellStock or personalPostion and checks
 * one result: the intent recorded by the activity's shadow, the latest toast, or the company
 * entity left in the config. The last test points HttpClient2 at a MockWebServer and empties the
 * broker map to show how the positions page behaves before the broker list has loaded. It clears
 * the base URL again in a finally block so that later tests are unaffected.
 */
package com.brirovo.trade.interfaces;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.brirovo.trade.QHTConfig;
import com.brirovo.trade.activity.CordovaWebActivity;
import com.brirovo.trade.activity.PositionH5Activity;
import com.brirovo.trade.entity.SecuUrlEntity;
import com.brirovo.trade.net.HttpClient2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trade SDK's entry points as the stock module calls them: buy and the positions page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KingWelanInterfaceManagerTest {

    /**
     * Context for every call; its shadow records the activities that the manager starts.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // QHTConfig is a process-wide singleton, so setUp rewrites every field the tests read;
        // this undoes the empty Channel and the null secuUrlMap that single tests leave behind.
        QHTConfig config = QHTConfig.getInstance();
        config.Channel = "L";
        config.phone = "13800000000";
        config.USER_ID = "u1";
        // Broker entry under key 7, which is the company id every test passes, so lookups by that
        // id resolve to this TRADE_URL.
        SecuUrlEntity broker = new SecuUrlEntity();
        broker.TRADE_URL = "http://127.0.0.1/trade/";
        config.secuUrlMap = new HashMap<Integer, SecuUrlEntity>();
        config.secuUrlMap.put(7, broker);
        // Only a BUY_URL suffix is present, which is why the sellStock test expects the data-null
        // toast and no started activity.
        config.tradeH5Map = new HashMap<String, String>();
        config.tradeH5Map.put("BUY_URL", "buy.html");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void buyOpensTheBrokersBuyPageForTheStock() {
        KingWelanInterfaceManager.getInstance().buyStock(activity, 7, "A123", "600000", "1");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CordovaWebActivity.class.getName(), started.getComponent().getClassName());
        // The URL is TRADE_URL plus the BUY_URL suffix plus query parameters; for (7, "A123",
        // "600000", "1") the checks need the base prefix, company_id, secucode and market
        // anywhere, and cuacctCode as the last parameter.
        String url = started.getStringExtra("keyUrl");
        assertTrue(url, url.startsWith("http://127.0.0.1/trade/buy.html"));
        assertTrue(url, url.contains("company_id=7") && url.contains("secucode=600000") && url.contains("market=1"));
        assertTrue(url, url.endsWith("&cuacctCode=A123"));
    }

    @Test
    public void withoutChannelNothingOpens() {
        // An empty channel stops buyStock before any activity starts and shows the fixed
        // channel-required toast.
        QHTConfig.getInstance().Channel = "";
        KingWelanInterfaceManager.getInstance().buyStock(activity, 7, "A123", "600000", "1");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("渠道号不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingSellSuffixShowsTheDataNullToast() {
        KingWelanInterfaceManager.getInstance().sellStock(activity, 7, "A123", "600000", "1");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(com.brirovo.trade.R.string.brirovo_demo_msg_data_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void positionsOpenForTheChosenBroker() {
        KingWelanInterfaceManager.getInstance().personalPostion(activity, 7, "A123");
        assertEquals(PositionH5Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening positions also records company 7 as the config's current company entity.
        assertEquals(7, QHTConfig.getInstance().getCurCompanyEntity().getCompanyId());
    }

    @Test
    public void positionsOpenedBeforeTheBrokerListCameAskForARefresh() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        HttpClient2.setBaseUrl(server.url("/").toString());
        QHTConfig.ip = "127.0.0.1";
        // A null broker map stands for a broker list that has not arrived yet, with requests sent
        // to the mock server.
        QHTConfig.getInstance().secuUrlMap = null;
        try {
            KingWelanInterfaceManager.getInstance().personalPostion(activity, 7, "A123");
            // Building PositionH5Activity from the recorded intent runs its startup with the null
            // map, and that startup shows the refresh toast.
            Robolectric.buildActivity(PositionH5Activity.class, shadowOf(activity).getNextStartedActivity()).setup();
            assertEquals("交易初始化中，请刷新重试", ShadowToast.getTextOfLatestToast());
        } finally {
            // Clears the base URL set above, then stops the server.
            HttpClient2.setBaseUrl(null);
            server.shutdown();
        }
    }
}
