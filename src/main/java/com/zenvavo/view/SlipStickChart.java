/*
 * Draws one filled bar per entry in the window, from the y of its high to the y of its low, after
 * fitting the value range to the window's highs and lows. GridChart supplies the window, the slot
 * positions and the value mapping. Setting data clamps the window and posts a redraw.
 */
package com.zenvavo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zenvavo.entity.IChartData;
import com.zenvavo.entity.IStickEntity;

/**
 * A chart of sticks from each entry's low to its high, over a window of the data.
 */
public class SlipStickChart extends GridChart {

    protected IChartData<IStickEntity> stickData;
    /** Number of sticks the window holds; follows the display number. */
    protected int maxSticksNum = getDisplayNumber();
    private int stickFillColor = 0xFFFFC000;

    public SlipStickChart(Context context) {
        super(context);
    }

    public SlipStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlipStickChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IChartData<IStickEntity> getStickData() {
        return stickData;
    }

    public void setStickData(IChartData<IStickEntity> stickData) {
        this.stickData = stickData;
        clampDisplay();
        postInvalidate();
    }

    public int getStickDataSize() {
        return stickData == null ? 0 : stickData.size();
    }

    @Override
    public void setDisplayNumber(int displayNumber) {
        // Keeps maxSticksNum in step with the count before the base class applies it.
        maxSticksNum = displayNumber;
        super.setDisplayNumber(displayNumber);
    }

    @Override
    protected int getDataSize() {
        return getStickDataSize();
    }

    @Override
    protected int getDataDate(int index) {
        return stickData.get(index).getDate();
    }

    @Override
    protected void calcDataValueRange() {
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        // Highs set the top and lows the bottom: highs 12 and 15 with lows 8 and 10 give max 15
        // and min 8. An empty window leaves max below min, so the old range stays.
        for (int i = getDisplayFrom(); i < getDisplayEnd(); i++) {
            max = Math.max(max, stickData.get(i).getHigh());
            min = Math.min(min, stickData.get(i).getLow());
        }
        if (max >= min) {
            maxValue = max;
            minValue = min;
        }
    }

    /** Colour of the stick at index. */
    protected int getStickColor(int index) {
        // Every index gets the same fill colour here; a subclass can override this to colour
        // sticks one by one.
        return stickFillColor;
    }

    @Override
    protected void drawData(Canvas canvas) {
        Paint paint = new Paint();
        float width = getStickWidth();
        // Sticks wider than 3 px lose 1 px on each side so that neighbours stay apart: a left of
        // 40 and a width of 10 fill 41 to 49.
        float gap = width > 3 ? 1 : 0;
        for (int i = getDisplayFrom(); i < getDisplayEnd(); i++) {
            IStickEntity stick = stickData.get(i);
            paint.setColor(getStickColor(i));
            float left = getSlotLeft(i);
            canvas.drawRect(left + gap, valueToY(stick.getHigh()), left + width - gap, valueToY(stick.getLow()), paint);
        }
    }
}
