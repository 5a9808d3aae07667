/*
 * Draws the account chart's grid lines, value labels and the label box for the selected point on
 * top of the base curve set view. mapToCurve widens the value range to include zero and rounds its
 * span up to whole grid steps. drawHorizontalGrid and drawYLabels then place rows at the same
 * pixel positions: the first is margin above the bottom and the last is at the top. drawSelection
 * picks which index to highlight. It falls back to lastValue, which onItemsChanged and earlier
 * selections keep up to date. drawSelectedPoint uses the shared path and box fields to build the
 * arrow and the rounded box.
 */
package com.garrira.android.myaccount.widget.curve;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.garrira.android.common.widget.GeometryUtil;
import com.garrira.android.common.widget.curve.CurveItem;
import com.garrira.android.common.widget.curve.CurvePoint;
import com.garrira.android.util.helper.DensityUtil;

import java.util.List;

public class AccountCurveSetView<T extends CurveDrawer> extends CurveSetView<T> {

    /**
     * Pixel gap, 15dp, between the bottom edge and the first grid row. The grid, the labels and
     * the range padding in mapToCurve all use it, so they stay aligned.
     */
    float margin = 0;
    Path path = new Path();
    /** Scratch bounds of the selected point's label box. */
    RectF box = new RectF();

    public AccountCurveSetView(Context context, AttributeSet attr) {
        super(context, attr);
        margin = DensityUtil.dpToPx(15.0F);
    }

    @Override
    protected boolean onItemsChanged(boolean forced, int limit) {
        boolean result = super.onItemsChanged(forced, limit);
        if (limit > 0) {
            // After a non-empty load, the last index becomes the fallback selection. The newest
            // point stays highlighted until the user selects another.
            lastValue = viewport.getMaxIndex();
        }
        return result;
    }

    /**
     * Index shown when the current selection is out of range. A negative value marks that no index
     * has been remembered yet.
     */
    float lastValue = -1;

    @Override
    protected void drawSelection(Canvas canvas, float[] selectedPoint) {
        // Slot 1 holds the selected index and slot 2 its value. An index is remembered only when
        // the value slot is invalid, which is the case drawSelectedPoint actually draws.
        if (viewport.isInRange(selectedPoint[1]) || viewport.isInRange(selectedPoint[2])) {
            if (viewport.isInvalid(selectedPoint[2])) {
                lastValue = selectedPoint[1];
            }
            drawSelectedPoint(canvas, selectedPoint[1], selectedPoint[2]);
        } else {
            if (viewport.isInRange(lastValue)) {
                selectedPoint[1] = lastValue;
                drawSelectedPoint(canvas, selectedPoint[1], selectedPoint[2]);
            }
        }
    }

