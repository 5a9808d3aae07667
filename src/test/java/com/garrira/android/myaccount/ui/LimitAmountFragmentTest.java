/*
 * Covers the limit-amount page and the widgets it draws with. The route test answers
 * getPledgeRePurchase with a repurchase limit and a pledge limit, then waits for
 * LimitAmountFragment's PageLayout to hold two wave pages. It checks their amounts and the slide
 * tab, then pages to the second and checks that the tab follows. The other tests build PageLayout
 * and WaveView on their own: centring with a top margin, a head view that is not counted as a
 * page, and the pie fill drawn inside its stroke.
 */
package com.garrira.android.myaccount.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.widget.PageLayout;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.widget.WaveView;
import com.garrira.android.v2.base.net.LocalServer;
import com.google.image.ImageDisplayer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** Route limitamount: one wave page per answered limit, each showing its amounts; moving to a page selects its tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LimitAmountFragmentTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Before
    public void setUp() {
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        // The waves run for as long as the page shows: frames come only when the test's clock moves.
        ShadowChoreographer.setPaused(true);
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() {
        GlobalApp.user.setLoginState(false);
    }

    /**
     * Builds {"text":…,"remark":…} by joining strings with no escaping, so the arguments must not
     * contain quotes or backslashes.
     */
    private static String pair(String text, String remark) {
        return "{\"text\":\"" + text + "\",\"remark\":\"" + remark + "\"}";
    }

    @Test
    public void routeShowsOneWavePagePerLimitAndPagingSelectsTheTab() throws Exception {
        // Repurchase comes before pledge in this answer, and the checks below expect the pages in
        // that order: 9000, then 5000.
        local.answer("getPledgeRePurchase", "{\"updateDate\":\"2026-12-01\","
                + "\"repurchase\":{\"title\":\"回购额度\",\"usedPercent\":\"0.3\",\"baseRepurchaseAmount\":" + pair("9000", "总额度")
                + ",\"remainingAmount\":" + pair("6300", "剩余") + ",\"canRepurchaseCount\":" + pair("2", "次数") + "},"
                + "\"pledge\":{\"title\":\"质押额度\",\"usedPercent\":\"0.5\",\"basePledgeAmount\":" + pair("5000", "总额度")
                + ",\"remainingAmount\":" + pair("2500", "剩余") + ",\"canPledgeCount\":" + pair("1", "次数") + "}}");
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://limitamount");
        assertNotNull("route opened nothing", started);
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(FragmentActivity.class), started).setup().get();

        // Holds the fragment found inside the lambda; if there are several, the last
        // LimitAmountFragment in the list wins.
        final LimitAmountFragment[] page = new LimitAmountFragment[1];
        assertTrue("no wave pages", LocalServer.await(() -> {
            // Advances the main looper's clock by 20 ms on each check, so queued tasks due in that
            // window run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof LimitAmountFragment) page[0] = (LimitAmountFragment) f;
            }
            // Two children means one wave page per answered limit.
            return page[0] != null && page[0].getPageLayout() != null && page[0].getPageLayout().getChildCount() == 2;
        }));
        assertTrue(local.find("getPledgeRePurchase") != null);
        for (int i = 0; i < 2; i++) {
            View wavePage = page[0].getPageLayout().getChildAt(i);
            // Each page's WaveView must have built its first wave drawable.
            assertTrue(((WaveView) wavePage.findViewById(R.id.waveView)).getWaveDrawable()[0] != null);
        }
        assertEquals("9000", ((TextView) page[0].getPageLayout().getChildAt(0).findViewById(R.id.header_text2)).getText().toString());
        assertEquals("5000", ((TextView) page[0].getPageLayout().getChildAt(1).findViewById(R.id.header_text2)).getText().toString());
        // The value label of the second page shows the pledge's remainingAmount, 2500.
        assertEquals("2500", ((TextView) page[0].getPageLayout().getChildAt(1).findViewById(R.id.value)).getText().toString());
        assertEquals(View.VISIBLE, page[0].getSlideTab().getVisibility());
        assertEquals(2, page[0].getSlideTab().getTabItemCount());
        // The tab starts on the first page.
        assertEquals(0, page[0].getSlideTab().getSelectedPosition());

        // Only the layout is moved to page 1; the tab must follow within 100 ms of clock time.
        page[0].getPageLayout().setCurrentPage(1, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, page[0].getSlideTab().getSelectedPosition());
    }

    @Test
    public void centredPagesKeepTheirTopMargin() {
        PageLayout pageLayout = new PageLayout(RuntimeEnvironment.getApplication(), null);
        pageLayout.setItemCenterVertical(true);
        // tall is 100 px high, which sets the row height; shortPage is 40 px high with a 20 px top
        // margin.
        View tall = new View(RuntimeEnvironment.getApplication());
        View shortPage = new View(RuntimeEnvironment.getApplication());
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(100, 40);
        lp.topMargin = 20;
        pageLayout.addView(tall, new ViewGroup.MarginLayoutParams(100, 100));
        pageLayout.addView(shortPage, lp);
        // The width is exactly 500, while the height is left unspecified and the layout is then
        // given its own measured height.
        pageLayout.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        pageLayout.layout(0, 0, 500, pageLayout.getMeasuredHeight());
        // The 60 px margin box is centred in the 100 px row: it starts at 20, the page at 40.
        assertEquals(40, shortPage.getTop());
    }

    @Test
    public void aHeadAddedBeforeThePagesIsNoPage() {
        PageLayout pageLayout = new PageLayout(RuntimeEnvironment.getApplication(), null);
        // The head is set before any page is added, so the page indices below must not count it.
        pageLayout.setHeadView(new View(RuntimeEnvironment.getApplication()));
        View second = new View(RuntimeEnvironment.getApplication());
        pageLayout.addView(new View(RuntimeEnvironment.getApplication()), new ViewGroup.MarginLayoutParams(300, 100));
        pageLayout.addView(second, new ViewGroup.MarginLayoutParams(300, 100));
        // Each page is 300 px wide, the same as the layout's width.
        pageLayout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        pageLayout.layout(0, 0, 300, pageLayout.getMeasuredHeight());
        pageLayout.setCurrentPage(1, 0, 0);
        // Page 1 is the second page, not the first (child 1 after the head): it fills the 300 px view.
        assertEquals(300, second.getLeft());
        // Page 1 × 300 px = 300, so the layout scrolls exactly one page width.
        assertEquals(300, pageLayout.getScrollX());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pieFillLeavesTheStrokeVisible() {
        WaveView wave = new WaveView(RuntimeEnvironment.getApplication(), null);
        // The value is given divided by the display density, so that the stroke comes out at the
        // 10 px the pixel check assumes.
        wave.setPieStrokeWidth(10 / RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
        wave.setPieStrokeColor(Color.RED);
        wave.setPieFillColor(Color.BLUE);
        wave.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        wave.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        wave.draw(new Canvas(bitmap));
        // 3 px inside the circle's edge lies in the outer half of the 10 px stroke band.
        assertEquals(Color.RED, bitmap.getPixel(100, 3));
        // The centre lies well inside the stroke, so it shows the fill colour.
        assertEquals(Color.BLUE, bitmap.getPixel(100, 100));
    }
}
