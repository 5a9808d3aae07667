/*
 * Static helpers for custom drawing: color alpha, moving rectangles, chord angles, points on an
 * ellipse, a ring-segment path and text metrics. The RectF and PointF arguments are changed in
 * place and returned, except that pointOnEllipse creates a point when given null.
 */
package com.garrira.android.common.widget;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public class GeometryUtil {
    private static Rect tempRect = new Rect();

    // alpha value in 0x00-0xff
    public static int withAlpha(int color, int alpha) {
        if (alpha >= 0 && alpha <= 255) {
            // Replaces the top byte, so 0xFF336699 with alpha 0x80 becomes 0x80336699. An alpha
            // outside 0 to 255 returns the color unchanged.
            return ((color) & 0x00ffffff | (alpha << 24));
        } else {
            return color;
        }
    }

    /**
     * only use its width or height, do translate
     */
    public static RectF centerAt(RectF oval, float x, float y) {
        float dx = x - oval.centerX();
        float dy = y - oval.centerY();
        oval.offset(dx, dy);
        return oval;
    }

    public static RectF scaleFromCenter(RectF rect, float scale) {
        float originCenterX = rect.centerX();
        float originCenterY = rect.centerY();
        // Resizing from the origin moves the centre, which is why it is saved first. A 20 by 40
        // rect centred at (20, 30) and scaled by 2 ends as (0, -10, 40, 70).
        rect.set(0, 0, rect.width() * scale, rect.height() * scale);
        return centerAt(rect, originCenterX, originCenterY);
    }

    /**
     * Returns the central angle in degrees that a chord of length d spans in a circle of that
     * radius. With d equal to the radius this is 2*asin(0.5), that is 60 degrees. Non-positive
     * input gives 0, and a chord at least as long as the diameter gives 180.
     */
    public static double chordAngle(float d, float radius) {
        if (!(radius > 0 && d > 0)) {
            return 0;
        } else if (d / 2 >= radius) {
            return 180;
        }
        return 2 * Math.asin((d / 2) / radius) * 360 / (Math.PI * 2);
    }

    /**
     * point on the oval for an angle in degrees
     */
    public static PointF pointOnArc(float degree, RectF oval, PointF point) {
        return pointOnEllipse(degree * Math.PI / 180, oval, point);
    }

    /**
     * point on the oval for an angle in radians
     */
    public static PointF pointOnEllipse(double angle, RectF oval, PointF point) {
        if (point == null) {
            point = new PointF(oval.centerX(), oval.centerY());
        } else {
            point.set(oval.centerX(), oval.centerY());
        }
        // Angle 0 lands on the middle of the oval's right edge; because screen y grows downward,
        // larger angles move clockwise.
        point.offset((float) (oval.width() * Math.cos(angle) / 2), (float) (oval.height() * Math.sin(angle) / 2));
        return point;
    }

    /**
     * ringArc packs four angles in degrees: left and top are the outer arc's start and end, and
     * bottom and right are the inner arc's start and end. point serves as scratch space and must
     * be non-null, because the value pointOnArc returns is not used.
     */
    public static void buildRingPath(Path inRingPath, RectF outerOval, RectF innerOval, RectF ringArc, PointF point) {
        inRingPath.reset();
        // draw outer arc
        inRingPath.addArc(outerOval, ringArc.left, ringArc.top - ringArc.left);
        // line to the inner arc
        pointOnArc(ringArc.bottom, innerOval, point);
        inRingPath.lineTo(point.x, point.y);
        // inner arc
        inRingPath.addArc(innerOval, ringArc.bottom, ringArc.right - ringArc.bottom);
        // line back to outer oval to close the path
        pointOnArc(ringArc.left, outerOval, point);
        inRingPath.lineTo(point.x, point.y);
    }

    public static float getTextBaselineOffset(Paint textPaint) {
        // Gives the distance from the vertical centre of the text to its baseline. With ascent -20
        // and descent 5 it is 12.5 - 5 = 7.5, so drawing at centreY + 7.5 centres the glyphs.
        return (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent();
    }

    public static float getTextHeight(Paint textPaint) {
        return textPaint.descent() - textPaint.ascent();
    }

}