    @Override
    protected void drawSelectedPoint(Canvas canvas, float index, float value) {
        RectF bounds = viewport.getBounds();
        float top = bounds.top;
        float baseline = bounds.bottom;
        float minValue = bounds.left;
        float maxValue = bounds.right;

        // When no item matches the key, matchedIndex is -1. The y then starts at 0 and the first
        // item still supplies the label text.
        List selectedItems = ((CurveGroup) adapter).getItemsAt(index, true);
        int matchedIndex = ((CurveGroup) adapter).indexOfKey(selectedItems, null, true);
        float xValue = viewport.indexToX(index);
        float yValue = matchedIndex == -1 ? 0 : viewport.valueToY(((CurvePoint) selectedItems.get(matchedIndex)).floatValue);
        PointF mappedValue = mapPoint(xValue, yValue, true);
        xValue = mappedValue.x;
        if (!settings.hasFlag(1024) && matchedIndex != -1) {
            yValue = mappedValue.y;
        } else {
            // Without a matched point, or with flag 1024, the marker follows the finger. Its y is
            // clamped between the top and one density unit above the baseline.
            yValue = Math.min((baseline - density), Math.max(lastTouch.y, top));
        }

        if (!viewport.isInvalid(value)) {
            return;
        }

        boolean pointers = settings.hasFlag(4096);
        boolean decorations = settings.hasFlag(8192);
        settings.hasFlag(2048);

        if (!decorations && !pointers) {
            return;
        }

        if (!(xValue >= minValue && xValue <= maxValue)) {
            return;
        }

        paint.setTextSize(settings.getTitleOffset());
        paint.setColor(settings.getTitleColor());

        String line1 = ((CurvePoint) selectedItems.get(matchedIndex == -1 ? 0 : matchedIndex)).data.getSecondaryText(3);
        String line2 = ((CurvePoint) selectedItems.get(matchedIndex == -1 ? 0 : matchedIndex)).data.getDisplayText(3);
        float w1 = paint.measureText(line1, 0, line1.length());
        float w2 = paint.measureText(line2, 0, line2.length());

        float th = GeometryUtil.getTextHeight(paint);

        float shadowOffset = settings.getShadowOffset();
        float shadowWidth = settings.getShadowWidth();
        float legendSize = settings.getLegendSize();
        float titleMargin = settings.getTitleMargin();

        // Width is the wider line plus shadowOffset and density on each side. Height is two text
        // lines plus shadowOffset, the arrow depth legendSize, and four density units.
        float w = Math.max(w1, w2) + shadowOffset + shadowOffset + density + density;
        float h = 2 * th + shadowOffset + legendSize + density * 4;

        float cw = w / 2;

        float pointRadius = settings.getPointRadius();
        // Tip of the arrow, just clear of the point circle. The box is shown above only if its
        // full height fits under the paint region top.
        float hy = yValue - pointRadius - density * 2.5f;

        boolean upHy = hy - h >= getPaintRegion().top;

        // The vertical marker line is drawn only while gestureState is 1 or 2.
        if (gestureState == 2 || gestureState == 1) {
            linePaint2.setColor(settings.getMarkerColor());
            linePaint2.setStrokeWidth(settings.getOuterWidth());
            canvas.drawLine(xValue, top, xValue, baseline, linePaint2);
        }

        // draw circle point
        linePaint2.setColor(settings.getTickColor());
        canvas.drawCircle(xValue, yValue, pointRadius, linePaint2);
        linePaint2.setColor(Color.WHITE);
        canvas.drawCircle(xValue, yValue, pointRadius / 1.5f, linePaint2);

        path.reset();

        // keep the label box inside the paint region; the arrow stays at the point
        float boxX = xValue;
        // Shift the box left by its overflow past the right edge. For example, with right 300, x
        // 280 and half width 50, boxX becomes 250. Correcting the left edge second means the left
        // edge wins when the box is wider than the region.
        if (xValue + cw > getPaintRegion().right) {
            boxX = xValue - (xValue + cw - getPaintRegion().right);
        }
        if (boxX - cw < getPaintRegion().left) {
            boxX = boxX + (getPaintRegion().left - (boxX - cw));
        }
        if (upHy) {
            // Arrow triangle: its base is shadowWidth wide and sits legendSize above the tip. The
            // box bottom is left at that base, so the box runs from hy - h down to the arrow.
            box.top = box.bottom = hy - legendSize;
            box.left = xValue - shadowWidth / 2;
            box.right = xValue + shadowWidth / 2;
            path.moveTo(box.left, box.top);
            path.lineTo(xValue, hy);
            path.lineTo(box.right, box.bottom);

            box.top = hy - h;
            box.left = boxX - cw;
            box.right = boxX + cw;
            path.addRoundRect(box, titleMargin, titleMargin, Path.Direction.CW);
        } else {
            hy = yValue + pointRadius + density * 2.5f;

            // Mirror of the upper case. The arrow base is legendSize below the tip, and the box
            // extends from that base down to hy + h.
            box.top = box.bottom = hy + legendSize;
            box.left = xValue - shadowWidth / 2;
            box.right = xValue + shadowWidth / 2;
            path.moveTo(box.left, box.top);
            path.lineTo(xValue, hy);
            path.lineTo(box.right, box.bottom);

            box.bottom = hy + h;
            box.left = boxX - cw;
            box.right = boxX + cw;
            path.addRoundRect(box, titleMargin, titleMargin, Path.Direction.CW);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(settings.getLegendColor());
        canvas.drawPath(path, paint);

        paint.setStrokeWidth(density);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(settings.getTitleColor());
        // The two lines are stacked one text height apart from shadowOffset below the box top.
        // Each is shifted by the paint's baseline offset.
        canvas.drawText(line1, box.centerX(), box.top + shadowOffset + th / 2 + GeometryUtil.getTextBaselineOffset(paint), paint);
        canvas.drawText(line2, box.centerX(), box.top + shadowOffset + th + th / 2 + GeometryUtil.getTextBaselineOffset(paint), paint);
    }

    @Override
    protected boolean drawHorizontalGrid(Canvas canvas, RectF viewport, int rows) {
        // The local viewport parameter hides the field. Rows start at its bottom edge, which also
        // carries the axis line.
        float top = viewport.bottom;
        float left = viewport.left;
        float right = viewport.right;

        if (settings.getAxisColor() != 0 && settings.getAxisWidth() > 0) {
            linePaint2.setColor(settings.getAxisColor());
            linePaint2.setStrokeWidth(settings.getAxisWidth());
            canvas.drawLine(left, top, right, top, linePaint2);
        }

        if (settings.getLineWidth() > 0 && settings.getLineColor() != 0 && rows > 0) {
            float y1 = top - margin;
            // The step is chosen so the last row lands exactly on viewport.top. For example, with
            // a height of 300, a margin of 15 and 4 rows, the step is 95. A single row is drawn
            // only at bottom - margin.
            float step = rows > 1 ? ((viewport.height() - margin) / (rows - 1)) : 0;

            boolean hasEffect = applyStrokeStyle(linePaint2, true);
            while (rows-- > 0) {
                canvas.drawLine(viewport.left, y1, viewport.right, y1, linePaint2);
                y1 -= step;
            }
            // applyStrokeStyle returning true means it installed a path effect. Clearing it keeps
            // later lines on linePaint2 solid.
            if (hasEffect) {
                linePaint2.setPathEffect(null);
            }
        }
        // Flag 256 is returned as the result for the caller.
        return settings.hasFlag(256);
    }

    @Override
    protected void drawYLabels(Canvas canvas, RectF viewport, int rows) {
        // The item at index 0 supplies the value formatter. With no such item, no labels are
        // drawn.
        CurvePoint gh = ((CurveGroup) adapter).findItemAt(0, null, true);
        CurveItem h = gh == null ? null : gh.data;
        if (h == null) {
            return;
        }

        float x, y, step, stl;
        paint.setStrokeWidth(density);
        paint.setTextSize(settings.getLabelSize2());
        paint.setColor(settings.getLabelColor());

        boolean leftLabel = settings.getMaxSeries() == 2;
        stl = GeometryUtil.getTextBaselineOffset(paint);

        boolean hasClearance = settings.hasFlag(512);
        x = leftLabel ? this.viewport.getBounds().right : this.viewport.getBounds().left;

        // Text is left-aligned and pushed out by the tick length when leftLabel equals
        // hasClearance. Otherwise it is right-aligned and pulled in by the tick length.
        if ((leftLabel && hasClearance) || (!leftLabel && !hasClearance)) {
            paint.setTextAlign(Paint.Align.LEFT);
            x += settings.getTickLength();
        } else {
            paint.setTextAlign(Paint.Align.RIGHT);
            x -= settings.getTickLength();
        }
        y = viewport.bottom - margin;
        step = rows > 1 ? ((viewport.height() - margin) / (rows - 1)) : 0;
        while (rows-- > 0) {
            // Rows use the same y positions as drawHorizontalGrid. Each pixel row is mapped back
            // to a value, so the labels match the grid lines.
            float yValue = this.viewport.toValue(mapY(y, false));
            canvas.drawText(h.formatValue(yValue, 1), x, y + stl, paint);
            y -= step;
        }
    }

    @Override
    protected void mapToCurve(float min, float max, PointF limits, RectF padding) {
        super.mapToCurve(min, max, limits, padding);
        // Zero is always inside the range, so charts of all-positive or all-negative values still
        // include the zero level.
        min = Math.min(0, limits.x);
        max = Math.max(0, limits.y);

        int rows = settings.getGridRows();
        if (rows > 1) {
            int y;
            float step = (padding.height() - margin) / (rows - 1);

            // Value per grid row, rounded by getItem. For example, min 0, max 950 and 5 rows give
            // ceil(237.5) = 238, which rounds to 240, so max becomes 960.
            y = getItem((int) Math.ceil((max - min) / (rows - 1)));
            if (min == max) {
                max = min + (rows - 2) * y;
                // A flat range has no span, so artificial room is made. The range goes rows - 2
                // steps above and one step plus the margin share below.
                min = min - y * ((margin / step) + 1);
            } else {
                max += (rows - 1) * y - (max - min);
                // The margin's pixel height is converted to value units, margin / step rows. Those
                // units are subtracted so the lowest grid row maps back to the original minimum.
                min = min - y * (margin / step);
            }
        }
        limits.set(min, max);
    }

    /**
     * Values under 100 are returned unchanged, and 0 becomes 100. Larger values round up to the
     * next multiple of the power of ten that brings them to 100 or below. For example, 238 gives
     * 240 and 1234 gives 1300. An exact multiple still moves up one step, as 240 gives 250.
     */
    private int getItem(int i) {
        if (i == 0) {
            i = 100;
        } else if (i >= 100) {
            int ten = 1;
            int result = i;
            while (result > 100) {
                result = result / 10;
                ten = ten * 10;
            }
            i = i - i % ten + ten;
        }
        return i;
    }
}
