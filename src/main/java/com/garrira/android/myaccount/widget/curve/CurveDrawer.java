/*
 * Base class for one chart series: it turns its items into a smoothed bezier curve or a row of
 * bars and draws labels at each point. Callers must call init with shared paints and a scratch
 * rect before draw and release afterwards. Release drops those references. init decides the point
 * radius and which labels fit. draw walks items ofs through len inclusive, feeds the bezier, and
 * hands the path to drawCurve for stroke and gradient fill. getPointAt reads the same bezier to
 * report values between items.
 */
package com.garrira.android.myaccount.widget.curve;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;

import com.garrira.android.common.widget.curve.BezierPath;
import com.garrira.android.common.widget.curve.CurveDataSet;
import com.garrira.android.common.widget.curve.CurveItem;
import com.garrira.android.common.widget.curve.CurvePoint;
import com.garrira.android.util.Logger;

import java.util.List;

public abstract class CurveDrawer<N extends CurveItem<T> & Cloneable, T> extends CurveDataSet<N, T, T> {

    protected Paint textPaint, linePaint;
    protected RectF bounds2;
    /**
     * Reused across draws. init resets it, and draw adds the points for each series pass.
     */
    protected BezierPath bezier = new BezierPath(60, 0);
    protected CurveSeries curveParam;
    protected float pointRadius;
    protected boolean showTopLabel, showBottomLabel;

    /**
     * A null style is rejected at once. The series keeps its own CurveSeries built from the style.
     */
    public CurveDrawer(List<T> items, CurveStyle p) {
        super(items);
        if (p == null) {
            throw new NullPointerException("CurveParam could not be null");
        }
        this.curveParam = new CurveSeries(p);
    }

    @Override
    protected T getItemValue(int index) {
        return getItem(index);
    }

    @Override
    protected boolean supportsItems() {
        return true;
    }

