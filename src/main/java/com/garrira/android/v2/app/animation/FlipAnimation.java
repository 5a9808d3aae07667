/*
 * Builds 180° flips on top of Camera3dAnimation. Each frame turns time, direction and reverse into
 * a signed progress factor, which becomes a rotation plus a matching translation. Alpha switches
 * at the halfway point, then applyCameraTransform applies the fields. FlipAnimation has only a
 * private constructor, so its nested classes are the only subclasses and create is how callers get
 * one.
 */
package com.garrira.android.v2.app.animation;

import android.view.View;
import android.view.animation.Transformation;

public class FlipAnimation extends Camera3dAnimation {

    protected final int direction;
    protected final boolean reverse;

    public static FlipAnimation create(int direction, boolean reverse, long duration, View view) {
        // 1、2 绕X轴翻转，其他方向绕Y轴翻转并渐变view
        switch (direction) {
            case 1:
            case 2:
                return new CameraFlipAnimation(direction, reverse, duration, view);
            default:
                return new ViewFadeAnimation(direction, reverse, duration, view);
        }
    }

    private FlipAnimation(int direction, boolean reverse, long duration) {
        this.direction = direction;
        this.reverse = reverse;
        this.setDuration(duration);
    }

    private static class ViewFadeAnimation extends FlipAnimation {

        private View view;

        public ViewFadeAnimation(int direction, boolean reverse, long duration, View view) {
            super(direction, reverse, duration);
            this.view = view;
        }

        @Override
        public void initialize(int w, int h, int parentW, int parentH) {
            super.initialize(w, h, parentW, parentH);
            // Direction 3 forward and direction 4 reverse hinge on x = w; direction 3 reverse and
            // direction 4 forward hinge on x = 0.
            this.pivotX = this.reverse == (this.direction == 3) ? 0f : w;
            this.pivotY = h * 0.5f;
            // Camera distance follows the width, e.g. w = 400 gives cameraZ -6.
            this.cameraZ = -w * 0.015f;
        }

        @Override
        protected void applyTransformation(float time, Transformation t) {
            // Progress runs 0→1 forward and -1→0 in reverse, and direction 4 negates it. Direction
            // 3 forward at time 1 gives rotateY -180 about x = w, which mirrors the view into [w,
            // 2w]; translateX -w brings it back into its bounds.
            float factor = this.reverse ? time - 1f : time;
            factor = (this.direction == 4) ? -factor : factor;

            this.rotateY = -factor * 180f;
            this.translateX = -factor * this.width;

            super.applyTransformation(time, t);

            // Assigned after super.applyTransformation so this hard switch wins: forward shows the
            // view up to time 0.5, reverse only after it.
            this.alpha = this.reverse ? time <= 0.5f ? 0f : 1f
                    : time <= 0.5f ? 1f : 0;
            this.applyCameraTransform(t);

            // The given view fades opposite to the flip, in with time going forward and out in
            // reverse; a null view is skipped.
            if (this.view != null) {
                if (this.reverse) {
                    this.view.setAlpha(1f - time);
                } else {
                    this.view.setAlpha(time);
                }
            }
        }
    }

    private static class CameraFlipAnimation extends FlipAnimation {

        public CameraFlipAnimation(int direction, boolean reverse, long duration, View view) {
            super(direction, reverse, duration);

        }

        @Override
        public void initialize(int w, int h, int parentW, int parentH) {
            super.initialize(w, h, parentW, parentH);

            this.pivotX = w * 0.5f;
            // Direction 1 forward and direction 2 reverse hinge on the bottom edge (h); the other
            // two cases hinge on the top edge.
            this.pivotY = this.reverse == (this.direction == 1) ? 0f : h;
            this.cameraZ = -h * 0.015f;
        }

        @Override
        protected void applyTransformation(float time, Transformation t) {
            float factor = this.reverse ? time - 1f : time;
            factor = (this.direction == 2) ? -factor : factor;

            this.rotateX = factor * 180f;
            // At full progress -height moves the view, mirrored about its hinge edge, back into
            // its own bounds.
            this.translateY = -factor * this.height;

            super.applyTransformation(time, t);

            this.alpha = this.reverse ? time <= 0.5f ? 0f : 1f
                    : time <= 0.5f ? 1f : 0f;
            this.applyCameraTransform(t);

        }
    }

}
