package com.garrira.android.myaccount.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.widget.curve.CurveSeries;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.myaccount.R;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Route monthbill: the bill container asks for the month's bill and shows its asset tab with the
 * answered statistics, classification rows and the daily curve through every answered day; holding
 * a finger on a day selects it and labels it with that day's date and asset; a pull down at the
 * top stretches the cover by the finger's move.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class AccountBillContainerFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    /** Records what a draw pass paints: its texts and the curve series it strokes. */
    static class RecordingCanvas extends Canvas {
        final List<String> texts = new ArrayList<String>();
        final List<float[]> curve = new ArrayList<float[]>();

        RecordingCanvas(View view) {
            super(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
            view.draw(this);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            if (path instanceof CurveSeries && curve.isEmpty()) {
                CurveSeries series = (CurveSeries) path;
                for (int i = 0; i < series.size(); i++) {
                    curve.add(new float[]{series.getPoint(i).getX(), series.getPoint(i).getY()});
                }
            }
            super.drawPath(path, paint);
        }
    }

    private static void touch(View view, int action, float x, float y, long downTime) {
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A touch on a view that lies 100 px below the screen's top, as its parents hand it on. */
    private static void touchBelowTop(View view, int action, float screenY, long downTime) {
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 10, screenY, 0);
        e.offsetLocation(0, -100);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void pullingDownAtTheTopStretchesTheCoverByTheFingersMove() throws Exception {
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class,
                LocalServer.route(top, "garrira://monthbill?month=2016-06")).setup().get();
        View scroll = page.findViewById(R.id.springScrollView);
        View cover = page.findViewById(R.id.coverImage);
        int height = cover.getLayoutParams().height;

        long down = SystemClock.uptimeMillis();
        touchBelowTop(scroll, MotionEvent.ACTION_DOWN, 150, down);
        touchBelowTop(scroll, MotionEvent.ACTION_MOVE, 250, down);
        touchBelowTop(scroll, MotionEvent.ACTION_MOVE, 300, down);
        // the last 50 px at the spring's speed 0.6 stretch the cover by 30 px
        assertEquals(height + 30, cover.getLayoutParams().height, 1);
    }

    @Test
    public void monthBillShowsTheAnsweredAssetPartsAndAHeldTouchLabelsThatDay() throws Exception {
        local.answer("openMonthAccount", "{\"currentMonth\":\"2016-06\",\"assetMonths\":[\"2016-06\",\"2016-05\"],"
                + "\"assetItems\":{\"assetTitle\":\"资产\","
                + "\"assetStatistics\":{\"totalAsset\":\"6,300.00\",\"monthAsset\":{\"text\":\"300.00\",\"unit\":\"元\"}},"
                + "\"assetClassifications\":{\"assetClassificationsTitle\":\"资产分布\",\"assetList\":["
                + "{\"text\":\"5000.00\",\"unit\":\"元\",\"tag\":\"FUND\",\"remark\":\"基金\"},"
                + "{\"text\":\"1300.00\",\"unit\":\"元\",\"tag\":\"REMAIN\",\"remark\":\"余额\"}]},"
                + "\"dailyAssets\":{\"assetTitle\":\"每日资产\",\"assetsTendency\":["
                + "{\"date\":\"2016-06-01\",\"asset\":\"1000\"},{\"date\":\"2016-06-02\",\"asset\":\"1200\"},"
                + "{\"date\":\"2016-06-03\",\"asset\":\"900\"},{\"date\":\"2016-06-04\",\"asset\":\"1500\"},"
                + "{\"date\":\"2016-06-05\",\"asset\":\"1300\"}]}}}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://monthbill?month=2016-06");
        assertEquals(CommonActivity.class.getName(), started.getComponent().getClassName());
        final CommonActivity page = Robolectric.buildActivity(CommonActivity.class, started).setup().get();

        assertTrue(local.request("openMonthAccount").contains("month=2016-06"));
        assertTrue(LocalServer.await(() -> page.findViewById(R.id.charView) != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("2016-06", ((TextView) page.findViewById(R.id.layoutDropTitle)).getText().toString());
        assertEquals("300.00元", ((TextView) page.findViewById(R.id.assettvAmount)).getText().toString());
        assertEquals("6,300.00", ((TextView) page.findViewById(R.id.assetTvTotal)).getText().toString());
        ViewGroup rows = (ViewGroup) page.findViewById(R.id.pieList);
        assertEquals(2, rows.getChildCount());
        assertEquals("5000.00元", ((TextView) rows.getChildAt(0).findViewById(R.id.pieListValue)).getText().toString());
        assertEquals("每日资产", ((TextView) page.findViewById(R.id.charTvTitle)).getText().toString());

        // one curve point per day, left to right, the highest asset (day 4) highest on screen;
        // before any touch the label sits on the newest day
        View curveView = page.findViewById(R.id.charView);
        RecordingCanvas first = new RecordingCanvas(curveView);
        assertTrue(first.curve.size() >= 5);
        for (int i = 1; i < 5; i++) {
            assertTrue(first.curve.get(i)[0] > first.curve.get(i - 1)[0]);
        }
        for (int i = 0; i < 5; i++) {
            assertTrue(i == 3 || first.curve.get(3)[1] < first.curve.get(i)[1]);
        }
        assertTrue(first.texts.contains("1300.00元"));
        assertFalse(first.texts.contains("900.00元"));

        // hold a finger on day 3 past the hold delay: the label shows that day's date and asset,
        // and it stays there once the finger lifts
        float x = first.curve.get(2)[0];
        float y = first.curve.get(2)[1];
        long down = SystemClock.uptimeMillis();
        touch(curveView, MotionEvent.ACTION_DOWN, x, y, down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        RecordingCanvas held = new RecordingCanvas(curveView);
        assertTrue(held.texts.toString(), held.texts.contains("900.00元"));
        assertTrue(held.texts.contains("6月3日"));
        assertFalse(held.texts.contains("1300.00元"));

        touch(curveView, MotionEvent.ACTION_UP, x, y, down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(new RecordingCanvas(curveView).texts.contains("900.00元"));
    }
}
