/*
 * Runs the quote SDK's hooks into the app against two local servers: StockServer for the stock API
 * and trade requests, and QuoteServer for quote search and list data, each answering by request
 * code. Each test starts from a fresh FragmentActivity used as the top page, and tearDown clears
 * the trade client's base URL and the login flag. The trade-entry test starts the stock component
 * and signs in before it opens trade. The add tests call queryWithCode directly or go through the
 * my-stocks tab and its search page. The bundle test goes through handleBundle.
 */
package com.garrira.android.stock.module;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovo.trade.QHTConfig;
import com.brirovo.trade.activity.CordovaWebActivity;
import com.brirovo.trade.net.HttpClient2;
import com.garrira.android.account.AccountInfo;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.stock.StockComponent;
import com.garrira.android.stock.util.TradeUtils;
import com.garrira.android.v2.base.component.lifecycle.ComponentInitializer;
import com.zalderel.quote.AppInitializer;
import com.zalderel.quote.QuoteServer;
import com.zalderel.quote.R;
import com.zalderel.quote.base.HostProxy;
import com.zalderel.quote.db.MySelfDao;
import com.zalderel.quote.mystock.SearchStockActivity;
import com.garrira.android.stock.StockServer;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.stock.page.plugin.StockHotH5UiPlugin;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;
import com.zalderel.quote.callback.CodeMessageCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quote SDK's hooks into the app: its trade entry, adding a my-stock (S1009), from the search of the my-stocks tab too, and a "web" bundle opened as a stock web page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class StockProxyHooksTest {

    @Rule
    public StockServer local = new StockServer();
    @Rule
    public QuoteServer quotes = new QuoteServer();
    /**
     * The page that hooks are started from; the intents they start are read from its shadow.
     */
    private FragmentActivity top;
    /**
     * Starts at -1, so a result of 0 or 1 shows that the add callback has run.
     */
    private final int[] code = {-1};

    @Before
    public void setUp() {
        top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        HttpClient2.setBaseUrl(null);
        GlobalApp.user.setLoginState(false);
    }

    @Test
    public void buyFromTheQuoteTradeEntryOpensTheDefaultBrokersBuyPage() throws Exception {
        // The splash's start: the stock component with the trade SDK's broker URLs (800004) and page paths (800005).
        HttpClient2.setBaseUrl(local.server.url("/").toString());
        // The same trade SDK setup as the component test, with maintenance cleared.
        AppInitializer.setServerUrls("http://127.0.0.1:1/kesb_req", null, null);
        TradeUtils.setMaintaining(false);
        // Broker 7's TRADE_URL plus the BUY_URL path form the start of the buy link.
        local.answer("800004", "{\"code\":\"0\",\"data\":[{\"COMPANY_ID\":7,\"COMPANY_NAME\":\"B\",\"TRADE_URL\":\"http://127.0.0.1/t/\"}]}");
        local.answer("800005", "{\"code\":\"0\",\"data\":{\"BUY_URL\":\"buy.html\",\"SELL_URL\":\"sell.html\"}}");
        local.answer("S1014", "{\"idType\":\"1\",\"idNo\":\"110101\",\"mobileNo\":\"13800000000\",\"partyNo\":\"u9\"}");
        // Two brokers are bound, and broker 7 is marked isDefault 1, so its account A7 is expected
        // in the buy link.
        local.answer("S1018", "{\"brokerList\":[{\"brokerCode\":\"3\",\"channel\":\"JINZHENG\",\"brokerAccount\":\"A3\",\"isDefault\":\"0\"},"
                + "{\"brokerCode\":\"7\",\"channel\":\"JINZHENG\",\"brokerAccount\":\"A7\",\"isDefault\":\"1\"}]}");
        // S1016 reports neither broker as under maintenance.
        local.answer("S1016", "{\"brokerList\":[{\"brokerCode\":\"3\",\"maintaining\":\"0\"},{\"brokerCode\":\"7\",\"maintaining\":\"0\"}]}");
        StockComponent component = new StockComponent();
        ComponentInitializer.register(component);
        ComponentInitializer.initAll(RuntimeEnvironment.getApplication());
        assertTrue(local.request("800005") != null);
        // Signed in with real-name auth.
        AccountInfo info = new AccountInfo();
        info.setNameAuthStatus("1");
        GlobalApp.user.setAccountInfo(info);
        GlobalApp.user.setLoginState(true);
        component.onToggle(true);
        // Waits until both the identity (u9) and the trade page map are loaded before opening
        // trade.
        assertTrue(LocalServer.await(() -> "u9".equals(QHTConfig.getInstance().USER_ID)
                && QHTConfig.getInstance().tradeH5Map != null));

        // Direction 1 is expected to open the buy page for SH 601166.
        new HostProxy().openTrade(top, "SH", "601166", 1);
        assertTrue(local.request("requestCode=S1016") != null);
        // The page starts only after the S1016 check, so the start is awaited instead of read at
        // once.
        assertTrue(LocalServer.await(() -> shadowOf(top).peekNextStartedActivity() != null));
        Intent started = shadowOf(top).getNextStartedActivity();
        assertEquals(CordovaWebActivity.class.getName(), started.getComponent().getClassName());
        String url = started.getStringExtra("keyUrl");
        // The link is the broker's trade URL with buy.html, followed by the stock code and market
        // as query parameters.
        assertTrue(url, url.startsWith("http://127.0.0.1/t/buy.html") && url.contains("&secucode=601166&market=SH"));
        assertTrue(url, url.contains("cuacctCode=A7"));
    }

    /**
     * Adds SH 600000 through the hook and saves the result code into code[0].
     */
    private void add() {
        new StockProxyService().queryWithCode(top, "600000", "SH", "1", new CodeMessageCallback() {
            @Override
            public void onCodeMessage(int result, String message) {
                code[0] = result;
            }
        });
    }

    @Test
    public void aRefusedAddReportsFailure() throws Exception {
        // A non-0000 code on S1009 must reach the callback as result 1.
        local.answer("S1009", "{\"code\":\"9001\",\"message\":\"full\",\"result\":{}}");
        add();
        assertTrue(LocalServer.await(() -> code[0] == 1));
    }

    @Test
    public void twoStocksAddedFromTheSearchAreStoredAndListedOnTheMyStocksTab() throws Exception {
        // The user is logged in before the tab opens, so the tab asks the server for the my-stocks
        // list (S1007).
        GlobalApp.user.setLoginState(true);
        ComponentInitializer.register(new StockComponent());
        ComponentInitializer.initAll(RuntimeEnvironment.getApplication());
        // Clears the local my-stocks table so the stored counts below start at 0.
        new MySelfDao().clear();
        // Built from the intent that LocalServer.route makes for the stock home route with tab
        // index 1.
        ActivityController<CommonActivity> tab = Robolectric.buildActivity(CommonActivity.class,
                LocalServer.route(top, "garrira://stockhome?tabindex=1")).setup();
        assertTrue(local.request("requestCode=S1007") != null);
        // The empty list gives way to the add entry, which opens the search.
        View add = tab.get().findViewById(R.id.ll_border);
        // With no stocks, the pull-to-refresh list is gone and the add entry shows.
        assertTrue(LocalServer.await(() -> tab.get().findViewById(R.id.pull_refresh_list).getVisibility() == View.GONE) && add.isShown());
        add.performClick();
        assertEquals(SearchStockActivity.class.getName(), shadowOf(tab.get()).getNextStartedActivity().getComponent().getClassName());
        // The title bar's search button.
        tab.get().findViewById(R.id.ll_right).performClick();
        // Pausing here pairs with the resume below, which brings the tab back after the search.
        tab.pause();
        Intent opened = shadowOf(tab.get()).getNextStartedActivity();
        assertEquals(SearchStockActivity.class.getName(), opened.getComponent().getClassName());
        SearchStockActivity search = Robolectric.buildActivity(SearchStockActivity.class, opened).setup().get();
        // 9102560 answers the search with two matches for the typed 600.
        quotes.answer("9102560", "[{\"MKT_TP_CODE\":\"1\",\"SCR_CODE\":\"600000\",\"SCR_NM\":\"PF Bank\",\"STK_TYPE\":1},"
                + "{\"MKT_TP_CODE\":\"1\",\"SCR_CODE\":\"600036\",\"SCR_NM\":\"CM Bank\",\"STK_TYPE\":1}]");
        ((EditText) search.findViewById(R.id.kwl_ss_etStockCode)).setText("600");
        final ListView found = (ListView) search.findViewById(R.id.kwl_ss_stock_list);
        assertTrue(QuoteServer.await(() -> found.getAdapter().getCount() == 2));

        // Adds both results in turn; after each one the local table must hold one more row, first
        // 1 and then 2.
        for (int i = 0; i < 2; i++) {
            final int stored = i + 1;
            found.getAdapter().getView(i, null, found).findViewById(R.id.kwl_ss_AddMyStock).performClick();
            assertTrue(LocalServer.await(() -> new MySelfDao().getAll().size() == stored));
        }
        assertEquals("添加自选股成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.garrira.android.R.id.message)).getText());
        // The server's S1009 log includes the first stock.
        assertTrue(local.find("S1009").contains("600000"));

        // Back on the tab, it lists the two stocks that the server now holds.
        local.answer("S1007", "{\"data\":[{\"id\":1,\"stockMarket\":\"1\",\"stockCode\":\"600000\"},{\"id\":2,\"stockMarket\":\"1\",\"stockCode\":\"600036\"}]}");
        // Five rows: three with index names and the two added stocks; the check below expects the
        // list adapter to count 3 while the three plate views show.
        quotes.answer("9103010", "[" + row("1", "000001", "SH Index") + "," + row("2", "399001", "SZ Index") + ","
                + row("2", "399006", "CY Index") + "," + row("1", "600000", "PF Bank") + "," + row("1", "600036", "CM Bank") + "]");
        tab.resume();
        // The ListView is the first child of the pull-to-refresh container.
        ListView list = (ListView) ((ViewGroup) tab.get().findViewById(R.id.pull_refresh_list)).getChildAt(0);
        assertTrue(LocalServer.await(() -> list.isShown() && list.getAdapter().getCount() == 3));
        assertTrue(tab.get().findViewById(R.id.quotation_plate_1).isShown() && tab.get().findViewById(R.id.quotation_plate_2).isShown()
                && tab.get().findViewById(R.id.quotation_plate_3).isShown());
    }

    /**
     * Builds one quote row as JSON, with the same LTST_PRICE for every row.
     */
    private static String row(String market, String code, String name) {
        return "{\"MKT_TP_CODE\":\"" + market + "\",\"SCR_CODE\":\"" + code + "\",\"SCR_NM\":\"" + name + "\",\"LTST_PRICE\":\"100000\"}";
    }

    @Test
    public void webBundleOpensTheStockWebPage() {
        // Registers the JUMPAGE routes so the web bundle can resolve its page.
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        Bundle bundle = new Bundle();
        bundle.putString("type", "web");
        bundle.putString("scene", "hot");
        bundle.putString("url", "http://127.0.0.1/hot/a.html?x=1");
        // handleBundle takes the type, scene and url keys; the started intent must carry the url,
        // ThirdH5Fragment as the fragment and StockHotH5UiPlugin as the UI plugin.
        new StockProxyService().handleBundle(top, bundle);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertEquals(ThirdH5Fragment.class.getName(), started.getStringExtra("fragment_instace"));
        assertEquals("http://127.0.0.1/hot/a.html?x=1", started.getStringExtra(ThirdH5Fragment.URL_KEY));
        assertEquals(StockHotH5UiPlugin.class, started.getSerializableExtra("key_ui_plugin"));
    }
}
