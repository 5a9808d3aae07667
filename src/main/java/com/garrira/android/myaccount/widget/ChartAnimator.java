/*
 * Holds the two phases a chart scales its drawing by; animateY starts a new ValueAnimator, and
 * each value it produces is stored in phaseY before the chart's listener is told.
 */
package com.garrira.android.myaccount.widget;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

/**
 * Drives a chart's grow-in: phase Y runs from 0 to 1 over the given time and each step calls the
 * listener, which redraws; phase X stays 1.
 */
public class ChartAnimator {
    private final ValueAnimator.AnimatorUpdateListener listener;
    private float phaseX = 1f;
    /**
     * Both phases start at 1, so a chart drawn before any animation shows in full.
     */
    private float phaseY = 1f;

    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        this.listener = listener;
    }

    public void animateY(int duration, TimeInterpolator interpolator) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        if (interpolator != null) {
            // A null interpolator leaves the animator's default in place.
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Storing the value first lets the listener's redraw read the new phase.
                phaseY = (Float) animation.getAnimatedValue();
                if (listener != null) {
                    listener.onAnimationUpdate(animation);
                }
            }
        });
        animator.start();
    }

    public float getPhaseX() {
        return phaseX;
    }

    public float getPhaseY() {
        return phaseY;
    }
}
