package com.garrira.android.stock.module;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.brirovo.trade.QHTConfig;
import com.brirovo.trade.activity.CordovaWebActivity;
import com.brirovo.trade.net.HttpClient2;
import com.garrira.android.account.AccountInfo;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.stock.StockComponent;
import com.garrira.android.stock.util.TradeUtils;
import com.garrira.android.v2.base.component.lifecycle.ComponentInitializer;
import com.zalderel.quote.AppInitializer;
import com.zalderel.quote.base.HostProxy;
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
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quote SDK's hooks into the app: its trade entry, adding a my-stock (S1009) and a "web" bundle opened as a stock web page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class StockProxyHooksTest {

    @Rule
    public StockServer local = new StockServer();
    private FragmentActivity top;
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
        AppInitializer.setServerUrls("http://127.0.0.1:1/kesb_req", null, null);
        TradeUtils.setMaintaining(false);
        local.answer("800004", "{\"code\":\"0\",\"data\":[{\"COMPANY_ID\":7,\"COMPANY_NAME\":\"B\",\"TRADE_URL\":\"http://127.0.0.1/t/\"}]}");
        local.answer("800005", "{\"code\":\"0\",\"data\":{\"BUY_URL\":\"buy.html\",\"SELL_URL\":\"sell.html\"}}");
        local.answer("S1014", "{\"idType\":\"1\",\"idNo\":\"110101\",\"mobileNo\":\"13800000000\",\"partyNo\":\"u9\"}");
        local.answer("S1018", "{\"brokerList\":[{\"brokerCode\":\"3\",\"channel\":\"JINZHENG\",\"brokerAccount\":\"A3\",\"isDefault\":\"0\"},"
                + "{\"brokerCode\":\"7\",\"channel\":\"JINZHENG\",\"brokerAccount\":\"A7\",\"isDefault\":\"1\"}]}");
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
        assertTrue(LocalServer.await(() -> "u9".equals(QHTConfig.getInstance().USER_ID)
                && QHTConfig.getInstance().tradeH5Map != null));

        new HostProxy().openTrade(top, "SH", "601166", 1);
        assertTrue(local.request("requestCode=S1016") != null);
        assertTrue(LocalServer.await(() -> shadowOf(top).peekNextStartedActivity() != null));
        Intent started = shadowOf(top).getNextStartedActivity();
        assertEquals(CordovaWebActivity.class.getName(), started.getComponent().getClassName());
        String url = started.getStringExtra("keyUrl");
        assertTrue(url, url.startsWith("http://127.0.0.1/t/buy.html") && url.contains("&secucode=601166&market=SH"));
        assertTrue(url, url.contains("cuacctCode=A7"));
    }

    private void add() {
        new StockProxyService().queryWithCode(top, "600000", "SH", "1", new CodeMessageCallback() {
            @Override
            public void onCodeMessage(int result, String message) {
                code[0] = result;
            }
        });
    }

    @Test
    public void addingAStockSendsS1009AndReportsSuccess() throws Exception {
        add();
        assertTrue(local.request("requestCode=S1009").contains("600000"));
        assertTrue(LocalServer.await(() -> code[0] == 0));
    }

    @Test
    public void aRefusedAddReportsFailure() throws Exception {
        local.answer("S1009", "{\"code\":\"9001\",\"message\":\"full\",\"result\":{}}");
        add();
        assertTrue(LocalServer.await(() -> code[0] == 1));
    }

    @Test
    public void webBundleOpensTheStockWebPage() {
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        Bundle bundle = new Bundle();
        bundle.putString("type", "web");
        bundle.putString("scene", "hot");
        bundle.putString("url", "http://127.0.0.1/hot/a.html?x=1");
        new StockProxyService().handleBundle(top, bundle);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertEquals(ThirdH5Fragment.class.getName(), started.getStringExtra("fragment_instace"));
        assertEquals("http://127.0.0.1/hot/a.html?x=1", started.getStringExtra(ThirdH5Fragment.URL_KEY));
        assertEquals(StockHotH5UiPlugin.class, started.getSerializableExtra("key_ui_plugin"));
    }
}
