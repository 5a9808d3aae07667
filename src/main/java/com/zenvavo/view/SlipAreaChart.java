/*
 * Before the lines are drawn, fills the area under each line that is both displayed and marked for
 * area, using a translucent colour. The path built by linePath is extended down to the quadrant's
 * bottom edge, runs back under the first visible point, and is closed. The fill then covers the
 * area between the line and the bottom edge. The lines are drawn afterwards by the superclass, so
 * they sit above the fills.
 */
package com.zenvavo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.zenvavo.entity.DateValueEntity;
import com.zenvavo.entity.LineEntity;

import java.util.List;

/**
 * A line chart that fills the space below each line marked isDisplayArea().
 */
public class SlipAreaChart extends SlipLineChart {

    /**
     * Alpha from 0 to 255 replaces the alpha of the fill colour.
     */
    private int areaAlpha = 60;
    /** Fill colour; 0 fills in each line's own colour. */
    private int areaColor;

    public SlipAreaChart(Context context) {
        super(context);
    }

    public SlipAreaChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlipAreaChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAreaAlpha(int areaAlpha) {
        this.areaAlpha = areaAlpha;
    }

    public void setAreaColor(int areaColor) {
        this.areaColor = areaColor;
    }

    @Override
    protected void drawData(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        float width = getStickWidth();
        for (LineEntity<DateValueEntity> line : linesData) {
            List<DateValueEntity> points = line.getLineData();
            // The end index is clipped to the line's point count. A null list gives 0, which makes
            // the line be skipped.
            int end = points == null ? 0 : Math.min(getDisplayFrom() + getDisplayNumber(), points.size());
            if (!line.isDisplay() || !line.isDisplayArea() || end <= getDisplayFrom()) {
                continue;
            }
            Path path = linePath(points);
            // The path drops from the last visible point's centre to the bottom edge, then runs
            // left to the first visible point's centre.
            float bottom = dataQuadrant.getQuadrantEndY();
            path.lineTo(getSlotLeft(end - 1) + width / 2, bottom);
            path.lineTo(getSlotLeft(getDisplayFrom()) + width / 2, bottom);
            path.close();
            int color = areaColor != 0 ? areaColor : line.getLineColor();
            // Only the red, green and blue channels of the chosen colour are kept. Their alpha
            // comes from areaAlpha.
            paint.setColor(Color.argb(areaAlpha, Color.red(color), Color.green(color), Color.blue(color)));
            canvas.drawPath(path, paint);
        }
        super.drawData(canvas);
    }
}
