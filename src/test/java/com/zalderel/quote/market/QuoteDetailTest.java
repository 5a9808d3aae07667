/*
 * Covers the stock detail screen and the screens opened from it. The detail and landscape chart
 * screens are started through their static launch helpers, and the intent recorded by Robolectric
 * is then used to build the target activity. The ex-right screen is checked through the status it
 * writes to the shared MarketTimeCache singleton. The web screens are checked by finding their
 * WebView and reading the last URL loaded, built from Constants2.zxUrl or Constants2.hotUrl.
 */
package com.zalderel.quote.market;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalderel.quote.AppInitializer;
import com.zalderel.quote.Constants2;
import com.zalderel.quote.MarketTimeCache;
import com.zalderel.quote.R;
import com.zalderel.quote.information.CommentActivity;
import com.zalderel.quote.information.HotCombinationFragment;
import com.zalderel.quote.information.InformationActivity;
import com.zalderel.quote.information.MoreInformationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stock detail's side screens: the ex-right choice and the web pages of comments, more news,
 * one news item and the hot combinations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuoteDetailTest {

    @Before
    public void setUp() {
        // All three server URLs point at port 1 on the loopback address, so no request leaves the
        // machine.
        AppInitializer.setServerUrls("http://127.0.0.1:1/kesb_req", "http://127.0.0.1:1/hot", "http://127.0.0.1:1/zx");
    }

    /**
     * Depth-first search of the view tree. It returns the first WebView in pre-order, or null when
     * the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads the URL through Robolectric's WebView shadow. If the screen has no WebView,
     * findWebView returns null and this call fails.
     */
    private static String loadedUrl(Activity activity) {
        return shadowOf(findWebView(activity.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /**
     * Builds an intent with the extras the stock side screens read: code 600000, name "X" and
     * market "1".
     */
    private static Intent stockIntent(Class<?> cls) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        intent.putExtra("secu_code", "600000");
        intent.putExtra("secu_name", "X");
        intent.putExtra("secu_market", "1");
        return intent;
    }

    private static void initQuote() {
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void detailScreenOpensWithTheMinuteChart() {
        initQuote();
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The arguments are market, code, name and a final int of 1. Only the code is checked in
        // the resulting intent.
        MarketDetailKLineActivity.launch(caller, "1", "600000", "X", 1);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals("600000", started.getStringExtra("secu_code"));
        // Building the detail screen from the recorded intent gives it exactly the extras that
        // launch wrote.
        MarketDetailKLineActivity detail = Robolectric.buildActivity(MarketDetailKLineActivity.class, started).setup().get();
        assertTrue(detail.findViewById(R.id.MinKLine) != null);
    }

    @Test
    public void landscapeChartReturnsItsTabOnBack() {
        initQuote();
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The last argument, 2, is the chart tab index. It should come back unchanged when the
        // screen closes.
        MarketDetailKLineLandActivity.startActivity(caller, "1", "600000", "X", 1, 2);
        Intent started = shadowOf(caller).getNextStartedActivity();
        MarketDetailKLineLandActivity land = Robolectric.buildActivity(MarketDetailKLineLandActivity.class, started).setup().get();
        land.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(land).getResultCode());
        // On back, the landscape screen returns RESULT_OK with "kline_type_index" equal to the 2
        // passed in, and -1 here would mean the extra is missing.
        assertEquals(2, shadowOf(land).getResultIntent().getIntExtra("kline_type_index", -1));
    }

    @Test
    public void choosingForwardAdjustmentStoresStatusOneAndCloses() {
        // MarketTimeCache is a singleton that lives across tests. Each test therefore sets its own
        // starting status, and here 0 shows that the 1 comes from the click.
        MarketTimeCache.getInstance().setStatus(0);
        SelectExRightActivity activity = Robolectric.buildActivity(SelectExRightActivity.class).setup().get();
        activity.findViewById(R.id.tv_ex_right_before).performClick();
        assertEquals(1, MarketTimeCache.getInstance().getStatus());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelKeepsTheAdjustment() {
        // The status starts at 2, so an unchanged 2 after cancel shows that cancel writes nothing.
        MarketTimeCache.getInstance().setStatus(2);
        SelectExRightActivity activity = Robolectric.buildActivity(SelectExRightActivity.class).setup().get();
        activity.findViewById(R.id.tv_ex_right_cancel).performClick();
        assertEquals(2, MarketTimeCache.getInstance().getStatus());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void commentPageLoadsTheStocksComments() {
        Activity activity = Robolectric.buildActivity(CommentActivity.class, stockIntent(CommentActivity.class)).setup().get();
        // The comment page URL is zxUrl plus "/comment/all?seccode=" and the stock code.
        assertEquals(Constants2.zxUrl + "/comment/all?seccode=600000", loadedUrl(activity));
    }

    @Test
    public void moreInformationLoadsTheStocksIndex() {
        Activity activity = Robolectric.buildActivity(MoreInformationActivity.class,
                stockIntent(MoreInformationActivity.class)).setup().get();
        assertEquals(Constants2.zxUrl + "/index?seccode=600000", loadedUrl(activity));
    }

    @Test
    public void informationLoadsTheItemByTypeAndId() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class);
        // The type string is placed directly before the id, so "news_details?id=" with id "77"
        // gives "/news_details?id=77".
        intent.putExtra("information_type", "news_details?id=");
        intent.putExtra("text_id", "77");
        Activity activity = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
        assertEquals(Constants2.zxUrl + "/news_details?id=77", loadedUrl(activity));
    }

    @Test
    public void hotCombinationLoadsItsHomePage() {
        // Started, not resumed: on resume the page is shown through a script call, which replaces the last URL.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().start().get();
        // commitNow attaches the fragment synchronously, so the WebView has loaded its first URL
        // before the assertion runs.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HotCombinationFragment()).commitNow();
        assertEquals(Constants2.hotUrl + "/home.html", loadedUrl(host));
    }
}
