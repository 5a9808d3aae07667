/*
 * Static helpers that erase areas of a canvas with a CLEAR transfer-mode paint and draw a red text
 * label near its bottom-left corner. All of them share the static rect and paints.
 */
package com.garrira.android.lumiworld.Danmu;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class DanmuRenderer {

    public static Paint textPaint;
    public static Paint clearPaint = new Paint();

    static {
        // CLEAR mode makes drawRect erase pixels to transparent instead of painting a colour.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public static Rect rect = new Rect();

    public static void drawLabel(Canvas canvas, String label) {
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setColor(Color.RED);
            textPaint.setTextSize(50);
        }

        // For a canvas 1000 high, the text baseline is at 950 and the band from 900 to 1000 is
        // erased, from x 10 to the text width plus 20.
        int offsetY = canvas.getHeight() - 50;
        clearRect(canvas, 10, offsetY - 50, (int) (textPaint.measureText(label) + 20), canvas.getHeight());
        canvas.drawText(label, 10, offsetY, textPaint);
    }

    public static void clearCanvas(Canvas canvas) {
        rect.set(0, 0, canvas.getWidth(), canvas.getHeight());
        drawClearRect(canvas, rect);
    }

    public static void clearRect(Canvas canvas, int left, int top, int right, int bottom) {
        rect.set(left, top, right, bottom);
        drawClearRect(canvas, rect);
    }

    private static void drawClearRect(Canvas canvas, Rect rect) {
        // Rects with zero or negative width or height are skipped.
        if (rect.width() > 0 && rect.height() > 0) {
            canvas.drawRect(rect, clearPaint);
        }
    }
}
