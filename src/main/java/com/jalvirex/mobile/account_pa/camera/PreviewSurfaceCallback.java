/*
 * Ties the camera's life to the preview surface. Creating the surface starts a CameraOpenThread
 * that opens and configures the camera, and a size or format change only records the holder.
 * Destroying the surface stops the preview if it is running, releases the camera and clears the
 * surface references.
 */
package com.jalvirex.mobile.account_pa.camera;

import android.annotation.SuppressLint;
import android.view.SurfaceHolder;

class PreviewSurfaceCallback implements SurfaceHolder.Callback {
    final CameraFirstVirActivity activity;
    PreviewSurfaceCallback(CameraFirstVirActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (activity.camera != null) {
            if (activity.isPreview) {
                activity.camera.stopPreview();
                activity.isPreview = false;
            }
            // The camera is released even when preview never started, so a camera that opened but
            // failed configuration is still freed.
            activity.camera.release();
            activity.camera = null;
        }
        activity.mSurfaceview = null;
        activity.mSurfaceHolder = null;
    }
    @SuppressLint("NewApi")
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        Thread cameraOpenThread = new CameraOpenThread(this, holder);
        cameraOpenThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        activity.mSurfaceHolder = holder;
    }
}
