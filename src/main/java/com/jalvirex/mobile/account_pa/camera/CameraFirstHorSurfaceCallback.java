/*
 * Hands camera startup to a background thread when the preview surface is created. When the
 * surface is destroyed, it stops any running preview, releases the camera and clears the
 * activity's surface references.
 */
package com.jalvirex.mobile.account_pa.camera;

import android.annotation.SuppressLint;
import android.view.SurfaceHolder;

class CameraFirstHorSurfaceCallback implements SurfaceHolder.Callback {
    final CameraFirstHorActivity activity;

    CameraFirstHorSurfaceCallback(CameraFirstHorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (activity.camera != null) {
            if (activity.isPreview) {
                activity.camera.stopPreview();
                activity.isPreview = false;
            }
            activity.camera.release();
            activity.camera = null;
        }
        activity.mSurfaceview = null;
        activity.mSurfaceHolder = null;
    }

    /**
     * Returns immediately; the camera, size and isPreview fields are set later by the thread, not
     * by the time this method ends.
     */
    @SuppressLint("NewApi")
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 在后台线程中打开相机并开始预览
        new CameraFirstHorPreviewThread(this, holder).start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only the holder is recorded; the camera setup is not redone.
        activity.mSurfaceHolder = holder;
    }
}
