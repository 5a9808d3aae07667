/*
 * Checks that the app router turns the stock URIs into the right activities and extras: the hot
 * and trade tabs of stockhome, the OTC investment page, the stock detail with its day chart, and
 * account opening. Each test routes a URI from the plain `top` activity built in `setUp`. Routes
 * that depend on a reply are checked through stubbed replies on `StockServer` or `QuoteServer`,
 * then by waiting for the started activity. `tearDown` clears the static maintenance flag so that
 * the blocking test cannot affect the others.
 */
package com.garrira.android.stock.route;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brirovo.sdk.activity.KwlOpenActivity;
import com.garrira.android.account.AccountInfo;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.stock.StockServer;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.stock.page.plugin.OTCH5UiPlugin;
import com.garrira.android.stock.page.plugin.StockHotH5UiPlugin;
import com.garrira.android.stock.util.TradeUtils;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.base.net.LocalServer;
import com.jalvirex.mobile.account_pa.activity.MainActivity;
import com.jalvirex.mobile.account_pa.js.KHJsApi;
import com.pingan.paphone.GlobalConstants;
import com.pingan.paphone.VideoActivity;
import com.zalderel.quote.AppInitializer;
import com.zalderel.quote.Constants2;
import com.zalderel.quote.QuoteServer;
import com.zalderel.quote.R;
import com.zalderel.quote.market.MarketDetailKLineActivity;
import com.zenvatix.lib.view.KLineChart;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stock routes of the app's URL router: the stock home tabs, the stock detail and its day tab, account opening and the OTC account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class StockRoutesTest {

    @Rule
    public StockServer local = new StockServer();
    @Rule
    public QuoteServer quotes = new QuoteServer();
    private FragmentActivity top;

    @Before
    public void setUp() {
        top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Only `maintenanceBlocksTheTradeTab` sets this flag, but the flag is static and would
        // otherwise stay set for later tests.
        TradeUtils.setMaintaining(false);
    }

    @Test
    public void hotTabOpensTheHotCombinationPage() {
        Intent started = LocalServer.route(top, "garrira://stockhome?tabindex=2");
        assertEquals(CommonActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ThirdH5Fragment.class.getName(), started.getStringExtra("fragment_instace"));
        // The URL is the configured hot base URL with "/index.html" appended.
        assertEquals(Constants2.hotUrl + "/index.html", started.getStringExtra(ThirdH5Fragment.URL_KEY));
        // The UI plugin travels as a `Class` object in a serializable extra, so it is compared by
        // identity with the expected class.
        assertEquals(StockHotH5UiPlugin.class, started.getSerializableExtra("key_ui_plugin"));
    }

    @Test
    public void maintenanceBlocksTheTradeTab() {
        TradeUtils.setMaintaining(true);
        // While maintenance is on, the router produces no intent at all for the trade tab.
        assertNull(LocalServer.route(top, "garrira://stockhome?tabindex=3&scene=ignore"));
    }

    @Test
    public void myInvestOtcOpensTheOtcPageOfS1004() throws Exception {
        // The S1004 reply supplies the page URL and title, and the intent started afterward must
        // carry that URL.
        local.answer("S1004", "{\"locationUrl\":\"http://127.0.0.1/otc/index.html\",\"otcTitle\":\"OTC\"}");
        // The route may return null because the page is started only after S1004 answers. The
        // one-element array lets the lambda below fill it in.
        final Intent[] started = {LocalServer.route(top, "garrira://myinvestotc")};
        // The S1004 request must name the "account" scene.
        assertTrue(local.request("S1004").contains("\"scene\":\"account\""));
        // The condition accepts an intent returned directly by the router, or else keeps polling
        // the host for the next started activity.
        assertTrue(LocalServer.await(() -> started[0] != null || (started[0] = shadowOf(top).getNextStartedActivity()) != null));
        assertEquals(ThirdH5Fragment.class.getName(), started[0].getStringExtra("fragment_instace"));
        assertEquals("http://127.0.0.1/otc/index.html", started[0].getStringExtra(ThirdH5Fragment.URL_KEY));
        assertEquals(OTCH5UiPlugin.class, started[0].getSerializableExtra("key_ui_plugin"));
    }

    @Test
    public void stockMarketOpensTheStockDetail() {
        Intent started = LocalServer.route(top, "garrira://stockmarket?market=1&stockcode=600000&stockname=PF%20Bank&secutype=1");
        assertEquals(MarketDetailKLineActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("600000", started.getStringExtra("secu_code"));
        // The route's stockname "PF%20Bank" is URL-decoded to "PF Bank" before it is placed in the
        // extra.
        assertEquals("PF Bank", started.getStringExtra("secu_name"));
    }

    @Test
    public void stockOpenOfAOneWayBrokerOpensItsPageWithTheSdkQuery() {
        // The page URL is passed URL-encoded in "url", and the router decodes it and appends its
        // query to it.
        Intent started = LocalServer.route(top, "garrira://stockopen?channel=JINZHENG-ONEWAY&stockcode=7&stockname=Alpha"
                + "&url=http%3A%2F%2F127.0.0.1%2Fopen%2Findex.html");
        assertEquals(KwlOpenActivity.class.getName(), started.getComponent().getClassName());
        String url = started.getStringExtra("openUrl");
        // The decoded page URL is followed by "?" and the added query.
        assertTrue(url, url.startsWith("http://127.0.0.1/open/index.html?"));
        // The query carries company=7 and company_name=Alpha, taken from the route's stockcode and
        // stockname, along with fixed login_type, channel and Cordova_V values.
        assertTrue(url, url.contains("login_type=2") && url.contains("channel=67") && url.contains("company=7")
                && url.contains("company_name=Alpha") && url.contains("Cordova_V=6"));
    }

    @Test
    public void stockOpenOfPinganOpensTheVideoOfItsPassedChannel() throws Exception {
        // The user's name-auth status is set to "1" before routing, so the route resolves to
        // `MainActivity` for this test.
        AccountInfo info = new AccountInfo();
        info.setNameAuthStatus("1");
        GlobalApp.user.setAccountInfo(info);
        Intent started = LocalServer.route(top, "garrira://stockopen?channel=PINGAN");
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity page = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // The owner id put on the routed intent must come back in both the channel-check request
        // and the video intent.
        String owner = started.getStringExtra("ownerId");
        // Whole replies (they start with "code"): the video config, then the owner's channel passed.
        local.answer("getNativeAppConfig", "{\"code\":\"0\",\"responseCode\":\"0\",\"serviceUrlType\":\"0\","
                + "\"registerTryNum\":3,\"registerInterval\":5,\"picompressionMin\":200,\"occupiedInterval\":2}");
        local.answer("channel/check", "{\"code\":\"0\",\"resCode\":\"0\",\"resBody\":[{\"results\":\"" + owner + "\",\"pass\":\"1\"}]}");
        // The SDK's static service URLs are pointed at the stub server, so that its config and
        // channel-check calls get the stubbed replies above.
        GlobalConstants.SERVICE_URL = local.server.url("/oas/restapi/service?serviceKey=getNativeAppConfig").toString();
        GlobalConstants.OPENACC_CHECK_CHANNEL_URL = local.server.url("/openacc/channel/check").toString();
        // The page's web view is taken as the first child of the content view, and its "jsObj"
        // interface is used to make the video call directly.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ((KHJsApi) shadowOf(web).getJavascriptInterface("jsObj")).videoPlugin("", "", "{}");
        // The channel-check request must carry the owner id, which the stub reply marks as passed.
        assertTrue(local.request("channel/check").contains(owner));
        final Intent[] video = new Intent[1];
        // The video screen is started only after the replies have been handled, so the test polls
        // the page for its next started activity.
        assertTrue("no video", LocalServer.await(() -> video[0] != null || (video[0] = shadowOf(page).getNextStartedActivity()) != null));
        assertEquals(VideoActivity.class.getName(), video[0].getComponent().getClassName());
        assertEquals(owner, video[0].getStringExtra("ownerId"));
    }

    @Test
    public void dayTabOfTheStockMarketRouteDrawsTheDayBars() throws Exception {
        // The stubbed 9103001 reply holds two daily records, which is why the chart must end up
        // with exactly 2 OHLC entries.
        quotes.answer("9103001", "[{\"DT\":20261211,\"TDY_OPN_QTN_PRICE\":\"100000\",\"HIGH_PRICE\":\"110000\",\"LWS_PRICE\":\"90000\","
                + "\"TDY_CLS_QTN_PRICE\":\"105000\",\"BGN_TOT_NUM\":\"1000\"},{\"DT\":20261210,\"TDY_OPN_QTN_PRICE\":\"90000\","
                + "\"HIGH_PRICE\":\"100000\",\"LWS_PRICE\":\"85000\",\"TDY_CLS_QTN_PRICE\":\"98000\",\"BGN_TOT_NUM\":\"2000\"}]");
        // The quote module is initialized before the detail activity is built.
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        MarketDetailKLineActivity detail = Robolectric.buildActivity(MarketDetailKLineActivity.class,
                LocalServer.route(top, "garrira://stockmarket?market=1&stockcode=600000&stockname=PF%20Bank&secutype=1")).setup().get();

        ((ViewGroup) detail.findViewById(R.id.tab_kline_type).findViewById(R.id.ll_tab_layout)).getChildAt(1).performClick();

        // The day-bar request must name stock 600000, taken from the routed stockcode.
        assertTrue(quotes.request("9103001").contains("600000"));
        // The chart fills in after the reply arrives, so the test polls until the `DayKLine` view
        // exists and holds both records.
        assertTrue(QuoteServer.await(() -> {
            KLineChart chart = (KLineChart) detail.findViewById(R.id.DayKLine);
            return chart != null && chart.getOhlc() != null && chart.getOhlc().size() == 2;
        }));
    }
}
