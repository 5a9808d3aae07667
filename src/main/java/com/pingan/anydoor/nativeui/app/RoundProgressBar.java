/*
 * Keeps one int, progress, in which -1 means no download. setProgress clamps it into 0..100,
 * hiding through setVisibility(int, boolean) resets it to -1, and onDraw reads it to choose the
 * arc length and whether the middle shows a percentage or sizeText. The animated setVisibility
 * keeps the view visible while a fade runs and applies the asked visibility only when the fade
 * ends, with animating true in between.
 */
package com.pingan.anydoor.nativeui.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * The download button of an app tile: a ring that fills with the download's progress, with the
 * app's size (before a download) or the percentage in its middle.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;
    private static final int FADE_MS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Starts at -1, for which isDownloading is false and no arc is drawn.
     */
    private int progress = -1;
    private String sizeText = "";
    private boolean animating;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public void setSizeText(String text) {
        sizeText = text;
        invalidate();
    }

    /** 0 to 100 while downloading. */
    public void setProgress(int progress) {
        // Out-of-range input is clamped, so -5 becomes 0 and 150 becomes 100.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public boolean isDownloading() {
        // 100 counts as finished, so a full ring shows sizeText again instead of "100%".
        return progress >= 0 && progress < MAX;
    }

    public boolean isAnimate() {
        return animating;
    }

    /** Shows or hides the button, fading when animate is set. Hiding ends the download display. */
    public void setVisibility(final int visibility, boolean animate) {
        if (visibility != VISIBLE) {
            // Reset before any fade starts, so the ring is empty the next time it shows.
            progress = -1;
        }
        if (!animate) {
            setVisibility(visibility);
            return;
        }
        Animation fade = visibility == VISIBLE ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        fade.setDuration(FADE_MS);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                // This calls the one-argument View.setVisibility, not this method, so no new fade
                // begins.
                setVisibility(visibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Forced visible so that a fade-out can be seen before onAnimationEnd applies the asked
        // visibility.
        super.setVisibility(VISIBLE);
        startAnimation(fade);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 96 px square view gets stroke 6 and radius 96/2 - 6 = 42, so the stroke,
        // centred on the radius, stays inside the bounds.
        float stroke = Math.max(2f, getWidth() / 16f);
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x66FFFFFF);
        canvas.drawCircle(cx, cy, radius, paint);
        if (progress > 0) {
            paint.setColor(Color.WHITE);
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // Starts at -90 degrees (the top) and sweeps clockwise; progress 25 gives a 90 degree
            // quarter.
            canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
        }
        String text = isDownloading() ? progress + "%" : sizeText;
        if (text != null && text.length() > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setTextSize(radius / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            // The baseline is shifted by half of ascent plus descent so that the middle of the
            // text sits on cy.
            canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
