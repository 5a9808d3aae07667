/*
 * Draws five sine curves across the view, each scaled by a parabola so that it tapers to zero at
 * both edges, and by an amplitude set from outside. The first curve uses a 2 px line; the other
 * four use thin lines that fade out, and their swing shrinks until the last one flips sign. Each
 * frame shifts the phase, and while animating is true onDraw requests another frame, so the waves
 * keep moving until animating is cleared.
 */
package com.pingan.anydoor.nativeui.voice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 正弦波视图
 */
public final class VoiceWaveView extends View {
    /**
     * Set only by the public constructor, after the chained constructors have run.
     */
    private float density;
    private float amplitude = 0f;
    /**
     * Starts at INITIAL_PHASE and drops by 0.1875 each frame, which slides the curves sideways.
     */
    private float phase = -0.1875f;
    private Paint linePaint;
    private Paint secondaryPaint;
    private Path path;
    private static final float INITIAL_PHASE = -0.1875f;
    private static final float INITIAL_AMPLITUDE = 0f;
    /**
     * Read once per frame; the manager sets it inside runnables posted to this view.
     */
    public boolean animating = false;

    public VoiceWaveView(Context context) {
        this(context, null);
        density = context.getResources().getDisplayMetrics().density;
    }

    private VoiceWaveView(Context context, AttributeSet attrs) {
        this(context, null, 0);
    }

    private VoiceWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        initialize();
    }

    private void initialize() {
        linePaint = new Paint();
        linePaint.setStrokeWidth(2);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        secondaryPaint = new Paint();
        secondaryPaint.setStrokeWidth(0.5f);
        secondaryPaint.setAntiAlias(true);
        secondaryPaint.setStyle(Paint.Style.STROKE);
        secondaryPaint.setColor(Color.WHITE);
        path = new Path();
    }

    /**
     * Negative values are clamped to zero; the value takes effect on the next frame.
     */
    public final void setAmplitude(float amplitude) {
        this.amplitude = Math.max(amplitude, INITIAL_AMPLITUDE);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (canvas != null) {
            final int width = this.getWidth();
            final int height = this.getHeight();
            final float halfWidth = width / 2f;
            final float halfHeight = height / 2f;
            final int lines = 5;
            for (int i = 0; i < lines; i++) {
                // For i from 0 to 4, progress is 1, 0.8, 0.6, 0.4 and 0.2. The amplitude factor is
                // 1, 0.7, 0.4, 0.1 and -0.2, so the last curve is inverted. Alpha is 1, about
                // 0.87, 0.73, 0.6 and 0.47.
                final float progress = 1.0f - (float) i / lines;
                final float normedAmplitude = (1.5f * progress - 0.5f) * amplitude;
                final float alpha = (float) Math.min(1.0, progress / 3.0f * 2.0f + 1.0f / 3.0f);
                if (i != 0) {
                    secondaryPaint.setAlpha((int) (255 * alpha));
                }
                float ratio, parabola;
                path.reset();
                // x steps by 2 px up to width + 1. ratio runs from -1 to 1, so parabola is 0 at
                // both edges and 1 at the centre.
                for (int x = 0; x < width + 2; x += 2) {
                    ratio = 1f / halfWidth * (x - halfWidth);
                    parabola = 1f - (float) Math.pow(ratio, 2);
                    // The baseline is the view height minus 68 dp. The sine argument grows by
                    // 33.75/π, about 10.7 radians, across the width, which is roughly 1.7 cycles.
                    float y = normedAmplitude * parabola * density * (float) Math.sin(
                            x * 180 * 0.1875f / (width * Math.PI) + phase) + halfHeight * 2 - (int) (68 * density);
                    if (x == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                if (i == 0) {
                    canvas.drawPath(path, linePaint);
                } else {
                    canvas.drawPath(path, secondaryPaint);
                }
            }
            // Adding the negative constant lowers the phase each frame; invalidate then schedules
            // the next draw only while animating is set.
            phase += INITIAL_PHASE;
            if (animating) {
                invalidate();
            }
        }
    }
}
