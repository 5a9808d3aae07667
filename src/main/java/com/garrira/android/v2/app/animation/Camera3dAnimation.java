/*
 * Turns a set of protected fields into a 3D view transform. Subclasses set rotation, translation,
 * scale, pivot, camera location and alpha inside applyTransformation, then call
 * applyCameraTransform, which writes them into the Transformation's matrix and alpha. initialize
 * stores the view size that the scaling step divides by, so it must run before the first frame.
 */
package com.garrira.android.v2.app.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Camera3dAnimation extends Animation {
    private final Camera camera = new Camera();
    protected int width = 0;
    protected int height = 0;
    protected float alpha = 1.0f;
    protected float pivotX = 0.0f;
    protected float pivotY = 0.0f;
    protected float scaleX = 1.0f;
    protected float scaleY = 1.0f;
    protected float rotateX = 0.0f;
    protected float rotateY = 0.0f;
    protected float rotateZ = 0.0f;
    protected float translateX = 0.0f;
    protected float translateY = 0.0f;
    protected float translateZ = 0.0f;
    protected float cameraX = 0.0f;
    protected float cameraY = 0.0f;
    protected float cameraZ = -8.0f;
    private float startAlpha = -1f;
    private float endAlpha = -1f;

    public Camera3dAnimation() {
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        this.width = width;
        this.height = height;
    }

    @Override
    protected void applyTransformation(float t, Transformation trans) {
        super.applyTransformation(t, trans);
        // Linear interpolation runs only when both bounds are non-negative, so the -1 defaults
        // leave alpha to subclasses; bounds 0 and 1 give 0.25 at t = 0.25.
        if (startAlpha >= 0 && endAlpha >= 0)
            this.alpha = startAlpha + (endAlpha - startAlpha) * t;
    }

    protected void applyCameraTransform(Transformation trans) {
        Matrix matrix = trans.getMatrix();

        float width = this.width;
        float height = this.height;
        float pivotX = this.pivotX;
        float pivotY = this.pivotY;
        float rotateX = this.rotateX;
        float rotateY = this.rotateY;
        float rotateZ = this.rotateZ;
        // With no rotation the camera is skipped entirely, so translateZ and the camera location
        // take effect only together with a rotation.
        if (rotateX != 0f || rotateY != 0f || rotateZ != 0f) {
            Camera camera = this.camera;
            // save/restore keeps this frame's rotations from building up in the one shared Camera
            // across frames.
            camera.save();
            // Camera.setLocation exists only from API 12, so older devices keep the default camera
            // location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                camera.setLocation(this.cameraX, this.cameraY, this.cameraZ);
            if (this.translateZ != 0)
                camera.translate(0f, 0f, this.translateZ);
            camera.rotateX(rotateX);
            camera.rotateY(rotateY);
            camera.rotateZ(-rotateZ);
            camera.getMatrix(matrix);
            camera.restore();
            // Shifting by -pivot before and +pivot after makes the rotation turn about the pivot
            // instead of the top-left corner.
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }

        float scaleX = this.scaleX;
        float scaleY = this.scaleY;
        if (scaleX != 1.0f || scaleY != 1.0f) {
            matrix.postScale(scaleX, scaleY);
            // postScale scales about the origin, and this shift puts the pivot back in place. With
            // width 100, pivotX 50 and scaleX 2, x=50 maps to 100, then (200-100) * -(50/100) =
            // -50 returns it to 50. Width and height must be non-zero here.
            matrix.postTranslate((scaleX * width - width) * -(pivotX / width), (scaleY * height - height) * -(pivotY / height));
        }
        matrix.postTranslate(this.translateX, this.translateY);
        trans.setAlpha(this.alpha);
    }
}
