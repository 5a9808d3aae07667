/*
 * Builds a poly-curve on top of ArcPath and records each segment end as a pooled BezierPoint. When
 * tension is NaN, addPoint stores straight segments with their lengths. Otherwise it stores a
 * point whose control points are read from the inherited bounds, once per pending end.
 * computePoints closes an unfinished path, and appendToPath then replays the points into an
 * android Path. resetTo returns every point to the pool.
 */
package com.garrira.android.common.widget.curve;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CurveSeries extends ArcPath {
    List<BezierPoint> points = null;
    float length = 0;
    float resetValue = 0;

    public CurveSeries(int initialSize, float constrol) {
        super(constrol);
        int capacity;
        // A positive initialSize gives a capacity of 64; 0 gives 2.
        if (initialSize > 0) {
            capacity = 64;
        } else {
            capacity = initialSize / 2 + 1;
            capacity *= 2;
        }
        points = new ArrayList<BezierPoint>(capacity);
    }

    public BezierPoint getPoint(int index) {
        return (index >= 0 && index < this.points.size()) ? this.points.get(index) : null;
    }

    public PointF getPointAt(float t, PointF point) {
        // The integer part of t picks a point and the fraction moves toward the next one, so 2.25
        // interpolates a quarter of the way from point 2 to point 3. A whole t leaves next at -1,
        // so getPoint returns null and the point's anchor is returned. An index out of range
        // returns point unchanged.
        int index = (int) t;
        int next = -1;
        if (t > index) {
            next = index + 1;
            t = t - index;
        }
        BezierPoint p = this.getPoint(index);
        return p != null ? p.computePoint(this.getPoint(next), t, point) : point;
    }

    /**
     * 取到当前序列点数
     */
    public int size() {
        return this.points.size();
    }

    @Override
    public void reset() {
        this.resetTo(resetValue);
    }

    /** The distance that reset() goes back to. */
    public void setResetValue(float distance) {
        resetValue = distance;
    }

    public void resetTo(float distance) {
        super.reset();
        resetValue = distance;
        length = 0;
        // Each point is recycled and removed in the same step, so the list never keeps an instance
        // that the pool may hand out again.
        Iterator<BezierPoint> it = points.iterator();
        while (it.hasNext()) {
            it.next().recycle();
            it.remove();
        }
    }

    /**
     * 添加端点，连续调用端点
     *
     * @param endX
     * @param endY
     */
    public void addPoint(float endX, float endY) {
        if (this.points.isEmpty()) {
            // The first point has no control points, so appendToPath emits it as moveTo.
            pushPoint(endX, endY);
            this.points.add(BezierPoint.obtain(endX, endY));
        } else if (Float.isNaN(tension)) {
            BezierPoint pre = this.points.get(this.points.size() - 1);
            // Straight segment: going from (0,0) to (3,4) stores the tangent (5, length + 5).
            float dx = pre.getX() - endX;
            float dy = pre.getY() - endY;
            float value = (float) Math.sqrt(dy * dy + dx * dx);
            pushPoint(endX, endY);
            this.length += value;
            this.points.add(BezierPoint.obtain(endX, endY).setTangent(value, this.length));
        } else {
            // Read before pushPoint. A point is stored only when pendingPoint.x was NaN before
            // this push.
            final boolean noPendingEnd = Float.isNaN(pendingPoint.x);
            this.pushPoint(endX, endY);
            if (noPendingEnd) {
                PointF pre = this.getStartPoint();
                RectF control = super.getBounds();
                float value = this.getLength();
                this.length += value;
                this.points.add(BezierPoint.obtain(pre.x, pre.y).setControlPoints(control.left, control.top, control.right, control.bottom).setTangent(value, this.length));
            }
        }
    }

    public List<BezierPoint> getPoints(Path path) {
        return computePoints(path, null);
    }

    public List<BezierPoint> computePoints(Path path, PointF pendingEnd) {
        if (!this.isFinished()) {
            if (pendingEnd == null) {
                complete(false);
            } else {
                completeAt(pendingEnd.x, pendingEnd.y, false);
            }
            // Builds the point the same way addPoint does, after completing, so the last segment
            // is stored.
            if (Float.isNaN(pendingPoint.x)) {
                PointF pre = this.getStartPoint();
                RectF control = super.getBounds();
                float value = this.getLength();
                this.length += value;
                this.points.add(BezierPoint.obtain(pre.x, pre.y).setControlPoints(control.left, control.top, control.right, control.bottom).setTangent(value, this.length));
            }
        }
        if (path != null)
            appendToPath(path);
        // Returns the live list, whose points resetTo recycles.
        return this.points;
    }

    public void appendToPath(Path path) {
        final int size = points.size();
        for (int i = 0; i < size; i++) {
            BezierPoint tmp = points.get(i);
            // A point with control points becomes cubicTo from the path's current position. A
            // plain first point starts with moveTo, and later plain points draw lines.
            if (tmp.hasControlPoints()) {
                path.cubicTo(tmp.getControlX1(),
                        tmp.getControlY1(),
                        tmp.getControlX2(),
                        tmp.getControlY2(),
                        tmp.getX(),
                        tmp.getY());
            } else if (i == 0) {
                path.moveTo(tmp.getX(), tmp.getY());
            } else {
                path.lineTo(tmp.getX(), tmp.getY());
            }
        }
    }
}
