/*
 * Exercises the chart views on a laid-out MACandleStickChart with 100 candles and one
 * moving-average line, showing 80 candles from index 20. Listeners record every cursor change and
 * the last touch-down point. Helpers compute a candle's screen centre from the data quadrant and
 * build multi-pointer motion events. The tests cover the value range of the shown window, picking
 * the candle under a finger, sliding and pinching the window, a volume chart with no data and a
 * start index past the end, and an area chart that reads its first line.
 */
package com.zenvavo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.zenvavo.common.ChartCursor;
import com.zenvavo.entity.ColoredStickEntity;
import com.zenvavo.entity.DateValueEntity;
import com.zenvavo.entity.IStickEntity;
import com.zenvavo.entity.LineEntity;
import com.zenvavo.entity.ListChartData;
import com.zenvavo.entity.OHLCEntity;
import com.zenvavo.listener.OnDisplayCursorListener;
import com.zenvavo.listener.OnTouchChartListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChartViewsTest {

    /**
     * A new chart and a new listener state are created before each test.
     */
    private MACandleStickChart chart;
    /**
     * Each entry is the displayFrom and displayNumber reported by one cursor change, in call
     * order.
     */
    private final List<int[]> cursors = new ArrayList<int[]>();
    /**
     * Set by onTouchDown to the point the chart reports.
     */
    private PointF downPoint;

    @Before
    public void setUp() {
        chart = new MACandleStickChart(RuntimeEnvironment.getApplication());
        // The chart has no parent, so an explicit layout gives it a 900 by 500 size for the
        // quadrant, drawing and hit tests.
        chart.layout(0, 0, 900, 500);
        List<IStickEntity> bars = new ArrayList<IStickEntity>();
        List<DateValueEntity> ma = new ArrayList<DateValueEntity>();
        for (int i = 0; i < 100; i++) {
            // Candle i has open 10+i, high 11+i, low 9+i and close 10.5+i.
            bars.add(new OHLCEntity(10 + i, 11 + i, 9 + i, 10.5 + i, 20240101 + i));
            // The average follows 10+i except for the last point, 500, which sets the window's
            // maximum.
            ma.add(new DateValueEntity(i == 99 ? 500 : 10 + i, 20240101 + i));
        }
        LineEntity<DateValueEntity> line = new LineEntity<DateValueEntity>();
        line.setLineData(ma);
        chart.setLinesData(Collections.singletonList(line));
        chart.setDisplayNumber(80);
        chart.setStickData(new ListChartData<IStickEntity>(bars));
        // With 80 shown from index 20, the window covers candles 20 to 99 and ends at 100.
        chart.setDisplayFrom(20);
        chart.setOnDisplayCursorListener(new OnDisplayCursorListener() {
            @Override
            public void onCursorChanged(ChartCursor cursor, int displayFrom, int displayNumber) {
                cursors.add(new int[] { displayFrom, displayNumber });
            }
        });
        chart.setOnTouchChartListener(new OnTouchChartListener() {
            @Override
            public void onTouchDown(PointF point) {
                downPoint = point;
            }

            @Override
            public void onTouchMoved(PointF point) {
            }

            @Override
            public void onTouchUp(PointF point) {
            }
        });
    }

    /**
     * Splits the quadrant's padded width into 80 equal slots and returns the centre of the given
     * slot. A width of 800 gives slots of 10, so slot 4 is centred 45 past the start.
     */
    private float candleCentre(int visible) {
        GridChart.Quadrant q = chart.getDataQuadrant();
        return q.getPaddingStartX() + q.getPaddingWidth() / 80 * (visible + 0.5f);
    }

    /**
     * Builds an event with one pointer per x value. Pointer ids run from 0 upward and every
     * pointer sits at y 200.
     */
    private static MotionEvent event(long time, int action, float... xs) {
        int n = xs.length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        return MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void windowRangeAndDrawing() {
        // The display end is from plus number: 20 + 80 = 100.
        assertEquals(100, chart.getDisplayEnd());
        chart.calcValueRange();
        // The maximum is 500, from the last average point inside the window.
        assertEquals(500, chart.maxValue, 1e-9);
        // The minimum is 29, the low of candle 20 (9 + 20), which is the first shown candle.
        assertEquals(29, chart.minValue, 1e-9);
        Bitmap bitmap = Bitmap.createBitmap(900, 500, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
    }

    @Test
    public void touchSelectsTheCandleUnderTheFinger() {
        float x = candleCentre(4);
        // Visible slot 4 plus the window start 20 selects candle 24.
        assertEquals(24, chart.calcSelectedIndex(x, 200));
        chart.dispatchTouchEvent(event(0, MotionEvent.ACTION_DOWN, x));
        assertEquals(x, downPoint.x, 0.01);
    }

    @Test
    public void slideMovesTheWindowAndPinchStopsAtTheMinimum() {
        float x = candleCentre(40);
        chart.dispatchTouchEvent(event(0, MotionEvent.ACTION_DOWN, x));
        // Dragging right by five slot widths moves the window back five candles, so displayFrom
        // goes from 20 to 15 and the count stays 80.
        chart.dispatchTouchEvent(event(50, MotionEvent.ACTION_MOVE, x + (candleCentre(5) - candleCentre(0))));
        chart.dispatchTouchEvent(event(60, MotionEvent.ACTION_UP, x));
        assertEquals(15, cursors.get(0)[0]);
        assertEquals(80, cursors.get(0)[1]);

        chart.setMinDisplayNumber(20);
        chart.dispatchTouchEvent(event(100, MotionEvent.ACTION_DOWN, 400));
        // The second pointer goes down at x 450, with its pointer index shifted into the action
        // bits.
        chart.dispatchTouchEvent(event(110, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 450));
        // The pointers spread from 50 to 750 apart, which shrinks the window. The count stops at
        // the minimum of 20, and the end stays at 95, where the slide left it.
        chart.dispatchTouchEvent(event(120, MotionEvent.ACTION_MOVE, 100, 850));
        assertEquals(20, chart.getDisplayNumber());
        assertEquals(95, chart.getDisplayEnd());
    }

    @Test
    public void emptyDataAndAFromPastTheEnd() {
        ColoredSlipStickChart volume = new ColoredSlipStickChart(RuntimeEnvironment.getApplication());
        volume.layout(0, 0, 900, 300);
        volume.setDisplayNumber(80);
        volume.draw(new Canvas(Bitmap.createBitmap(900, 300, Bitmap.Config.ARGB_8888)));
        // With no data, no candle can be selected, so the result is -1.
        assertEquals(-1, volume.calcSelectedIndex(450, 100));
        volume.touchDown(new PointF(450, 100));
        // A touch-down still records touchPoint when there is no data, and touchUp clears it.
        assertNotNull(volume.touchPoint);
        volume.touchUp(new PointF(450, 100));
        assertNull(volume.touchPoint);

        List<IStickEntity> sticks = new ArrayList<IStickEntity>();
        for (int i = 0; i < 100; i++) {
            sticks.add(new ColoredStickEntity(i, 0, i, 0xFFFF0000));
        }
        // The start of 500 is set before any data exists. Once 100 sticks arrive with 80 shown, it
        // is pulled back to 100 - 80 = 20.
        volume.setDisplayFrom(500);
        volume.setStickData(new ListChartData<IStickEntity>(sticks));
        assertEquals(20, volume.getDisplayFrom());
    }

    @Test
    public void areaChartReadsItsFirstLine() {
        SlipAreaChart area = new SlipAreaChart(RuntimeEnvironment.getApplication());
        LineEntity<DateValueEntity> first = new LineEntity<DateValueEntity>();
        first.setLineData(Collections.singletonList(new DateValueEntity(3f, 930)));
        LineEntity<DateValueEntity> second = new LineEntity<DateValueEntity>();
        second.setLineData(new ArrayList<DateValueEntity>());
        List<LineEntity<DateValueEntity>> lines = new ArrayList<LineEntity<DateValueEntity>>();
        lines.add(first);
        lines.add(second);
        area.setLinesData(lines);
        // getLineSize counts the points of the first line only, which here is one.
        assertEquals(1, area.getLineSize());
        assertEquals(3f, area.getEntity(0).getValue(), 0);
        // Index 1 is past the first line's single point, so getEntity returns null.
        assertNull(area.getEntity(1));
        assertTrue(area.getDisplayEnd() <= 1);
    }
}
