/*
 * Holds one point of a curve series: an anchor, optional control points for the cubic segment that
 * ends at this anchor, and a tangent pair. Instances come from a shared pool through obtain and go
 * back through recycle, so a point must not be used after it is recycled. computePoint
 * interpolates from this anchor toward the next point, and uses the next point's control points
 * when it has them.
 */
package com.garrira.android.common.widget.curve;

import android.graphics.PointF;
import android.support.v4.util.Pools;

public class BezierPoint {
    /**
     * Read only once, when POOL is built, so changing it afterwards does not resize the pool.
     */
    static int POOL_SIZE = 50;
    private static final Pools.SimplePool<BezierPoint> POOL = new Pools.SimplePool<BezierPoint>(POOL_SIZE);

    private float controlX1;
    private float controlY1;
    private float controlX2;
    private float controlY2;
    /**
     * CurveSeries sets these to the segment length and to the running series length at this point;
     * recycle clears them.
     */
    private float tangentX = 0;
    private float tangentY = 0;
    private boolean hasControl = false;
    private float anchorX;
    private float anchorY;

    private BezierPoint(float x, float y) {
        anchorX = x;
        anchorY = y;
    }

    public BezierPoint setControlPoints(float x1, float y1, float x2, float y2) {
        controlX1 = x1;
        controlY1 = y1;
        controlX2 = x2;
        controlY2 = y2;
        hasControl = true;
        return this;
    }

    public BezierPoint setTangent(float x, float y) {
        tangentX = x;
        tangentY = y;
        return this;
    }

    /**
     * t runs from 0 at this anchor to 1 at p1. A null p1 yields this anchor. A null point
     * allocates a new PointF; otherwise the given point is filled and returned.
     */
    public PointF computePoint(BezierPoint p1, float t, PointF point) {
        if (point == null) {
            point = new PointF(0, 0);
        }
        if (p1 == null) {
            point.set(anchorX, anchorY);
        } else {
            final float cid = 1000;
            t = t * 100;
            if (p1.hasControl) {
                //    c0 = 1 - t;
                //    F(x) = c0^3·P0 + 3·c0^2·t·P1 + 3·c0·t^2·P2 + t^3·P3
                // t is scaled by 100, so the weights are scaled down by 1000 twice
                final float c0 = 100 - t;
                final float p0 = t * c0;
                final float k1 = t * t * t / cid;
                final float k0 = c0 * c0 * c0 / cid;
                final float k2 = t * p0 / cid;
                final float k3 = c0 * p0 / cid;
                // With t scaled to 0..100, the weights k0, 3·k3, 3·k2 and k1 sum to (c0 + t)³/1000
                // = 1000, and the division by cid removes that factor. At t = 0.5: t = 50, c0 = 50
                // and every k is 125, which gives 0.125, 0.375, 0.375 and 0.125.
                point.x = k0 * anchorX + k3 * (3 * p1.getControlX1()) + k2 * (3 * p1.getControlX2()) + k1 * p1.getX();
                point.y = k0 * anchorY + k3 * (3 * p1.getControlY1()) + k2 * (3 * p1.getControlY2()) + k1 * p1.getY();
                point.x /= cid;
                point.y /= cid;
            } else {
                // Straight segment: t = 0.25 becomes 25, which places the point a quarter of the
                // way to p1.
                point.x = anchorX + t * (p1.getX() - anchorX) / 100;
                point.y = anchorY + t * (p1.getY() - anchorY) / 100;
            }
        }
        return point;
    }

    public float getX() {
        return anchorX;
    }

    public float getY() {
        return anchorY;
    }

    public float getControlX1() {
        return controlX1;
    }

    public float getControlY1() {
        return controlY1;
    }

    public float getControlX2() {
        return controlX2;
    }

    public float getControlY2() {
        return controlY2;
    }

    public boolean hasControlPoints() {
        return hasControl;
    }

    public void recycle() {
        // The control coordinates are left in place; only hasControl marks them unused. The
        // support pool rejects an instance it already holds, so call recycle once per obtain.
        tangentX = tangentY = 0;
        hasControl = false;
        BezierPoint.POOL.release(this);
    }

    public static BezierPoint obtain(float x, float y) {
        BezierPoint zp = BezierPoint.POOL.acquire();
        if (zp == null) {
            zp = new BezierPoint(x, y);
        } else {
            zp.anchorX = x;
            zp.anchorY = y;
        }
        return zp;
    }
}
