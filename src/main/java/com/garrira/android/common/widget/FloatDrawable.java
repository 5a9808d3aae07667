/*
 * Draws one rounded rectangle whose alpha follows a level from 0 to 1, mapped between the minimum
 * and maximum alpha. setPressed starts the level moving. Each run moves it by elapsed time over
 * the duration and reschedules itself every 16 ms through the drawable's callback. This stops once
 * the level reaches 1 while pressed or 0 while released.
 */
package com.garrira.android.common.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Press overlay: a rounded rectangle of one colour whose alpha fades from the minimum to the
 * maximum while pressed, and back when released, over the duration.
 */
public class FloatDrawable extends Drawable implements Runnable {

    private static final int FRAME_MS = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int color;
    private final int minAlpha;
    private final int maxAlpha;
    private int duration = 120;
    private int radius;

    private boolean pressed;
    /**
     * Fade progress, clamped to 0..1: 0 draws at minAlpha, 1 at maxAlpha.
     */
    private float level;
    /**
     * Uptime of the previous step; the time since it sets the size of the next step.
     */
    private long lastFrame;

    public FloatDrawable(int color, int minAlpha, int maxAlpha) {
        this.color = color;
        this.minAlpha = minAlpha;
        this.maxAlpha = maxAlpha;
        paint.setColor(color);
    }

    public FloatDrawable setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public FloatDrawable setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public void setPressed(boolean pressed) {
        if (this.pressed != pressed) {
            this.pressed = pressed;
            // Resetting the frame time makes the immediate run a near-zero step, so a reversed
            // fade continues from the current level instead of jumping.
            lastFrame = SystemClock.uptimeMillis();
            // Drops any pending frame so only one chain of steps is scheduled.
            unscheduleSelf(this);
            run();
        }
    }

    @Override
    public void run() {
        long now = SystemClock.uptimeMillis();
        // Example: duration 120 and 16 ms since the last frame give a step of about 0.133; a
        // duration of 0 or less finishes the fade in one step.
        float step = duration <= 0 ? 1f : (now - lastFrame) / (float) duration;
        lastFrame = now;
        level = Math.max(0f, Math.min(1f, level + (pressed ? step : -step)));
        invalidateSelf();
        if (pressed ? level < 1f : level > 0f) {
            scheduleSelf(this, now + FRAME_MS);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Example: min 0, max 60, level 0.5 gives 30; at level 0 with min 0 nothing is drawn.
        int alpha = (int) (minAlpha + (maxAlpha - minAlpha) * level);
        if (alpha <= 0) {
            return;
        }
        paint.setColor(color);
        // Scales by the colour's own alpha: colour alpha 128 with computed alpha 255 gives 128.
        paint.setAlpha(alpha * android.graphics.Color.alpha(color) / 255);
        rect.set(getBounds());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
