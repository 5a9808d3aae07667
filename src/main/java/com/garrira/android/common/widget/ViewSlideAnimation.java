/*
 * Slides a view in or out at one edge by moving a negative margin from minus its size to zero, or
 * the other way, and hides a view that slid out with GONE at the end. The constructor sets the
 * starting margins and makes the view visible. applyTransformation moves the margins on each frame
 * through applyMargins, and slide builds and starts the animation. The view's layout params must
 * be MarginLayoutParams, because they are cast and edited in place.
 */
package com.garrira.android.common.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.garrira.android.common.view.ViewUtils;

// edge bits: 1 left, 2 top, 4 right, 8 bottom
public class ViewSlideAnimation extends Animation {
    private View target;
    private int targetHeight;
    private int targetWidth;
    private ViewGroup.MarginLayoutParams margins;
    private int edges;
    private int direction;

    public ViewSlideAnimation(View target, final int show, int edges) {
        this.edges = edges;
        // Without any edge bit, the slide uses the bottom edge.
        if ((this.edges & 0xf) == 0) {
            this.edges = 8;
        }
        this.target = target;
        this.targetHeight = this.target.getMeasuredHeight();
        this.targetWidth = this.target.getMeasuredWidth();
        this.margins = ((ViewGroup.MarginLayoutParams) target.getLayoutParams());
        this.direction = show;

        // A view that has not been measured is measured here so the slide has a distance to cover.
        if (targetHeight <= 0 || targetWidth <= 0) {
            int[] size = {0, 0};
            ViewUtils.measureView(this.target, 0, 0, size);
            targetWidth = size[0];
            targetHeight = size[1];
        }
        // A showing slide starts fully offset so the view does not appear at its final place
        // before the first frame; any direction other than VISIBLE counts as hiding.
        if (this.direction == View.VISIBLE) {
            applyMargins(-targetHeight, -targetWidth);
        } else {
            applyMargins(0, 0);
        }
        target.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            int verticalOffset = 0, horizontalOffset = 0;
            if (direction == View.VISIBLE) {
                // 0xa selects the top or bottom bit, and 5 the left or right bit. Showing a 200 px
                // tall view at 0.25 gives -200 + 50 = -150; hiding it at 0.25 gives -50.
                if ((edges & 0xa) != 0) {
                    verticalOffset = -targetHeight + (int) (targetHeight * interpolatedTime);
                }
                if ((edges & 5) != 0) {
                    horizontalOffset = -targetWidth + (int) (targetWidth * interpolatedTime);
                }
            } else {
                if ((edges & 0xa) != 0) {
                    verticalOffset = -(int) (targetHeight * interpolatedTime);
                }
                if ((edges & 5) != 0) {
                    horizontalOffset = -(int) (targetWidth * interpolatedTime);
                }
            }
            applyMargins(verticalOffset, horizontalOffset);
            target.requestLayout();
        } else {
            // The last frame sets the exact end margin, which the truncated per-frame values might
            // not reach.
            if (direction == View.VISIBLE) {
                applyMargins(0, 0);
                target.requestLayout();
            } else {
                applyMargins(-targetHeight, -targetWidth);
                target.setVisibility(View.GONE);
                target.requestLayout();
            }
        }
    }

    private void applyMargins(int vertical, int horizontal) {
        // When both bits of an axis are set, bottom wins over top and left over right, so only one
        // margin per axis moves.
        if ((edges & 8) != 0) {
            margins.bottomMargin = vertical;
        } else if ((edges & 2) != 0) {
            margins.topMargin = vertical;
        }

        if ((edges & 1) != 0) {
            margins.leftMargin = horizontal;
        } else if ((edges & 4) != 0) {
            margins.rightMargin = horizontal;
        }
    }

    public static void slide(View target, int direction, int duration, int edge, AnimationListener listener) {
        // A negative duration becomes 500 ms; zero is kept as it is.
        if (duration < 0) {
            duration = 500;
        }
        Animation slideAnimation = new ViewSlideAnimation(target, direction, edge);
        slideAnimation.setDuration(duration);
        if (listener != null) {
            slideAnimation.setAnimationListener(listener);
        }
        target.startAnimation(slideAnimation);
    }
}
