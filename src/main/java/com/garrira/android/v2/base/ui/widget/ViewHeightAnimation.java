/*
 * Animates a view's layout height from its height at construction to a target by writing the
 * interpolated value into its layout params and requesting layout on each frame. Because the start
 * height is captured in the constructor, the animation should be built just before it starts.
 * willChangeBounds returns true because the view's bounds change.
 */
package com.garrira.android.v2.base.ui.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * View动画
 */
public class ViewHeightAnimation extends Animation {

    private View view;
    private int targetHeight;
    private int startHeight;

    public ViewHeightAnimation(View view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
        this.startHeight = view.getHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // For example start 40, target 120 and interpolatedTime 0.5 give 40 + 40 = 80; the view
        // must already have layout params.
        int newHeight = startHeight + (int) ((targetHeight - startHeight) * interpolatedTime);
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parallW, int parallH) {
        super.initialize(width, height, parallW, parallH);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
