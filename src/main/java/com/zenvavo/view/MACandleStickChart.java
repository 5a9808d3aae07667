/*
 * Draws the visible candles, then the moving-average lines over them, then an optional loading
 * label in the left padding. calcDataValueRange first takes the inherited price range and widens
 * it with every visible line point, so lines stay inside the vertical scale that valueToY uses.
 * drawData colours each candle by rise or fall, draws its wick and body, and passes it with the
 * following candle to the ex-right hook. Subclasses can override getOHLCEntity to change the
 * prices that are drawn, and drawExRigthIcon to draw marks. getLodingTextWidth reports how much
 * room the label needs.
 */
package com.zenvavo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zenvavo.entity.DateValueEntity;
import com.zenvavo.entity.LineEntity;
import com.zenvavo.entity.OHLCEntity;
import com.zenvavo.entity.kline.ExRightEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Candles (open, high, low, close) with moving-average lines over them, ex-right marks, and a
 * loading text in the left padding while older data is fetched.
 */
public class MACandleStickChart extends SlipStickChart {

    private List<LineEntity<DateValueEntity>> linesData = new ArrayList<LineEntity<DateValueEntity>>();
    private List<ExRightEntity> exRightDatas;
    private int positiveStickFillColor = 0xFFFF0000;
    private int negativeStickFillColor = 0xFF00AA00;
    private String loadingText;
    private boolean canDrawLoading = true;
    private final Paint loadingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MACandleStickChart(Context context) {
        super(context);
    }

    public MACandleStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MACandleStickChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public List<LineEntity<DateValueEntity>> getLinesData() {
        return linesData;
    }

    public void setLinesData(List<LineEntity<DateValueEntity>> linesData) {
        // A null list is replaced by an empty one, so the loops in calcDataValueRange and
        // drawLines can iterate without a null check.
        this.linesData = linesData == null ? new ArrayList<LineEntity<DateValueEntity>>() : linesData;
    }

    public List<ExRightEntity> getExRightDatas() {
        return exRightDatas;
    }

    public void setExRightDatas(List<ExRightEntity> exRightDatas) {
        this.exRightDatas = exRightDatas;
    }

    public void setPositiveStickFillColor(int positiveStickFillColor) {
        this.positiveStickFillColor = positiveStickFillColor;
    }

    public void setNegativeStickFillColor(int negativeStickFillColor) {
        this.negativeStickFillColor = negativeStickFillColor;
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
        // postInvalidate requests a redraw and may be called from a thread other than the UI
        // thread.
        postInvalidate();
    }

    public void setCanDrawLoading(boolean canDrawLoading) {
        this.canDrawLoading = canDrawLoading;
    }

    /** Room the loading text takes at the left of the data, in pixels. */
    public float getLodingTextWidth() {
        loadingPaint.setTextSize(getLoadingTextSize());
        // Adds an 8 px margin to the measured text. For example, a label measuring 40 px gives 48.
        // A null label needs no room.
        return loadingText == null ? 0 : loadingPaint.measureText(loadingText) + 8;
    }

    private float getLoadingTextSize() {
        // A 12-unit size scaled by screen density, so a density of 2 gives a 24 px text size.
        return 12 * getResources().getDisplayMetrics().density;
    }

    /** The candle as it is drawn; subclasses give adjusted prices. */
    protected OHLCEntity getOHLCEntity(OHLCEntity ohlcEntity) {
        return ohlcEntity;
    }

    /** Draws the ex-right mark of a candle; cur and pre are this candle and the next one, or null. */
    protected void drawExRigthIcon(Canvas canvas, OHLCEntity curOHLC, OHLCEntity preOHLC, float iconSize,
            float curLeft, float nextLeft) {
    }

    @Override
    protected void calcDataValueRange() {
        // The candle range is computed first and then only widened, so a line can extend the range
        // but never narrow it.
        super.calcDataValueRange();
        for (LineEntity<DateValueEntity> line : linesData) {
            List<DateValueEntity> points = line.getLineData();
            if (!line.isDisplay() || points == null) {
                continue;
            }
            // The end is clipped to the line's own length, so a line shorter than the stick data
            // is read only as far as it goes.
            for (int i = getDisplayFrom(); i < Math.min(getDisplayEnd(), points.size()); i++) {
                maxValue = Math.max(maxValue, points.get(i).getValue());
                minValue = Math.min(minValue, points.get(i).getValue());
            }
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        float width = getStickWidth();
        // Each side of the body is inset by an eighth of the stick width once the stick is wider
        // than 3 px. For example, a width of 16 gives a gap of 2 and a 12 px body. Narrower sticks
        // fill the whole slot.
        float gap = width > 3 ? width / 8 : 0;
        // Marks stay at least 8 px even when sticks are thinner.
        float iconSize = Math.max(width, 8);
        for (int i = getDisplayFrom(); i < getDisplayEnd(); i++) {
            OHLCEntity ohlc = getOHLCEntity((OHLCEntity) stickData.get(i));
            float left = getSlotLeft(i);
            float center = left + width / 2;
            // A candle whose close equals its open counts as rising and uses the positive colour.
            boolean rise = ohlc.getClose() >= ohlc.getOpen();
            paint.setColor(rise ? positiveStickFillColor : negativeStickFillColor);
            canvas.drawLine(center, valueToY(ohlc.getHigh()), center, valueToY(ohlc.getLow()), paint);
            float top = valueToY(Math.max(ohlc.getOpen(), ohlc.getClose()));
            // The body is at least one pixel tall, so a candle whose open equals its close still
            // shows a visible bar.
            float bottom = Math.max(top + 1, valueToY(Math.min(ohlc.getOpen(), ohlc.getClose())));
            canvas.drawRect(left + gap, top, left + width - gap, bottom, paint);
            // The following candle is looked up in all of the stick data, not only the visible
            // range. It is null only for the last stick.
            OHLCEntity next = i + 1 < getStickDataSize() ? getOHLCEntity((OHLCEntity) stickData.get(i + 1)) : null;
            drawExRigthIcon(canvas, ohlc, next, iconSize, left, left + width);
        }
        // Lines are drawn after the candles so they lie on top of them.
        drawLines(canvas, width);
        // The label appears only when it is enabled, not empty, and there is left padding to hold
        // it.
        if (canDrawLoading && loadingText != null && loadingText.length() > 0 && dataQuadrant.paddingLeft > 0) {
            loadingPaint.setTextSize(getLoadingTextSize());
            loadingPaint.setColor(0xFF888888);
            canvas.drawText(loadingText, dataQuadrant.getStartX() + 4,
                    dataQuadrant.getStartY() + dataQuadrant.getHeight() / 2, loadingPaint);
        }
    }

    private void drawLines(Canvas canvas, float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(lineWidth);
        for (LineEntity<DateValueEntity> line : linesData) {
            List<DateValueEntity> points = line.getLineData();
            if (!line.isDisplay() || points == null) {
                continue;
            }
            paint.setColor(line.getLineColor());
            int end = Math.min(getDisplayEnd(), points.size());
            // Each segment joins the previous point to the current one, so the loop starts one
            // past the first visible index. The segment starts one stick width to the left.
            for (int i = getDisplayFrom() + 1; i < end; i++) {
                float x = getSlotLeft(i) + width / 2;
                canvas.drawLine(x - width, valueToY(points.get(i - 1).getValue()), x, valueToY(points.get(i).getValue()), paint);
            }
        }
    }
}
