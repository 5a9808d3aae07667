/*
 * Draws each shown line as a path through the window of points from the display start, and fits
 * the value range to those points; GridChart supplies the grid, the slots and the value-to-pixel
 * mapping. The first line alone sets the data size and the dates, so every other line is read
 * against its indices. Setting new lines clamps the window to the data and asks for a redraw.
 */
package com.zenvavo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.zenvavo.entity.DateValueEntity;
import com.zenvavo.entity.LineEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lines of dated values over a window of the data; each point stands at the centre of its slot.
 */
public class SlipLineChart extends GridChart {

    protected List<LineEntity<DateValueEntity>> linesData = new ArrayList<LineEntity<DateValueEntity>>();

    public SlipLineChart(Context context) {
        super(context);
    }

    public SlipLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlipLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public List<LineEntity<DateValueEntity>> getLinesData() {
        return linesData;
    }

    public void setLinesData(List<LineEntity<DateValueEntity>> linesData) {
        // A null list becomes an empty one, so the loops and getLineSize never meet null;
        // clampDisplay then fits the window to the new size before the redraw is posted.
        this.linesData = linesData == null ? new ArrayList<LineEntity<DateValueEntity>>() : linesData;
        clampDisplay();
        postInvalidate();
    }

    /** Number of points of the first line. */
    public int getLineSize() {
        // A list with no lines, or a first line with null points, counts as 0 points.
        List<DateValueEntity> points = linesData.isEmpty() ? null : linesData.get(0).getLineData();
        return points == null ? 0 : points.size();
    }

    /** Point at index of the first line, null when there is none. */
    public DateValueEntity getEntity(int index) {
        return index >= 0 && index < getLineSize() ? linesData.get(0).getLineData().get(index) : null;
    }

    @Override
    protected int getDataSize() {
        return getLineSize();
    }

    @Override
    protected int getDataDate(int index) {
        return getEntity(index).getDate();
    }

    @Override
    protected void calcDataValueRange() {
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        for (LineEntity<DateValueEntity> line : linesData) {
            List<DateValueEntity> points = line.getLineData();
            if (!line.isDisplay() || points == null) {
                continue;
            }
            // The window end is cut to this line's own length, so a shorter line adds only the
            // points it has, and hidden lines add none. Values 3, 7 and 5 in the window give max 7
            // and min 3.
            for (int i = getDisplayFrom(); i < Math.min(getDisplayFrom() + getDisplayNumber(), points.size()); i++) {
                max = Math.max(max, points.get(i).getValue());
                min = Math.min(min, points.get(i).getValue());
            }
        }
        // If no shown line has a point in the window, max stays below min and the previous range
        // is kept.
        if (max >= min) {
            maxValue = max;
            minValue = min;
        }
    }

    /** Path through the points of line in the window. */
    protected Path linePath(List<DateValueEntity> points) {
        Path path = new Path();
        float width = getStickWidth();
        int end = Math.min(getDisplayFrom() + getDisplayNumber(), points.size());
        for (int i = getDisplayFrom(); i < end; i++) {
            // Points sit in the middle of their slot: a slot left of 40 px and a stick width of 10
            // px put x at 45.
            float x = getSlotLeft(i) + width / 2;
            float y = valueToY(points.get(i).getValue());
            // The first point in the window starts the path and each later point joins it; a line
            // that ends before the display start gives an empty path.
            if (i == getDisplayFrom()) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        return path;
    }

    @Override
    protected void drawData(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        for (LineEntity<DateValueEntity> line : linesData) {
            if (line.isDisplay() && line.getLineData() != null) {
                paint.setColor(line.getLineColor());
                canvas.drawPath(linePath(line.getLineData()), paint);
            }
        }
    }
}
