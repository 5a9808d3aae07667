/*
 * Checks the trade SDK's shared QHTConfig singleton and its Cordova plugins. TradeModel's two
 * queries post to HttpClient2's base URL, here a MockWebServer. They fill secuUrlMap, keyed by
 * company id, and tradeH5Map, keyed by page name. Tests that only need those maps fill them
 * directly. Page calls go through SystemWebView.exec and answer with callbackFromNative URLs,
 * while direct calls use WebCordovaPlugin.execute after privateInitialize. Because QHTConfig
 * outlives each test, tests reset or replace the fields they rely on, and tearDown clears the base
 * URL and stops any server.
 */
package com.brirovo.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.brirovo.sdk.KwlCardRecoPlugin;
import com.brirovo.trade.activity.PositionH5Activity;
import com.brirovo.trade.entity.SecuUrlEntity;
import com.brirovo.trade.entity.SignInfoEntity;
import com.brirovo.trade.model.TradeModel;
import com.brirovo.trade.net.HttpClient2;
import com.brirovo.trade.web.WebCordovaPlugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import exocr.engine.EngineManager;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The trade SDK: its configuration queries, the trade pages' navigation allow-list and the card
 * scan without a recognition engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradeSdkTest {

    private MockWebServer server;

    @After
    public void tearDown() throws Exception {
        // The base URL is reset to null so that no later test reaches a server that has been shut
        // down. Only the query test sets server.
        HttpClient2.setBaseUrl(null);
        if (server != null) server.shutdown();
    }

    /**
     * Calls done up to 300 times, idling the main looper and sleeping 10 ms between calls, then
     * returns its final answer. A false result means the condition was still unmet after about
     * three seconds.
     */
    private static boolean await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return done.call();
    }

    @Test
    public void initTradeFillsBrokersAndTradePages() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"data\":[{\"COMPANY_ID\":7,\"COMPANY_NAME\":\"B\",\"TRADE_URL\":\"http://t/\"}]}"));
        // MockWebServer serves these bodies in order: the broker list for the first query, then
        // the trade page map for the second.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"data\":{\"BUY_URL\":\"buy.html\"}}"));
        server.start();
        HttpClient2.setBaseUrl(server.url("/").toString());
        // Both maps are cleared first, so the awaits below pass only once the queries have filled
        // them.
        QHTConfig.getInstance().secuUrlMap = null;
        QHTConfig.getInstance().tradeH5Map = null;

        TradeModel.querySecuUrl(RuntimeEnvironment.getApplication());
        RecordedRequest first = server.takeRequest(5, TimeUnit.SECONDS);
        // The request body is JSON naming a service type, and each query sends its own code.
        assertTrue(first.getBody().readUtf8().contains("\"serviceType\":\"800004\""));
        assertTrue(await(() -> QHTConfig.getInstance().secuUrlMap != null));
        // COMPANY_ID becomes the map key, so broker 7's TRADE_URL is read with get(7).
        assertEquals("http://t/", QHTConfig.getInstance().secuUrlMap.get(7).TRADE_URL);

        TradeModel.queryTradeH5Url(RuntimeEnvironment.getApplication());
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8().contains("\"serviceType\":\"800005\""));
        assertTrue(await(() -> QHTConfig.getInstance().tradeH5Map != null));
        assertEquals("buy.html", QHTConfig.getInstance().tradeH5Map.get("BUY_URL"));
    }

    @Test
    public void pageExecReachesTheTradePluginOfConfigXml() {
        CordovaActivity activity = Robolectric.buildActivity(CordovaActivity.class).create().get();
        SystemWebView webView = new SystemWebView(activity);
        webView.init(activity, null);
        // The service name must resolve through config.xml to the trade plugin. The answer must be
        // a success for cb7 whose payload contains FLAG.
        webView.exec("WebCordovaPlugin", "checkLogin", "cb7", "[{\"IS_TRADE\":true}]");
        ShadowLooper.idleMainLooper();
        String js = org.robolectric.Shadows.shadowOf(webView).getLastLoadedUrl();
        assertTrue(js, js.contains("callbackFromNative(\"cb7\",true") && js.contains("FLAG"));

        // A service not listed in config.xml gets a failed callback for cb8 rather than an
        // exception.
        webView.exec("NoSuchService", "x", "cb8", "[]");
        ShadowLooper.idleMainLooper();
        assertTrue(org.robolectric.Shadows.shadowOf(webView).getLastLoadedUrl().contains("\"cb8\",false"));
    }

    @Test
    public void pageStartBuySellOpensTheSellPageOfThatStock() throws Exception {
        QHTConfig.getInstance().secuUrlMap = new HashMap<Integer, SecuUrlEntity>();
        SecuUrlEntity broker = new SecuUrlEntity();
        broker.TRADE_URL = "http://127.0.0.1/t/";
        QHTConfig.getInstance().secuUrlMap.put(7, broker);
        QHTConfig.getInstance().tradeH5Map = new HashMap<String, String>();
        QHTConfig.getInstance().tradeH5Map.put("SELL_URL", "sell.html?v=1");
        // Broker 7 is made current, and its TRADE_URL plus the SELL_URL entry are what the sell
        // page is built from.
        QHTConfig.getInstance().setCurCompanyEntity(new SignInfoEntity(7, "A7"));
        CordovaActivity activity = Robolectric.buildActivity(CordovaActivity.class).create().get();
        SystemWebView webView = new SystemWebView(activity);
        webView.init(activity, null);
        // With an empty URL and BUY_OR_SELL 2, the expected page is TRADE_URL followed by
        // SELL_URL. Because SELL_URL already holds "?v=1", the stock parameters follow as
        // "&secucode=601166&market=1&".
        webView.exec("WebCordovaPlugin", "startBuySellActivity", "cb9",
                "[{\"URL\":\"\",\"MARKET\":\"1\",\"SECU_CODE\":\"601166\",\"BUY_OR_SELL\":2}]");
        ShadowLooper.idleMainLooper();
        String url = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getStringExtra("keyUrl");
        assertTrue(url, url.startsWith("http://127.0.0.1/t/sell.html?v=1") && url.contains("&secucode=601166&market=1&"));
    }

    @Test
    public void pageShowPositionOpensThePositionsOfThatBroker() throws Exception {
        CordovaActivity activity = Robolectric.buildActivity(CordovaActivity.class).create().get();
        // The shared list is cleared, so only the two companies added below can match COMPANY_ID.
        QHTConfig.getInstance().signInfoList.clear();
        QHTConfig.getInstance().signInfoList.add(new SignInfoEntity(3, "A3"));
        QHTConfig.getInstance().signInfoList.add(new SignInfoEntity(7, "A7"));
        WebCordovaPlugin plugin = new WebCordovaPlugin();
        plugin.privateInitialize(activity, new SystemWebView(activity));
        // execute is expected to return false here. It must still make company 7 current, taken
        // from signInfoList, and start PositionH5Activity.
        assertFalse(plugin.execute("showPosition", new JSONArray("[{\"COMPANY_ID\":7}]"), new CallbackContext("1", null)));
        assertEquals(7, QHTConfig.getInstance().getCurCompanyEntity().getCompanyId());
        assertEquals(PositionH5Activity.class.getName(),
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void navigationOutsideTheAllowListIsRefused() throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        // The allow-list comes from an inline config with one allow-navigation entry whose href
        // ends in a wildcard.
        parser.setInput(new StringReader("<widget><allow-navigation href=\"https://trade.example/*\" /></widget>"));
        WebCordovaPlugin plugin = new WebCordovaPlugin(parser);
        assertTrue(plugin.shouldAllowNavigation("https://trade.example/buy.html"));
        // A URL outside the list gives null rather than false. In Cordova's plugin API, null means
        // the plugin expresses no opinion on the navigation.
        assertNull(plugin.shouldAllowNavigation("https://other.example/"));
        // Local asset file URLs pass the request check even though the list does not name them.
        assertTrue(plugin.shouldAllowRequest("file:///android_asset/x.html"));
    }

    @Test
    public void idCardScanWithoutEngineSendsNothing() {
        Activity activity = Robolectric.buildActivity(CordovaActivity.class).create().get();
        final boolean[] answered = {false};
        CallbackContext callback = new CallbackContext("1", null) {
            @Override
            public void success(org.json.JSONObject message) {
                answered[0] = true;
            }
        };
        KwlCardRecoPlugin plugin = new KwlCardRecoPlugin();
        plugin.privateInitialize((CordovaActivity) activity, null);
        // IdForFront is accepted and starts the recognition engine. After the main looper idles,
        // the engine must have stopped with success never called.
        assertTrue(plugin.execute("IdForFront", new JSONArray(), callback));
        assertTrue(EngineManager.getInstance().isRunning());
        ShadowLooper.idleMainLooper();
        assertFalse(EngineManager.getInstance().isRunning());
        assertFalse(answered[0]);
        // An unknown action makes execute return false.
        assertFalse(plugin.execute("unknown", new JSONArray(), callback));
        assertNotNull(activity);
    }
}