    protected CurveSeries getItemTemplate() {
        return curveParam;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <M extends CurveDataSet> CurvePoint<M, N> getPointAt(float index) {
        CurvePoint<M, N> point = super.getPointAt(index);
        if (point != null) {
            point.floatIndex = index;
            // An exact item index reports the item's value. Between items, the bezier sample is
            // used when the offset from the first index falls inside the path. Otherwise
            // straight-line interpolation is used, for example index 2.25 between values 10 and 18
            // gives 12.
            if (point.data.getIndex() == index) {
                point.floatValue = point.data.getValue();
            } else {
                float indexOffset = index - curveParam.getFirstIndex(false);
                if (indexOffset >= 0 && indexOffset < bezier.size()) {
                    PointF nativeValue = bezier.getPointAt(indexOffset, new PointF(Float.NaN, Float.NaN));
                    // A NaN sample leaves floatValue as the superclass set it.
                    if (!Float.isNaN(nativeValue.y)) {
                        point.floatValue = curveParam.toValue(nativeValue.y);
                    }
                } else {
                    int i1 = (int) index;
                    int i2 = i1 + 1;
                    if (i1 >= 0 && i2 < getSize()) {
                        float v1 = ((CurveItem) getItem2(i1)).getValue();
                        float v2 = ((CurveItem) getItem2(i2)).getValue();
                        point.floatValue = v1 + (v2 - v1) * (index - i1);
                    } else {
                        point.floatValue = point.data.getValue();
                    }
                }
            }
        }
        return point;
    }

    protected void init(Paint linePaint, Paint textPaint, RectF target, CurveStyle m) {
        this.linePaint = linePaint;
        this.textPaint = textPaint;
        this.bounds2 = target;
        bezier.reset();
        // Flag 2 sets the bezier reset value to zero. Otherwise the reset value is the style's
        // inner margin.
        bezier.setResetValue(m.hasFlag(2) ? 0 : m.getInnerMargin());
        final boolean bar = m.hasFlag(1);
        final boolean top_right = m.hasFlag(16);
        // The bottom label is possible only for bar styles. The top label needs only flag 16.
        final boolean top_left = bar && m.hasFlag(32);

        pointRadius = 0;
        showBottomLabel = showTopLabel = false;
        // Each label is enabled only if the first item's text, measured at the same size
        // drawLabels uses, fits within the series width.
        if (top_right || top_left) {
            CurveItem item = (CurveItem) getItem2(0);
            float width = curveParam.getWidth();
            if (top_right) {
                textPaint.setTextSize(m.getZoom());
                float tw = textPaint.measureText(item.getDisplayText(2));
                showTopLabel = tw <= width;
            }
            if (top_left) {
                textPaint.setTextSize(m.getLabelSize());
                float tw = textPaint.measureText(item.getSecondaryText(2));
                showBottomLabel = tw <= width;
            }
        }
        // Debug point markers are drawn only for curves with flag 8, sized from the scaled
        // baseline.
        if (m.hasFlag(8) && !bar) {
            pointRadius = curveParam.scaleValue(m.getBaseline());
        }
    }

    protected void drawCurve(Canvas canvas, CurveStyle style, float xs, float xe) {
        int gradients[] = style.getColors();
        int option = 0;
        // With a gradient, the outline is stroked only if flag 4 is unset. Without a gradient, it
        // is always stroked.
        if (gradients != null && !style.hasFlag(4)) {
            option = Paint.Style.STROKE.ordinal();
        }
        if (gradients == null || (option & Paint.Style.STROKE.ordinal()) != 0) {
            linePaint.setColor(style.getSelectedIndex());
            linePaint.setStyle(Paint.Style.STROKE);
            // The stroke must come before the fill. The lineTo calls below close the bezier down
            // to the bounds bottom and would add those edges to the outline.
            canvas.drawPath(bezier, linePaint);
        }
        if (gradients != null) {
            bounds2.set(curveParam.getBounds());
            bounds2.left = xs;
            bounds2.right = xe;
            // sort keeps left <= right when the curve runs right to left, so xs > xe.
            bounds2.sort();
            bezier.lineTo(xe, bounds2.bottom);
            bezier.lineTo(xs, bounds2.bottom);
            Shader g = new LinearGradient(0, bounds2.top, 0, bounds2.bottom, gradients, null, Shader.TileMode.CLAMP);
            linePaint.setShader(g);
            linePaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(bezier, linePaint);
            linePaint.setShader(null);
        }
    }

    @SuppressWarnings("unchecked")
    protected final void draw(Canvas canvas, CurveSeries p, int ofs, int len) {
        int index = ofs;
        CurveItem item = (CurveItem) getItem2(index);
        float x = p.indexToX(item.getIndex());
        float y = p.valueToY(item.getValue());
        CurveStyle st = p.getStyle();
        boolean bar = st.hasFlag(1);
        if (((++index) > len) && !bar) {
            drawLabels(canvas, st, x, y, (N) item, false);
            float r = Math.min(Math.max(p.scaleValue(st.getBaseline()), p.getWidth() / 10), p.getWidth() / 2);
            int color = bar ? item.getIndexValue(p.matchesIndex(item.getIndex()) ? 2 : 1) : st.getSelectedIndex();
            textPaint.setColor(color);
            canvas.drawCircle(x, y, r, textPaint);
        } else {
            float yr0 = p.getBaseline();
            // A valid baseline is treated as a fraction that limits how much of the series is
            // drawn. For example, 0.5 on a 400-pixel width clips the curve to the first 200 pixels
            // from the start side.
            boolean cut = !p.isInvalid(yr0);

            if (!bar) { // curve
                int save = cut ? canvas.save() : -1;
                if (save != -1) {
                    bounds2.set(p.getBounds());
                    if (p.getStartX() < p.getEndX()) {
                        bounds2.right = bounds2.left + bounds2.width() * yr0;
                    } else {
                        bounds2.left = bounds2.right - bounds2.width() * yr0;
                    }
                    // Extending the clip downward by the series width keeps bottom labels, which
                    // drawLabels puts just under the bounds, from being cut off.
                    bounds2.bottom = bounds2.bottom + curveParam.getWidth();
                    canvas.clipRect(bounds2);
                }
                drawLabels(canvas, st, x, y, (N) item, false);
                bezier.addPoint(x, y);
                float x2;
                while (true) {
                    item = (CurveItem) getItem2(index);
                    x2 = p.indexToX(item.getIndex());
                    float y2 = p.valueToY(item.getValue());
                    drawLabels(canvas, st, x2, y2, (N) item, false);
                    bezier.addPoint(x2, y2);
                    if ((++index) > len) {
                        break;
                    }
                }
                bezier.getPoints(null);
                drawCurve(canvas, st, x, x2);
                if (save != -1) {
                    canvas.restoreToCount(save);
                }
            } else {  // bar
                // Bars are one scale unit wide, centered on x, and reach down to the series'
                // bottom bound.
                float h = p.getScale() / 2;
                float ye = curveParam.getBounds().bottom;
                while (true) {
                    int color = item.getIndexValue(p.matchesIndex(item.getIndex()) ? 2 : 1);
                    bounds2.set(x - h, y, x + h, ye);
                    if (cut) {
                        // While the fraction is in effect, each bar's height is scaled by it from
                        // the bottom. The label follows the shortened top.
                        y = bounds2.bottom - (bounds2.height()) * yr0;
                        bounds2.top = y;
                    }
                    textPaint.setColor(color);
                    canvas.drawRect(bounds2, textPaint);
                    drawLabels(canvas, st, x, y, (N) item, true);
                    // index already points past the drawn item, because it was advanced on the
                    // first check. Fetching with index++ therefore visits each item once, up to
                    // len.
                    if (index > len) {
                        break;
                    }
                    item = (CurveItem) getItem2(index++);

                    x = p.indexToX(item.getIndex());
                    y = p.valueToY(item.getValue());
                }
            }
        }
    }

    protected void drawLabels(Canvas canvas, CurveStyle st, float x, float y, N item, boolean amount) {
        // Debug mode draws a dot and the item's index number 10 pixels above the point.
        if (pointRadius > 0) {
            int color = st.getSelectedIndex();
            textPaint.setColor(color);
            canvas.drawCircle(x, y, pointRadius, textPaint);
            canvas.drawText("" + item.getIndex(), x, y - 10, textPaint);
        }
        if (showTopLabel) {
            String str = item.getDisplayText(2);
            textPaint.setTextSize(st.getZoom());
            textPaint.setColor(st.getAccentColor());
            // Ascent is negative, so the value text is lifted half an ascent above the point.
            canvas.drawText(str, x, y + textPaint.ascent() / 2, textPaint);
        }
        if (showBottomLabel) {
            String title = item.getSecondaryText(2);
            textPaint.setTextSize(st.getLabelSize());
            textPaint.setColor(st.getBaseColor());
            // Secondary text sits one full text height, descent minus ascent, below the series'
            // bottom bound, under each point.
            canvas.drawText(title, x, curveParam.getBounds().bottom + textPaint.descent() - textPaint.ascent(), textPaint);
        }
    }


    /**
     * Clears the paints and rect handed in by init, so init must run again before the next draw.
     * Any bezier debug log is written out under the curve_bezier tag.
     */
    protected void release() {
        textPaint = null;
        linePaint = null;
        bounds2 = null;

        StringBuilder logBuilder = bezier.getDebugLog();
        if (logBuilder != null) Logger.log("curve_bezier", logBuilder.toString());
    }

}
