/*
 * Draws a chart of curve series over a grid with axis lines and value labels, and turns touch
 * gestures into scrolling, zooming and moves of one or two selection handles. drawContent lays out
 * the plot rectangle from settings and measured label sizes and hands it to the viewport axis. It
 * then draws the grid, labels, axis lines and the adapter's curves, and after them the selection
 * markers. Gesture callbacks either change the viewport directly or start animations through
 * create(). applyGestures then routes each animation step by flag bits 1, 2, 4 and 8 to the
 * finish, drag, scale and pan steps. The fields gestureState, dragMode, secondaryDrag and span
 * carry state from one callback or animation step to the next.
 */
package com.garrira.android.myaccount.widget.curve;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;

import com.garrira.android.common.component.BitFlags;
import com.garrira.android.common.widget.Animation2;
import com.garrira.android.common.widget.GeometryUtil;
import com.garrira.android.common.widget.curve.AdapterView;
import com.garrira.android.common.widget.curve.CurveDataType;
import com.garrira.android.common.widget.curve.CurveItemBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter view over a CurveGroup of T drawers that also listens to the CurveGestureHandler it
 * creates for itself. settings and viewport are built in the constructor, while adapter may still
 * be null, so drawing and item updates check it first.
 */
public class CurveSetView<T extends CurveDrawer> extends AdapterView<CurveGroup<T>>
        implements CurveGestureHandler.CurveListener<CurveGestureHandler>
{
    /**
     * Shared paint for grid lines, axis lines, markers and the range box. Each user sets its own
     * color and width first, and a dash effect from applyStrokeStyle is cleared again once the
     * grid is drawn.
     */
    protected Paint        linePaint2;
    /**
     * Width reserved beside the plot for Y labels. onItemsChanged resets it to zero and measures
     * it only when extremes[3] is nonzero.
     */
    private float          labelWidth;
    /**
     * Height reserved under the plot for X labels, measured together with labelWidth in
     * onItemsChanged.
     */
    private float          labelHeight;
    /**
     * Cleared and refilled for each X label and tag, so text is measured and drawn from the same
     * characters.
     */
    protected StringBuilder   labelBuffer;
    protected           CurveSettings                            settings;
    protected           CurveSelectionAxis                            viewport;
    /**
     * 0 means no gesture yet. 1 is set when a handle is released, 2 scrolls the chart, 3 drags the
     * range between two handles, 4 moves the handles and 5 marks a pinch. onPointerAction resets
     * it to 0 for one or zero pointers.
     */
    int gestureState = 0;
    /**
     * Pointer count from the latest onPointerAction call.
     */
    int pointerCount = 1;

    /**
     * Pixel distance between the two handles, recorded when a range drag starts; 0 turns the
     * gesture into a handle move instead.
     */
    float span;
    /**
     * Focus of the latest pointer action. Its y places the horizontal marker when no data point is
     * found or flag 1024 is set.
     */
    PointF lastTouch = new PointF();
    /**
     * Output array reused by getExtremesInRange on every layout pass.
     */
    private final float[] scratchValues = {0.0F, 0.0F, 0.0F, 0.0F};
    /**
     * One DashPathEffect per pattern array. Java arrays compare by identity, so an effect is
     * reused only while settings hand back the same array instance.
     */
    private Map<Object, Object> dashEffectCache = new HashMap<>(6);
    // Rises from 0 to 1 along a quarter of a cosine wave.
    private Interpolator cosInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            // Input 0 gives cos(1.5π) = 0, input 0.5 gives cos(1.75π) ≈ 0.707 and input 1 gives
            // cos(2π) = 1.
            return (float) Math.cos((3.0F + input) * Math.PI / 2.0);
        }
    };
    /**
     * Used by zoomTo and by the snap of handles to whole indices, so those motions overshoot and
     * settle.
     */
    private Interpolator anticipateInterpolator = new AnticipateOvershootInterpolator(0.8F);

    /**
     * Holds several things by context. For scale animations it is the focus pixel, and for the pan
     * animation it is the snap offset of the second handle. After the first load, the value 4
     * tells finishGesture to follow up with a zoom.
     */
    protected float         secondaryDrag;
    /**
     * 2 scrolls the chart, 4 moves the handles and 3 drags a handle range. During the pan
     * animation it instead holds the snap offset of the first handle.
     */
    protected float         dragMode;

    /**
     * Flags collected from applyGestures calls where animation.isEnd() is true and removed by
     * calls that reach its last branch. A nonzero value lets a late pointer release call
     * animateTo(0, true).
     */
    protected int pendingFlags;
    public CurveSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new CurveGroup<T>(null));
        this.setTouchHandler(new CurveGestureHandler(context, this));
        settings = CurveSettings.createDefault(context);
        // settings must exist before this line, because the viewport is built from
        // settings.toPixels(1.0F).
        viewport = new CurveSelectionAxis(settings.toPixels(1.0F));
        labelBuffer = new StringBuilder(32);
        linePaint2 = new TextPaint();
        linePaint2.setStyle(Paint.Style.FILL);
    }

    /**
     * Returns the instance the view draws with, not a copy.
     */
    public CurveSettings getSetting() {
        return settings;
    }

    /**
     * Narrows the inherited return type to CurveGroup<T> so callers need no cast.
     */
    @Override
    public CurveGroup<T> getAdapter() {
        return super.getAdapter();
    }

    /**
     * Horizontal lines take the main line width, color and getXValues pattern; vertical lines take
     * the secondary ones and getYValues. The pattern becomes dash intervals with phase 1, and true
     * is returned only when a dash effect was set, so the caller knows to clear it after drawing.
     */
    protected boolean applyStrokeStyle(Paint paint, boolean horizontal) {
        boolean patterned;
        float[] pattern;
        if (horizontal) {
            pattern = settings.getXValues();
            paint.setStrokeWidth(settings.getLineWidth());
            paint.setColor(settings.getLineColor());
        } else {
            pattern = settings.getYValues();
            paint.setStrokeWidth(settings.getSecondaryLineWidth());
            paint.setColor(settings.getSecondaryColor());
        }
        if ((pattern != null) && (pattern.length != 0)) {
            DashPathEffect dashEffect = (DashPathEffect) dashEffectCache.get(pattern);
            if (dashEffect == null) {
                dashEffect = new DashPathEffect(pattern, 1.0F);
                dashEffectCache.put(pattern, dashEffect);
            }
            paint.setPathEffect(dashEffect);
            patterned = true;
        } else {
            paint.setPathEffect(null);
            patterned = false;
        }
        return patterned;
    }

    /**
     * Builds the plot rectangle in the shared bounds field and returns that field itself, so the
     * next write to bounds changes the result. The top is inset by outset.top, and the side that
     * holds Y labels gets the larger of labelWidth and its outset. For example, a 0..400 target
     * with outsets of 8, labelWidth 40, maxSeries 1 and flag 768 gives left 40 and right 392.
     */
    private RectF updateRegion(Rect target) {
        bounds.set(target);
        RectF outset = this.settings.getBounds();

        bounds.top += outset.top;
        int maxSeries = this.settings.getMaxSeries();
        // 768 is the sum of the bits 256 and 512 that drawHorizontalGrid and drawYLabels test.
        // With maxSeries 2 the labels sit on the right, otherwise on the left.
        if (this.settings.contains(768)) {
            if (maxSeries == 2) {
                bounds.left += outset.left;
                bounds.right -= Math.max(this.labelWidth, outset.right);
            } else {
                bounds.left += Math.max(this.labelWidth, outset.left);
                bounds.right -= outset.right;
            }
        } else {
            bounds.left += outset.left;
            bounds.right -= outset.right;
        }
        // Bit 128 is the same one drawVerticalGrid returns to request X labels, so label space is
        // reserved exactly when they can be drawn.
        if (this.settings.contains(128)) {
            this.bounds.bottom -= Math.max(this.labelHeight, outset.bottom);
        } else {
            this.bounds.bottom -= outset.bottom;
        }
        return this.bounds;
    }

    @Override
    protected void drawContent(Canvas canvas, Rect target, boolean refreshCache) {
        if (this.adapter != null) {
            if ((refreshCache)
                    ||
                    (!getSize())) {
                this.viewport.setBounds(updateRegion(target));
                // Only after a layout change, and only with flag 4194304, the cursor range is set
                // from the extremes over the visible indices; the last index is passed plus one as
                // an end bound.
                if (this.viewport.updateLayout()) {
                    if (this.settings.contains(4194304)) {
                        float[] values = this.adapter
                                .getExtremesInRange(this.viewport.getFirstIndex(true),
                                        this.viewport.getLastIndex(true) + 1,
                                        this.scratchValues);
                        this.viewport.setCursor(values[0], values[1], true);
                    }
                }
                RectF area = this.viewport.getBounds();
                // When the viewport fills point from its handle, that pair is widened by the zoom
                // margins before it becomes the scale range.
                if (this.viewport.fillPointFromHandle(this.point)) {
                    mapToCurve(this.point.x, this.point.y, this.point, area);
                    this.viewport.setScaleRange(this.point.x, this.point.y);
                }
                drawGridAndLabels(canvas, area);
            }
            if (!refreshCache) {
                drawSelection(canvas, this.viewport.getHandleValues());
            }
        }
    }

    /**
     * Widens [from, to] so that ratioY of the result lies below the old range and ratioX above it.
     * For example, 0..80 with both ratios 0.1 gives stepY = 80 / 0.8 = 100, so the result is
     * -10..90. The ratios must sum to less than 1 for a finite result.
     */
    protected void mapToCurve(float from, float to, PointF outValue, RectF area) {
        float ratioX = this.settings.getZoomStepX();
        float ratioY = this.settings.getZoomStepY();
        if ((ratioX > 0.0F) || (ratioY > 0.0F)) {
            float stepY = (to - from) / (1.0F - ratioY - ratioX);
            from -= stepY * ratioY;
            to += stepY * ratioX;
        }
        outValue.set(from, to);
    }

    /**
     * handles[1] and handles[2] are the two handle values; markers are drawn if either one lies in
     * the visible range.
     */
    protected void drawSelection(Canvas canvas, float[] handles) {
        if ((this.viewport.isInRange(handles[1]))
                || (this.viewport.isInRange(handles[2]))) {
            drawSelectedPoint(canvas, handles[1], handles[2]);
        }
    }

    /**
     * Labels for each direction are drawn only when that grid method returns true, and the axis
     * line only for maxSeries 1 or 2. The curves come last, so they paint over the grid.
     */
    private void drawGridAndLabels(Canvas canvas, RectF area) {
        int rows = this.settings.getGridRows();
        if ((rows > 0)
                && (drawHorizontalGrid(canvas, area, rows))) {
            drawYLabels(canvas, area, rows);
        }
        int cols = this.settings.getGridCols();
        if ((cols > 0)
                && (drawVerticalGrid(canvas, area, cols))) {
            drawXLabels(canvas, area, cols);
        }
        int maxSeries = this.settings.getMaxSeries();
        if (this.settings.getAxisWidth() > 0.0F) {
            if (maxSeries == 1) {
                drawAxisLine(canvas, area, maxSeries);
            } else if (maxSeries == 2) {
                drawAxisLine(canvas, area, maxSeries);
            }
        }
        if (!this.viewport.isEmpty()) {
            // The clip keeps the plot's left, top and right edges but extends down to the paint
            // region's bottom. restoreToCount removes it so later selection drawing is not
            // clipped.
            int saveCount = canvas.save();
            this.bounds.set(area);
            this.bounds.bottom = getPaintRegion().bottom;
            canvas.clipRect(this.bounds);
            this.bounds.set(area);
            this.bounds.bottom = getPaintRegion().bottom;
            canvas.clipRect(this.bounds);
            this.adapter.draw(canvas, this.viewport, this.settings);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * Draws rows + 1 lines, top and bottom included. For example, rows 4 over a height of 200 puts
     * lines at top, +50, +100, +150 and +200. Lines are skipped when the width or color is zero,
     * but the return value depends only on flag 256.
     */
    protected boolean drawHorizontalGrid(Canvas canvas, RectF area, int rows) {
        boolean drawLabel = ((this.settings.getLineWidth() > 0.0F)
                && (this.settings.getLineColor() != 0));
        if (drawLabel) {
            boolean patterned = applyStrokeStyle(this.linePaint2, true);
            float offset = area.top;
            float range = area.height();
            float step = range / rows;
            int i = rows;
            while (i >= 0) {
                canvas.drawLine(area.left, offset, area.right, offset, this.linePaint2);
                offset += step;
                i--;
            }
            if (patterned) {
                this.linePaint2.setPathEffect(null);
            }
        }
        return this.settings.contains(256);
    }

    /**
     * Mirrors drawHorizontalGrid for cols + 1 vertical lines with the secondary style; the return
     * value depends only on flag 128.
     */
    protected boolean drawVerticalGrid(Canvas canvas, RectF area, int cols) {
        boolean drawLabel =
                ((this.settings.getSecondaryLineWidth() > 0.0F)
                        && (this.settings.getSecondaryColor() != 0));
        if (drawLabel) {
            boolean patterned = applyStrokeStyle(this.linePaint2, false);
            float offset = area.left;
            float range = area.width();
            float step = range / cols;
            int i = cols;
            while (i >= 0) {
                canvas.drawLine(offset, area.top, offset, area.bottom, this.linePaint2);
                offset += step;
                i--;
            }
            if (patterned) {
                this.linePaint2.setPathEffect(null);
            }
        }
        return this.settings.contains(128);
    }

    /**
     * Formats each row line's value with the item found at index 0 and skips the line at
     * area.bottom. Bit 512 moves the labels outside the plot on the axis side. Without it they sit
     * inside the edge by the tick length: left-aligned on the left edge for one series,
     * right-aligned on the right edge for two.
     */
    protected void drawYLabels(Canvas canvas, RectF area, int rows) {
        CurveDataType secondaryDataType = this.adapter
                .findItemAt(0.0F, null, true);

        CurveItemBase item = secondaryDataType == null ? null : (CurveItemBase) secondaryDataType.data;
        if (item != null) {
            this.paint.setStrokeWidth(this.density);
            this.paint.setTextSize(this.settings.getLabelSize2());
            this.paint.setColor(this.settings.getLabelColor());

            int maxSeries = this.settings.getMaxSeries();
            boolean fromDegC = (maxSeries == 2);
            float offset = area.top;
            float region = area.height();
            float step = region / rows;
            float offsetY = GeometryUtil.getTextBaselineOffset(this.paint);
            boolean rightLeanC = this.settings.contains(512);

            float x = (fromDegC) ? this.viewport.getBounds().right
                            : this.viewport.getBounds().left;
            if (((fromDegC) && (rightLeanC))
                    || ((!fromDegC) && (!rightLeanC))) {
                this.paint.setTextAlign(Paint.Align.LEFT);
                x += this.settings.getTickLength();
            } else {
                this.paint.setTextAlign(Paint.Align.RIGHT);
                x -= this.settings.getTickLength();
            }
            int i = rows;
            while (i >= 0) {
                if (offset != area.bottom) {
                    // The row's pixel y is mapped back through mapY and the viewport into a data
                    // value before formatting.
                    String text = item.formatValue(this.viewport.yToValue(mapY(offset, false)), 1);

                    canvas.drawText(text, x, offset + offsetY, this.paint);
                }
                offset += step;
                i--;
            }
        }
    }

    /**
     * Each column line gets the secondary text of the item under its x, centered on the line,
     * below the plot by the point radius plus half a text height plus the baseline offset.
     */
    protected void drawXLabels(Canvas canvas, RectF area, int cols) {
        this.paint.setStrokeWidth(this.density);
        this.paint.setTextSize(this.settings.getGridLabelSize());
        this.paint.setColor(this.settings.getGridColor());
        this.paint.setTextAlign(Paint.Align.CENTER);

        float start = area.left;
        float range = area.width();
        float step = range / cols;
        float offset = area.bottom + this.settings.getPointRadius()
                + GeometryUtil.getTextBaselineOffset(this.paint)
                + GeometryUtil.getTextHeight(this.paint) / 2.0F;
        int i = cols;
        while (i >= 0) {
            CurveDataType pair = this.adapter
                    .findItemAt(this.viewport.xToIndex(start), null, true);

            CurveItemBase item = pair == null ? null : (CurveItemBase) pair.data;
            if (item != null) {
                this.labelBuffer.delete(0, this.labelBuffer.length());
                this.labelBuffer.append(item.getSecondaryText(1));
                float textWidth = this.paint.measureText(this.labelBuffer, 0, this.labelBuffer.length()) / 2.0F;
                // Shift the label so that it stays inside the paint region
                float shift = getPaintRegion().left + textWidth - start;
                if (shift <= 0.0F) {
                    shift = getPaintRegion().right - textWidth - start;
                    if (shift >= 0.0F) {
                        shift = 0.0F;
                    }
                }
                canvas.drawText(this.labelBuffer, 0,
                        this.labelBuffer.length(), start + shift, offset,
                        this.paint);
            }
            start += step;
            i--;
        }
    }

    /**
     * Both lines are offset by half the stroke width so the stroke lies outside the plot. For one
     * series the axes run along the bottom and the left, with the bottom line extended right by
     * the label spacing. For two series the vertical axis is on the right and the bottom line
     * extends left. Both extensions are clamped to the paint region.
     */
    protected void drawAxisLine(Canvas canvas, RectF area, int maxSeries) {
        float width = this.settings.getAxisWidth();
        this.linePaint2.setStrokeWidth(width);
        float adjusted = width / 2.0F;
        float stoke = this.settings.getLabelSpacing();
        float bottom = area.bottom + adjusted;
        this.linePaint2.setColor(this.settings.getAxisColor());
        float left;
        if (maxSeries == 1) {
            left = area.left - adjusted;
            canvas.drawLine(area.left, bottom,
                    Math.min(getPaintRegion().right, area.right + stoke), bottom, this.linePaint2);
        } else {
            left = area.right + adjusted;
            canvas.drawLine(Math.max(getPaintRegion().left, area.left - stoke),
                    bottom, area.right, bottom, this.linePaint2);
        }
        this.bounds.set(left, area.top, area.right, area.bottom);
        canvas.drawLine(left, Math.max(getPaintRegion().top, area.top - stoke), left, area.bottom, this.linePaint2);
        // A point at the corner fills the gap where the two offset strokes meet.
        canvas.drawPoint(left, bottom, this.linePaint2);
    }

    /**
     * startValue and endValue are the two handle values. With no valid second handle a single
     * cursor is drawn from vertical and horizontal lines, tags and a dot. Otherwise a filled box
     * spans the two handles, clipped to the plot.
     */
    protected void drawSelectedPoint(Canvas canvas, float startValue, float endValue) {
        RectF selectedRect = this.viewport.getBounds();
        float start = selectedRect.top;
        float end = selectedRect.bottom;
        float left = selectedRect.left;
        float right = selectedRect.right;

        List pair = this.adapter
                .getItemsAt(startValue, true);

        // index is -1 when no matching item is found at startValue; y then falls back to 0 or to
        // the touch position.
        int index = this.adapter.indexOfKey(pair, null, true);
        PointF point = mapPoint(
                this.viewport.indexToX(startValue),
                index == -1 ? 0.0F : this.viewport.valueToY(
                        ((CurveDataType) pair.get(index)).floatValue),
                true);

        float x = point.x;
        // Uses the data point's y unless flag 1024 is set or no point was found. In that case
        // lastTouch.y is clamped between the plot top and one density above its bottom: with top
        // 10, bottom 200, density 2 and touch 250 the result is 198.
        float y = ((!this.settings.contains(1024))
                && (index != -1)) ? point.y : Math.min(end
                - this.density, Math.max(
                this.lastTouch.y, start));

        if (this.viewport.isInvalid(endValue)) {
            boolean drawHorizontal = this.settings
                    .contains(4096);

            boolean drawVertical = this.settings
                    .contains(8192);

            boolean showLabel = this.settings.contains(2048);
            if ((drawVertical) || (drawHorizontal)) {
                if ((x >= left)
                        && (x <= right)) {
                    if (drawVertical) {
                        this.linePaint2.setColor(this.settings.getMarkerColor());
                        this.linePaint2.setStrokeWidth(this.settings
                                .getOuterWidth());
                        canvas.drawLine(x, start, x, end, this.linePaint2);
                        if (showLabel) {
                            drawBottomTag(canvas, pair, index == -1 ? 0
                                    : index, x);
                        }
                    }
                    // While handles are being moved (state 4) only the vertical marker is shown.
                    if (this.gestureState != 4) {
                        if (drawHorizontal) {
                            this.linePaint2.setColor(this.settings.getSelectedColor());
                            this.linePaint2.setStrokeWidth(this.settings
                                    .getInnerWidth());
                            canvas.drawLine(left, y, right, y, this.linePaint2);
                            if (showLabel) {
                                drawLeftTag(canvas, pair, index == -1 ? 0
                                        : index, y);
                            }
                        }
                        this.linePaint2.setColor(this.settings.getTickColor());
                        canvas.drawCircle(x, y, this.settings.getDotRadius(), this.linePaint2);
                    }
                }
            }
        } else {
            // The box spans from the first handle's pixel to the second's. The rectangle is
            // reduced to its overlap with the plot.
            float endX = mapX(this.viewport.indexToX(endValue), true);

            this.bounds.set(x, start, endX, end);
            if (this.bounds.setIntersect(this.bounds, selectedRect)) {
                this.linePaint2.setColor(this.settings.getFillColor());
                canvas.drawRect(this.bounds, this.linePaint2);
                this.linePaint2.setColor(this.settings.getStrokeColor());
                this.linePaint2.setStrokeWidth(this.settings.getHighlightWidth());

                // An edge line is drawn only when clipping left that edge in place, so a handle
                // scrolled out of view gets no line.
                if (x == this.bounds.left) {
                    canvas.drawLine(this.bounds.left, start, this.bounds.left, end, this.linePaint2);
                }
                if (endX == this.bounds.right) {
                    canvas.drawLine(this.bounds.right, start, this.bounds.right, end,
                            this.linePaint2);
                }
            }
        }
    }

    /**
     * Moves the rectangle without resizing it until it lies inside the paint region, with one
     * extra density of margin. Bottom overflow is checked before top and right before left, so a
     * rectangle taller than the region ends up aligned to the bottom. For example, region bottom
     * 300, rect bottom 310 and density 2 shift it up by 12.
     */
    protected void clampToPaintRegion(RectF core) {
        float offsetY;
        offsetY = getPaintRegion().bottom - core.bottom;
        if (offsetY < 0.0F) {
            offsetY -= this.density;
            core.top += offsetY;
            core.bottom += offsetY;
        } else {
            offsetY = getPaintRegion().top - core.top;
            if (offsetY > 0.0F) {
                offsetY += this.density;
                core.top += offsetY;
                core.bottom += offsetY;
            }
        }
        offsetY = getPaintRegion().right - core.right;
        if (offsetY < 0.0F) {
            offsetY -= this.density;
            core.left += offsetY;
            core.right += offsetY;
        } else {
            offsetY = getPaintRegion().left - core.left;
            if (offsetY > 0.0F) {
                offsetY += this.density;
                core.left += offsetY;
                core.right += offsetY;
            }
        }

    }

    /**
     * Draws a rounded tag with the item's display text next to the Y axis, on the right when
     * maxSeries is 2 and otherwise on the left. It is max(0.7h + text width, 1.5h) wide and 1.2h
     * tall, where h is the text height, and is centered vertically on y. For example, text 30 wide
     * with h 10 gives a 37 by 12 tag.
     */
    protected void drawLeftTag(Canvas canvas,
            List<CurveDataType<CurveDrawer, CurveItemBase>> series, int index, float y) {

        this.paint.setTextSize(this.settings.getLegendSize());
        this.paint.setTextAlign(Paint.Align.CENTER);

        CurveDataType pair = series.get(index);
        this.labelBuffer.delete(0, this.labelBuffer.length());
        this.labelBuffer.append(
                ((CurveItemBase) pair.data).getDisplayText(3));

        this.point.x = this.paint.measureText(this.labelBuffer, 0,
                this.labelBuffer.length());
        this.point.y = GeometryUtil.getTextHeight(this.paint);

        if (2 == this.settings.getMaxSeries()) {
            this.bounds.left = (this.viewport.getBounds().right + Math.max(
                    this.density, this.settings.getAxisWidth()));

            this.bounds.right = (this.bounds.left + Math.max(this.point.y * 0.7F
                    + this.point.x, this.point.y * 1.5F));
        } else {
            this.bounds.right = (this.viewport.getBounds().left - Math.max(
                    this.density, this.settings.getAxisWidth()));
            this.bounds.left = (this.bounds.right - Math.max(this.point.y
                    * 0.7F + this.point.x, this.point.y * 1.5F));
        }
        this.bounds.top = y;
        this.bounds.bottom = (this.bounds.top + this.point.y * 1.2F);
        this.bounds.offset(-this.density, -this.bounds.height() / 2.0F);

        clampToPaintRegion(this.bounds);

        float radius = this.settings.getShadowOffset();

        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.settings.getHighlightColor());
        canvas.drawRoundRect(this.bounds, radius,
                radius, this.paint);

        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.settings.getShadowWidth());
        this.paint.setColor(this.settings.getGridLineColor());
        canvas.drawRoundRect(this.bounds, radius, radius, this.paint);

        // The paint goes back to FILL with density stroke width, so later text drawn with it is
        // not outlined.
        this.paint.setStrokeWidth(this.density);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.settings.getShadowColor());
        canvas.drawText(this.labelBuffer, 0, this.labelBuffer.length(),
                this.bounds.centerX(), this.bounds.centerY()
                        + GeometryUtil.getTextBaselineOffset(this.paint), this.paint);
    }

    /**
     * Draws a rounded tag with the item's secondary text under the plot, centered on x. It sits
     * below the axis by max(density, axis width) plus one density, and is max(h + text width,
     * 1.5h) wide and 1.1h tall. clampToPaintRegion then keeps it on screen.
     */
    protected void drawBottomTag(Canvas canvas,
            List<CurveDataType<CurveDrawer, CurveItemBase>> series, int index, float x) {

        this.paint.setTextSize(this.settings.getTitleOffset());
        this.paint.setTextAlign(Paint.Align.CENTER);

        CurveDataType pair = (CurveDataType) series
                .get(index);

        this.labelBuffer.delete(0, this.labelBuffer.length());
        this.labelBuffer.append(
                ((CurveItemBase) pair.data).getSecondaryText(3));
        this.point.x = this.paint.measureText(this.labelBuffer, 0,
                this.labelBuffer.length());
        this.point.y = GeometryUtil.getTextHeight(this.paint);
        this.bounds.top = (this.viewport.getBounds().bottom + Math.max(
                this.density, this.settings.getAxisWidth()));
        this.bounds.bottom = (this.bounds.top + this.point.y * 1.1F);
        this.bounds.left = x;
        this.bounds.right = (this.bounds.left + Math.max(this.point.y
                + this.point.x, this.point.y * 1.5F));
        this.bounds.offset(-this.bounds.width() / 2.0F, this.density);

        clampToPaintRegion(this.bounds);

        float radius = this.settings.getTitleMargin();

        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.settings.getLegendColor());
        canvas.drawRoundRect(this.bounds, radius, radius,
                this.paint);

        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.settings.getTitleSize());
        this.paint.setColor(this.settings.getLegendTextColor());
        canvas.drawRoundRect(this.bounds, radius, radius, this.paint);

        this.paint.setStrokeWidth(this.density);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.settings.getTitleColor());
        canvas.drawText(this.labelBuffer, 0, this.labelBuffer.length(),
                this.bounds.centerX(), this.bounds.centerY()
                        + GeometryUtil.getTextBaselineOffset(this.paint), this.paint);
    }

    @Override
    protected boolean onItemsChanged(boolean content, int itemWidth) {
        boolean structuralChange = false;
        if (this.adapter != null) {
            structuralChange = true;
            boolean empty = this.viewport.isEmpty();
            float[] extremes = this.adapter.getExtremes();
            this.labelWidth = 0.0F;
            this.labelHeight = 0.0F;
            // extremes[3] is also passed to configure as an int count; at zero, label space stays
            // zero.
            if (extremes[3] != 0.0F) {
                CurveDataType extremePair = ((CurveGroup) this.adapter)
                        .findItemAt(0.0F,
                                null, true);

                CurveItemBase extremeItem = (CurveItemBase) extremePair.data;
                this.point.set(extremes[0], extremes[1]);
                if (!getPaintRegion().isEmpty()) {
                    // This runs while labelWidth and labelHeight are still zero, so the region
                    // used to pad the range ignores label space.
                    this.mapToCurve(this.point.x, this.point.y, this.point, this.updateRegion(this.getPaintRegion()));
                }
                String min = extremeItem
                        .formatValue(this.point.x, 1);

                String max = extremeItem
                        .formatValue(this.point.y, 1);

                this.paint.setTextSize(this.settings.getLabelSize2());
                if (!TextUtils.isEmpty(min)) {
                    this.labelWidth = this.paint.measureText(min);
                }
                if (!TextUtils.isEmpty(max)) {
                    this.labelWidth = Math.max(this.paint.measureText(max),
                            this.labelWidth);
                }
                // Label width is the wider of the formatted low and high values plus tick length
                // and one density, but at least the label margin.
                this.labelWidth = Math.max(this.labelWidth + this.settings.getTickLength()
                        + this.density, this.settings.getLabelMargin());

                this.paint.setTextSize(Math.max(this.settings.getGridLabelSize(), this.settings.getMinLabelSize()));
                this.labelHeight = Math.max(GeometryUtil.getTextHeight(this.paint)
                        + this.settings.getPointRadius() + this.density,
                        this.settings.getGridLabelPadding());
            }
            CurveGestureHandler zoomer = (CurveGestureHandler) getTouchHandler();

            zoomer.setEnabled2(this.settings.contains(65536));

            this.viewport.configure(this.settings, extremes[0], extremes[1],
                    (int) extremes[3]);
            // With data and either flag 33554432, or flag 64 on a previously empty viewport, a 500
            // ms flag-1 animation starts. After a first load, secondaryDrag 4 makes finishGesture
            // zoom in once it ends.
            if ((extremes[3] > 0.0F)
                    && ((this.settings.contains(33554432))
                    || ((empty) && (this.settings.contains(64))))) {
                animateScrollTo(500, 0);
                if (empty) {
                    this.secondaryDrag = 4.0F;
                }
                structuralChange = false;
            }
        }
        return structuralChange;
    }

    @Override
    public void onScrollRange(CurveGestureHandler root, float dX, float dY,
            float dragDistanceX, float dragDistanceY) {
        if ((this.settings.contains(16384))
                && (dragDistanceX != 0.0F) && (!root.isDragging())) {
            boolean seek = this.gestureState == 0;
            boolean snap = this.settings.contains(131072);
            float[] values = this.viewport.getHandleValues();
            PointF[] touch = root.getPoints();
            if (seek) {
                if (this.viewport.isInvalid(values[1])) {
                    this.gestureState = 2;
                } else {
                    this.gestureState = 4;
                    if (!this.viewport.isInvalid(values[2])) {
                        float x = mapX(dX, false);
                        if ((x > this.viewport.indexToX(values[1]))
                                && (x < this.viewport
                                        .indexToX(values[2]))) {
                            this.gestureState = 3;
                            // The touch points are moved onto the handle pixels, so the range drag
                            // keeps the handles' own spacing.
                            touch[0].x = this.mapX(
                                    this.viewport.indexToX(values[1]),
                                    true);
                            touch[1].x = this.mapX(
                                    this.viewport.indexToX(values[2]),
                                    true);
                            this.span = Math.abs(touch[0].x
                                    - touch[1].x);
                            if (0.0F == this.span) {
                                this.gestureState = 4;
                            } else {
                                prepareCache(true, false);
                            }
                        }
                    }
                }
                root.finish();
            } else if (this.gestureState == 2) {
                // Scrolls and handle shifts move the content and refresh the cache, while a range
                // drag only changes the overlay and just invalidates.
                if (this.viewport.scrollBy(dragDistanceX)) {
                    refreshCache(true, true);
                }
            } else if (this.gestureState == 3) {
                if (this.viewport.dragHandles(touch, dragDistanceX, isMirrored() ?
                                -this.getPaintRegion().left : 0.0F,
                        snap,
                        this.span)) {
                    invalidate();
                }
            } else if (this.viewport.shiftHandles(touch, dragDistanceX)) {
                refreshCache(true, true);
            }
        }
    }

    @Override
    public void onFlingRange(CurveGestureHandler root, float x, float y, float velocityX,
            float velocityY) {
        float absVelocityY = Math.abs(velocityX);
        float step = (float) (absVelocityY / 60.0F + (
                Math.pow(absVelocityY, 0.6785714030265808D)
                        - Math.pow(absVelocityY, 0.4166666567325592D)));
        step = Math.min(Math.max(step, this.viewport.getRightInset()), this.viewport.getLeftInset());
        if ((this.settings.contains(16384)) && (step != 0.0F)) {
            float[] values = this.viewport.getHandleValues();
            PointF[] touch = root.getPoints();

            this.dragMode = 2.0F;
            if (!this.viewport.isInvalid(values[1])) {
                this.dragMode = 4.0F;
                if (!this.viewport.isInvalid(values[2])) {
                    float dX = mapX(x, false);
                    if ((dX > this.viewport.indexToX(values[1]))
                            && (dX < this.viewport
                            .indexToX(values[2]))) {
                        this.dragMode = 3.0F;
                        touch[0].x = this.mapX(
                                this.viewport.indexToX(values[1]), true);
                        touch[1].x = this.mapX(
                                this.viewport.indexToX(values[2]), true);

                        this.span = Math.abs(touch[0].x
                                - touch[1].x);
                        if (0.0F == this.span) {
                            this.dragMode = 4.0F;
                        }
                    }
                }
            }
            if (this.dragMode != 3.0F) {
                float old = this.dragMode;

                // getPointAt overwrites dragMode, so the value classified here is restored
                // afterwards.
                getPointAt(-step * Math.signum(velocityX));
                this.dragMode = old;
            }
        }
    }

    @Override
    public void onPointerMove(CurveGestureHandler root, float scaleFactor, float focusX, float focusY) {
        if ((this.settings.contains(32768)) && (!root.isDragging())
                && (!root.isPending())) {
            if (this.gestureState == 0) {
                this.gestureState = 5;
                root.cancel();
            }
            PointF touch = mapPoint(focusX, focusY, false);
            PointF[] handles = root.getPoints();

            float scale = scaleFactor * this.viewport.getPixelsPerUnit();
            if (handles[0] == null) {
                if (this.viewport.zoomAt(scale, touch.x)) {
                    refreshCache(true, true);
                }
            } else if (viewport.zoomAndUpdateHandles(handles, this.isMirrored() ?
                            -this.getPaintRegion().left : 0.0F,
                    scale, touch.x)) {
                refreshCache(true, true);
            }
        }
    }

    @Override
    public void onPointerFlag(CurveGestureHandler root, float x, float y, boolean up) {
        // On release, a reset gesture recomputes the handles from no points, and the view is
        // redrawn if they changed.
        if ((up) && (root.resetGesture()) && (this.viewport
                .updateHandleValues(null, 0.0F,
                        this.settings.contains(131072),
                        0.0F))) {
            invalidate();
        } else {
            int index = this.viewport.toIndex(mapX(x, false), true);
            if (index != -1) {
            }
        }
    }

    @Override
    public void onPointerDown(CurveGestureHandler root, float x, float y) {
        if (this.settings.contains(8388608)) {
            int grid = Math.round(this.viewport.getPixelsPerUnit());
            int doubled = Math.round(2.0F * this.settings.getMaxValue());
            int mid = Math.round((this.settings.getMinRange() + doubled) / 3.0F);
            int rest = Math.round((doubled + this.settings.getMaxRange()) / 3.0F);

            if (grid >= mid) {
                if (grid > rest) {
                    mid = rest;
                } else if (grid - mid <= rest - grid) {
                    mid = rest;
                }
            }
            if (mid != this.viewport.getPixelsPerUnit()) {
                zoomTo(mid, mapX(x, false));
            }
        }
    }

    @Override
    public void onPointerAction(CurveGestureHandler root, float focusX, float focusY, int count) {
        this.pointerCount = count;
        this.lastTouch.set(focusX, focusY);
        if (count == 2) {
            return;
        }
        if ((count == 0) || (count == 1)) {
            this.gestureState = 0;
            this.span = 0.0F;
            prepareCache(false, false);
            if ((count == 0) && (root.getElapsedTime(0L) > 180L)) {
                if ((this.touchable) && (this.pendingFlags != 0)) {
                    animateTo(0, true);
                }
            } else {
                root.setEnabled2(true);
                root.setDispatchActive(true);
                root.setConsumeTouch(true);
                root.setMaxPointers(this.settings.contains(16777216) ? 2 : 1);
                invalidate();

                float[] handles = this.viewport.getHandleValues();
                // With snap flag 131072, each handle's offset to its rounded index is animated by
                // applyPan. A handle at 3.4 snapping to 3 gives -0.4. At 50 pixels per unit that
                // is 20 px, and 20^1.05 ≈ 23 ms, which is raised to the 120 ms minimum.
                if ((this.settings.contains(131072))
                        && (!this.viewport.isInvalid(handles[1]))) {
                    this.dragMode = (this.viewport
                            .roundToIndex(handles[1]) - handles[1]);
                    this.secondaryDrag = (this.viewport
                            .isInvalid(handles[2]) ? 0.0F : this.viewport
                            .roundToIndex(handles[2]) - handles[2]);
                    if ((this.dragMode != 0.0F)
                            || (this.secondaryDrag != 0.0F)) {
                        setInterpolator(this.anticipateInterpolator);
                        int duration = (int) Math.pow(
                                Math.max(Math.abs(this.dragMode), Math.abs(this.secondaryDrag)) *
                                        this.viewport.getPixelsPerUnit(),
                                1.05F);
                        create(8, 0.0F, 1.0F, Math.max(120, duration)).start();
                    }
                }
            }
        }
    }

    @Override
    public void onCurveFlag(CurveGestureHandler root, PointF[] handles, int flags, boolean up) {
        if (this.viewport.updateHandleValues(handles, isMirrored() ?
                        -getPaintRegion().left : 0.0F,
                this.settings
                        .contains(131072),
                0.0F)) {
            if (up) {
                if (this.gestureState == 0) {
                    this.gestureState = 1;
                    root.reset();
                }
                prepareCache(true, false);
            }
            invalidate();
        }
    }

    @Override
    public void onCurvePair(CurveGestureHandler root, PointF[] points, int captured,
            int other) {
        if (this.viewport.updateHandleValues(points, isMirrored() ?
                        -getPaintRegion().left : 0.0F,
                this.settings.contains(131072),
                0.0F)) {
            invalidate();
        }
    }

    @Override
    public void onCurveUpdate(CurveGestureHandler root, PointF[] points, int flags) {
        if (this.viewport.updateHandleValues(points, isMirrored() ?
                        -getPaintRegion().left : 0.0F,
                this.settings
                        .contains(131072),
                0.0F)) {
            if (this.gestureState == 0) {
                if (flags == 1) {
                    this.gestureState = 2;
                } else if (flags == 2) {
                    this.gestureState = 3;
                }
            }
            invalidate();
        }
    }

    /**
     * scale is passed as the duration and pixel as the start delay. Touch stays disabled until
     * finishGesture re-enables it.
     */
    public void animateScrollTo(int scale, int pixel) {
        setTouchAble(false);
        setInterpolator(null);
        create(1, 0.0F, 1.0F, scale).setStartDelay(pixel);
    }

    /**
     * Starts a flag-2 animation over the pixel distance, run from 0 up for positive values and
     * back down to 0 for negative ones, so applySelectionDrag gets deltas of the right sign. The
     * duration is max(150, |pixel|^0.9375): 1000 px gives about 649 ms.
     */
    public void getPointAt(float pixel) {
        if (pixel == 0.0F) {
            return;
        }
        boolean drag = pixel > 0.0F;
        pixel = Math.abs(pixel);
        int duration = Math.max(150, (int) Math.pow(pixel, 0.9375D));
        setInterpolator(this.cosInterpolator);

        this.dragMode = (this.viewport
                .isInvalid(this.viewport.getHandleValues()[1]) ? 2.0F : 4.0F);

        if (drag) {
            create(2, 0.0F, pixel, duration).start();
        } else {
            create(2, pixel, 0.0F, duration).start();
        }
    }

    /**
     * The target scale is clamped to [minRange, maxRange]. If it equals the current scale, the
     * animation starts from 0.6 of it, but not below minRange, so a zoom still plays. The duration
     * is |next - curr| / density × 100 ms, kept within 150..1500: 17 to 40 at density 2 gives 1150
     * ms.
     */
    public void zoomTo(float scale, float pixel) {
        float curr = this.viewport.getPixelsPerUnit();
        float next = Math.min(Math.max(this.settings.getMinRange(), scale), this.settings.getMaxRange());
        if (curr == next) {
            curr = Math.max(next * 0.6F, this.settings.getMinRange());
        }
        boolean root = ((CurveGestureHandler) getTouchHandler()).getPoints()[0] == null;

        this.dragMode = (root ? 2.0F : 4.0F);
        this.secondaryDrag = pixel;
        setInterpolator(this.anticipateInterpolator);
        int duration = (int) Math.min(1500.0F,
                Math.max(150.0F, Math.abs(next - curr) / this.density * 100.0F));
        create(4, curr, next, duration).start();
    }

    /** True when the axis runs right to left, so offsets are taken from the paint region's left. */
    public boolean isMirrored() {
        // Returns false while viewport is still null.
        return viewport != null && viewport.reversed;
    }

    @Override
    public void applyGestures(int flags, Animation2 animation) {
        if (animation.isBegin()) {
            applyGestureFlags(flags, animation);
        } else if (animation.isEnd()) {
            this.pendingFlags = BitFlags.combine(this.pendingFlags, flags);
        } else {
            applyGestureFlags(flags, animation);
            this.pendingFlags = BitFlags.subtract(this.pendingFlags, flags);
        }
    }

    private void applyGestureFlags(int flags, Animation2 animation) {
        // Results of the drag, scale, finish and pan steps are OR-ed. Any 2 bit refreshes the
        // cache, while a plain 1 only invalidates; pan (1) with scale (2) gives 3 and refreshes.
        int refresh = 0;
        if (BitFlags.containsAll(flags, 2)) {
            refresh |= applySelectionDrag(animation);
        }
        if (BitFlags.containsAll(flags, 4)) {
            refresh |= applyScale(animation);
        }
        if (BitFlags.containsAll(flags, 1)) {
            refresh |= finishGesture(animation);
        }
        if (BitFlags.containsAll(flags, 8)) {
            refresh |= applyPan(animation);
        }
        if (refresh != 0) {
            if (refresh > 1) {
                refreshCache(true, true);
            } else {
                invalidate();
            }
        }
    }

    /**
     * Moves by the change in the animated value since the last step: handles when dragMode is 4,
     * otherwise the whole chart.
     */
    public int applySelectionDrag(Animation2 animation) {
        if (animation.isBegin()) {
            float dX = animation.getCurrent() - animation.getPrevious();
            if (dragMode == 4.0F) {
                CurveGestureHandler root = (CurveGestureHandler) getTouchHandler();
                if (this.viewport.shiftHandles(root.getPoints(), dX)) {
                    return 2;
                }
            } else if (this.viewport.scrollBy(dX)) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * The animated value is the new pixels per unit and secondaryDrag is the focus x. It always
     * asks for a cache refresh.
     */
    public int applyScale(Animation2 animation) {
        if (dragMode == 4.0F) {
            this.viewport.zoomAndUpdateHandles(((CurveGestureHandler) this.getTouchHandler()).getPoints(), isMirrored() ?
                            -getPaintRegion().left : 0.0F, animation.getCurrent(),
                    this.secondaryDrag);
        } else {
            this.viewport.zoomAt(animation.getCurrent(), this.secondaryDrag);
        }
        return 2;
    }

    /**
     * The final single step rounds the handle values in the array from getHandleValues and puts
     * the touch points on them. Other steps add each offset times the value change, so a 0-to-1
     * animation adds the whole offset.
     */
    public int applyPan(Animation2 animation) {
        if (animation.isSingle()) {
            PointF[] points = ((CurveGestureHandler) getTouchHandler()).getPoints();
            float[] handles = this.viewport.getHandleValues();
            if (!this.viewport.isInvalid(handles[1])) {
                handles[1] = Math.round(handles[1]);
                if (points[0] != null) {
                    points[0].x = mapX(viewport.indexToX(handles[1]), true);
                }
            }
            if (!this.viewport.isInvalid(handles[2])) {
                handles[2] = Math.round(handles[2]);
                if (points[1] != null) {
                    points[1].x = mapX(viewport.indexToX(handles[2]), true);
                }
            }
        } else {
            float distance = animation.getCurrent() - animation.getPrevious();
            float[] handles = this.viewport.getHandleValues();
            if ((this.dragMode != 0.0F) && (!this.viewport.isInvalid(handles[1]))) {
                handles[1] += this.dragMode * distance;
            }
            if ((this.secondaryDrag != 0.0F) && (!this.viewport.isInvalid(handles[2]))) {
                handles[2] += this.secondaryDrag * distance;
            }
        }
        return 1;
    }

    /**
     * The final step clears the pending value and re-enables touch. After a first load it zooms
     * from 0.6 of the current scale, anchored on the right edge with flag 1048576 and on the left
     * otherwise. Other steps pass the animated value on as pending.
     */
    public int finishGesture(Animation2 animation) {
        if (animation.isSingle()) {
            this.viewport.setPendingValue(Float.NaN);
            setTouchAble(true);
            if (this.secondaryDrag == 4.0F) {
                float next = this.viewport.getPixelsPerUnit();

                zoomTo(next, this.settings.contains(1048576) ?
                        this.viewport.getBounds().right : this.viewport.getBounds().left);
            }
        } else {
            this.viewport.setPendingValue(animation.getCurrent());
        }
        return 2;
    }
}
