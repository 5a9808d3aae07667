/*
 * Exercises the stock module against StockServer, which records each request and returns canned
 * answers chosen by request code. setUp points the trade SDK's HTTP client at that server and
 * gives the quote SDK a starting server URL, and both setUp and tearDown clear the static
 * maintenance flag. The tests drive component start and sign-in, the raw config loader, an
 * event-bus query and a web-plugin call. Each waits with LocalServer.await for the background work
 * to land in the SDK singletons.
 */
package com.garrira.android.stock;

import android.app.Activity;
import android.content.Intent;
import com.brirovo.trade.entity.SecuUrlEntity;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.stock.page.GarriraCordovaActivity;
import com.garrira.android.stock.page.StockTradeFragmentWrapper;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;
import java.util.HashMap;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;
import org.robolectric.shadows.ShadowLooper;
import static org.robolectric.Shadows.shadowOf;
import android.os.Handler;
import android.os.Message;

import com.brirovo.trade.QHTConfig;
import com.brirovo.trade.net.HttpClient2;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.stock.model.b.StockApiClient;
import com.garrira.android.stock.util.TradeUtils;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.lifecycle.ComponentInitializer;
import com.garrira.android.v2.base.net.LocalServer;
import com.zalderel.quote.AppInitializer;
import com.zalderel.quote.Constants2;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stock component as the app registers it: its start loads the S1011 config of the quote and trade SDKs, a sign-in the S1014 identity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class StockComponentTest {

    @Rule
    public StockServer local = new StockServer();

    @Before
    public void setUp() {
        // The trade SDK's requests go to the same local server that StockServer points the stock
        // API at.
        HttpClient2.setBaseUrl(local.server.url("/").toString());
        // The starting quote server URL differs from the one S1011 returns, so a changed
        // Constants2.serverUrl shows the config was applied.
        AppInitializer.setServerUrls("http://127.0.0.1:1/kesb_req", null, null);
        // The flag starts false, so a true value can only come from the loaded config.
        TradeUtils.setMaintaining(false);
    }

    @After
    public void tearDown() {
        HttpClient2.setBaseUrl(null);
        TradeUtils.setMaintaining(false);
    }

    /**
     * Counts the recorded requests whose text contains key, so a test can see how many times a
     * request code was sent.
     */
    private int countOf(String key) {
        int n = 0;
        for (String request : local.requests) {
            if (request.contains(key)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void startLoadsTheSdkConfigAndAppliesTheTradeSwitch() throws Exception {
        // An off stockTradeSwitch is expected to turn TradeUtils.maintaining true.
        local.answer("S1011", "{\"kwl_deal_url\":\"http://127.0.0.1:2/kesb_req\",\"stockTradeSwitch\":\"off\"}");
        local.answer("S1014", "{\"idType\":\"1\",\"idNo\":\"110101\",\"mobileNo\":\"13800000000\",\"partyNo\":\"u9\"}");
        StockComponent component = new StockComponent();
        ComponentInitializer.register(component);
        ComponentInitializer.initAll(RuntimeEnvironment.getApplication());
        // S1011 goes to the public service path, while the S1014 sign-in request goes to the
        // private one.
        assertTrue(local.request("requestCode=S1011").startsWith("/m-stock/service/public"));
        assertTrue(LocalServer.await(() -> TradeUtils.maintaining));
        assertEquals("http://127.0.0.1:2/kesb_req", Constants2.serverUrl);
        // Start also reaches the trade SDK's 800004 request through HttpClient2's base URL.
        assertTrue(local.request("800004") != null);

        // The user signs in: the identity (S1014) becomes the trade SDK's user.
        component.onToggle(true);
        assertTrue(local.request("requestCode=S1014").startsWith("/m-stock/service/private"));
        // partyNo u9 becomes the trade SDK's USER_ID, and mobileNo becomes its phone.
        assertTrue(LocalServer.await(() -> "u9".equals(QHTConfig.getInstance().USER_ID)));
        assertEquals("13800000000", QHTConfig.getInstance().phone);
    }

    @Test
    public void aRefusedConfigLeavesItUnloaded() throws Exception {
        // The same off switch comes wrapped in a non-0000 code; a refused answer must not apply
        // it.
        local.answer("S1011", "{\"code\":\"9001\",\"message\":\"no\",\"result\":{\"stockTradeSwitch\":\"off\"}}");
        // Starts from whatever config is cached before the load.
        StockApiClient.restoreCachedConfig();
        StockApiClient.loadSdkConfig();
        local.request("requestCode=S1011");
        // 50 rounds of idling plus a 10 ms sleep give about half a second for any callback of the
        // refused load to run before the check.
        for (int i = 0; i < 50; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertFalse(TradeUtils.maintaining);
        // A second load must send S1011 again, which makes two recorded requests.
        StockApiClient.loadSdkConfig();
        assertTrue(LocalServer.await(() -> countOf("requestCode=S1011") == 2));
    }

    @Test
    public void otcAccountBusKeyGivesTheOtcTitleAndItsRoute() throws Exception {
        // S1004 supplies the title; the route handed back is a fixed in-app link, not its
        // locationUrl.
        local.answer("S1004", "{\"otcTitle\":\"My OTC\",\"locationUrl\":\"http://127.0.0.1/otc\"}");
        StockFacade facade = new StockFacade();
        EventBus2.getInstance().registerTarget(facade);
        // A one-slot array lets the anonymous callback hand its message back.
        final Message[] answer = new Message[1];
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            EventBus2.getInstance().post("StockFacade/bus_getOtcAccount", activity, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Message.obtain copies the message, because the bus may recycle msg once
                    // handleMessage returns.
                    answer[0] = Message.obtain(msg);
                    return true;
                }
            });
            assertTrue(LocalServer.await(() -> answer[0] != null));
        } finally {
            // The facade is unregistered even when the wait fails, so it does not stay on the
            // shared bus.
            EventBus2.getInstance().unregister(facade);
        }
        assertTrue(local.request("S1004").contains("\"scene\":\"show\""));
        // The answer is what 1 with a two-element String[]: the title first, then the route.
        assertEquals(1, answer[0].what);
        assertEquals("My OTC", ((String[]) answer[0].obj)[0]);
        assertEquals("garrira://myinvestotc?needlogin=1", ((String[]) answer[0].obj)[1]);
    }

    @Test
    public void signingOnTheTradePageOpensTheTradeTab() {
        ComponentInitializer.register(new StockComponent());
        ComponentInitializer.initAll(RuntimeEnvironment.getApplication());
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        // Broker 7 is put into the SDK's broker map so the signed company id can resolve to it.
        SecuUrlEntity broker = new SecuUrlEntity();
        broker.COMPANY_ID = 7;
        broker.COMPANY_NAME = "B";
        QHTConfig.getInstance().secuUrlMap = new HashMap<Integer, SecuUrlEntity>();
        QHTConfig.getInstance().secuUrlMap.put(7, broker);
        CordovaActivity page = Robolectric.buildActivity(CordovaActivity.class).setup().get();
        SystemWebView webView = new SystemWebView(page);
        webView.init(page, null);

        // Calls the web plugin as a page script would, with STATUS 0 for broker 7 and account A1.
        webView.exec("WebCordovaPlugin", "customerSigned", "cb1", "[{\"STATUS\":0,\"COMPANY_ID\":7,\"CUACCT_CODE\":\"A1\"}]");
        ShadowLooper.idleMainLooper();

        // The signing page finishes, broker 7 becomes the current company, and the trade tab opens
        // as StockTradeFragmentWrapper inside GarriraCordovaActivity.
        assertTrue(page.isFinishing());
        assertEquals(7, QHTConfig.getInstance().getCurCompanyEntity().getCompanyId());
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(GarriraCordovaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(StockTradeFragmentWrapper.class.getName(), next.getStringExtra("fragment_instace"));
    }
}
