/*
 * Opens the assets page by the myassetsanalytics route, while LocalServer answers M6060 with two
 * asset classes: demand 100 and regular 300. It checks that AssetsActivity lists one detail row
 * per class in answer order. It also checks that the PieChartView holds one slice per class with
 * that class's amount, then draws the chart once.
 */
package com.garrira.android.myaccount.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.widget.PieChartView;
import com.garrira.android.myaccount.widget.WaveItem;
import com.garrira.android.v2.base.net.LocalServer;
import com.google.image.ImageDisplayer;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Assets as route myassetsanalytics opens them: one detail row and one pie slice per answered M6060 asset. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class AssetsAnalyticsFragmentTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Before
    public void setUp() {
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() {
        GlobalApp.user.setLoginState(false);
    }

    /**
     * True if view, or any view nested under it, is a TextView whose text contains text.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void routeListsOneRowPerAnsweredAsset() throws Exception {
        local.answer("M6060", "{\"asset\":{\"demand\":{\"text\":\"100\",\"remark\":\"活期\"},"
                + "\"regular\":{\"text\":\"300\",\"remark\":\"定期\"}}}");
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://myassetsanalytics");
        assertNotNull("route opened nothing", started);
        assertEquals(AssetsActivity.class.getName(), started.getComponent().getClassName());
        AssetsActivity host = Robolectric.buildActivity(AssetsActivity.class, started).setup().get();

        assertNotNull("no assets request", local.request("M6060"));
        // Waits until the detail container exists and holds exactly two rows, one per answered
        // asset class.
        assertTrue(LocalServer.await(() -> host.findViewById(R.id.detail_info_container_layout) != null
                && ((ViewGroup) host.findViewById(R.id.detail_info_container_layout)).getChildCount() == 2));
        ViewGroup rows = (ViewGroup) host.findViewById(R.id.detail_info_container_layout);
        assertTrue(hasText(rows.getChildAt(0), "100"));
        assertTrue(hasText(rows.getChildAt(1), "300"));

        // The pie chart gets one slice per answered asset class, of its amount, and draws them.
        PieChartView pie = (PieChartView) host.findViewById(R.id.pie_chart_view);
        // slices is private, so it is read by reflection; renaming that field in PieChartView
        // makes getDeclaredField throw here.
        Field slices = PieChartView.class.getDeclaredField("slices");
        slices.setAccessible(true);
        List<WaveItem> drawn = (List<WaveItem>) slices.get(pie);
        assertEquals(2, drawn.size());
        // The demand text "100" becomes the float 100 of the first slice, so slice order matches
        // the order of the answer.
        assertEquals(100f, drawn.get(0).getValue(), 0f);
        assertEquals(300f, drawn.get(1).getValue(), 0f);
        // A raw 400 is a MeasureSpec with mode UNSPECIFIED and size 400, since its mode bits are
        // zero.
        pie.measure(400, 400);
        pie.layout(0, 0, 400, 400);
        // Draws the slices onto an offscreen 400 x 400 bitmap; the test only needs this to finish
        // without throwing.
        pie.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }
}
