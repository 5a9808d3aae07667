/*
 * Each call builds a new Paint, so callers may alter theirs freely; both paints stroke outlines
 * only.
 */
package com.pingan.anydoor.module.crop.imagecrop.cropoverlay.utils;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

/** Paints of the crop frame: a white border and thin translucent guidelines. */
public final class PaintUtil {

    private PaintUtil() {
    }

    public static Paint newBorderPaint(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        // 2 dp becomes pixels by screen density: at density 3.0 the border is 6 px wide.
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics()));
        return paint;
    }

    public static Paint newGuidelinePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Alpha 0x88 is 136 of 255, about 53% opaque white.
        paint.setColor(0x88FFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        // A fixed 1 px, not scaled by density like the border.
        paint.setStrokeWidth(1);
        return paint;
    }
}
