/*
 * Opens the camera on a background thread once the preview surface exists, then configures it to
 * draw on the given holder. On failure the activity is finished with result code 4. Preview and
 * picture sizes are read from private preferences, and recomputed from the supported size lists
 * and the surface view's dimensions when missing or unsupported. They are applied together with
 * JPEG output, quality 80, continuous focus for non-front cameras and a rotation that depends on
 * orientation. Every result is written into activity fields reached through the callback, which
 * the surface callback and the listeners then read.
 */
package com.jalvirex.mobile.account_pa.camera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.List;

class CameraOpenThread extends Thread {
    final PreviewSurfaceCallback callback;
    final SurfaceHolder holder;
    CameraOpenThread(PreviewSurfaceCallback callback, SurfaceHolder holder) {
        super();
        this.callback = callback;
        this.holder = holder;
    }
    @Override
    public void run() {
        try {
            // cameraType 2 selects the front-facing camera; any other value uses Camera.open(),
            // which opens the first back-facing camera.
            if (callback.activity.cameraType == 2) {
                callback.activity.camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            } else {
                callback.activity.camera = Camera.open();
            }
        } catch (Exception e) {
            // A failed open clears the camera and surface references, reports result 4 to the
            // caller and closes the screen; returning here skips all configuration.
            callback.activity.camera = null;
            callback.activity.mSurfaceview = null;
            callback.activity.mSurfaceHolder = null;
            callback.activity.setResult(4, new Intent());
            callback.activity.finish();
            return;
        }
        // Camera.open() returns null when the device has no back-facing camera, so this takes the
        // same exit as the exception path.
        if (callback.activity.camera == null) {
            callback.activity.mSurfaceview = null;
            callback.activity.mSurfaceHolder = null;
            callback.activity.setResult(4, new Intent());
            callback.activity.finish();
        } else {
            try {
                Camera.Parameters parameters = callback.activity.camera.getParameters();
                SharedPreferences sp = callback.activity.getSharedPreferences("sp_sp", Context.MODE_PRIVATE);
                callback.activity.prevWidthVir = sp.getInt("prevWidthVir", 0);
                callback.activity.prevHeightVir = sp.getInt("prevHeightVir", 0);
                callback.activity.pictureWidthVir = sp.getInt("pictureWidthVir", 0);
                callback.activity.pictureHeightVir = sp.getInt("pictureHeightVir", 0);
                // Sizes are cached in preferences after the first run. Any zero means the cache is
                // incomplete, and a size this camera does not support means it is stale, so all
                // four values are recomputed and stored again.
                if (callback.activity.prevWidthVir == 0 || callback.activity.prevHeightVir == 0
                        || callback.activity.pictureHeightVir == 0 || callback.activity.pictureWidthVir == 0
                        || !CameraFirstHorPreviewThread.isSupportedSize(parameters.getSupportedPreviewSizes(), callback.activity.prevWidthVir, callback.activity.prevHeightVir)
                        || !CameraFirstHorPreviewThread.isSupportedSize(parameters.getSupportedPictureSizes(), callback.activity.pictureWidthVir, callback.activity.pictureHeightVir)) {
                    Log.e("camdev01", "mSurfaceview.width=" + callback.activity.mSurfaceview.getWidth() + "         mSurfaceview.height=" + callback.activity.mSurfaceview.getHeight()
                            + "            ratio=" + Double.valueOf(callback.activity.mSurfaceview.getHeight()).doubleValue() / Double.valueOf(callback.activity.mSurfaceview.getWidth()).doubleValue());
                    // On models whose name contains "MI 4", image types 4 and 5 get fixed sizes
                    // instead of computed ones; these fixed values are still cached below like
                    // computed ones.
                    if (Build.MODEL.contains("MI 4") && (callback.activity.imageType == 4 || callback.activity.imageType == 5)) {
                        callback.activity.prevWidthVir = 1440;
                        callback.activity.prevHeightVir = 1080;
                        callback.activity.pictureWidthVir = 1280;
                        callback.activity.pictureHeightVir = 768;
                    } else {
                        List<Camera.Size> previewSizeList = parameters
                                .getSupportedPreviewSizes();
                        previewSizeList.size();
                        // The same selector picks both the preview and the picture size, each time
                        // given the view's height before its width, so both are matched against
                        // the same target.
                        Camera.Size previewSize = callback.activity.getOptimalPreviewSize(
                                previewSizeList,
                                callback.activity.mSurfaceview.getHeight(), callback.activity.mSurfaceview.getWidth());
                        Log.e("camdev01", "previewSize.width =" + previewSize.width + "          previewSize.height=" + previewSize.height);
                        callback.activity.prevWidthVir = previewSize.width;
                        callback.activity.prevHeightVir = previewSize.height;

                        // 照片分辨率设置
                        List<Camera.Size> pictureSizeList = parameters
                                .getSupportedPictureSizes();
                        Camera.Size pictureSize = callback.activity.getOptimalPreviewSize(pictureSizeList,
                                callback.activity.mSurfaceview.getHeight(), callback.activity.mSurfaceview.getWidth());
                        callback.activity.pictureWidthVir = pictureSize.width;
                        callback.activity.pictureHeightVir = pictureSize.height;
                    }
                    // Each key is committed on its own, so all four are stored before the camera
                    // is configured, and the next run reads them back above.
                    sp.edit().putInt("prevWidthVir", callback.activity.prevWidthVir).commit();
                    sp.edit().putInt("prevHeightVir", callback.activity.prevHeightVir).commit();
                    sp.edit().putInt("pictureWidthVir", callback.activity.pictureWidthVir).commit();
                    sp.edit().putInt("pictureHeightVir", callback.activity.pictureHeightVir).commit();
                }
                Log.e("camdev01", "CameraFirstVirActivity previewSize:" + callback.activity.prevWidthVir + "    " + callback.activity.prevHeightVir);
                Log.e("camdev01", "CameraFirstVirActivity pictureSizes: " + callback.activity.pictureWidthVir + "    " + callback.activity.pictureHeightVir);
                // The chosen sizes, cached or fresh, are applied here; if setParameters rejects
                // them it throws, the catch below takes over and preview is not started.
                parameters.setPreviewSize(callback.activity.prevWidthVir, callback.activity.prevHeightVir);
                parameters.setPictureSize(callback.activity.pictureWidthVir, callback.activity.pictureHeightVir);
                parameters.setPictureFormat(ImageFormat.JPEG);
                parameters.setJpegQuality(80);
                // Continuous-picture focus is requested only for non-front cameras; cameraType 2
                // keeps the device's default focus mode.
                if (callback.activity.cameraType != 2) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                callback.activity.camera.setParameters(parameters);
                // Portrait layout rotates the preview by 90 degrees, and any other orientation
                // keeps 0; the value is stored on the activity as well as applied.
                int cameraOritentation = 0;
                if (callback.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    cameraOritentation = 90;
                }
                callback.activity.displayOrientation = cameraOritentation;
                callback.activity.camera.setDisplayOrientation(callback.activity.displayOrientation);
                // The display surface has to be attached before startPreview, or no frames reach
                // the view.
                callback.activity.camera.setPreviewDisplay(holder);
                callback.activity.camera.startPreview();
                // Cancelling autofocus after preview starts lets the continuous focus mode set
                // above keep running.
                if (callback.activity.cameraType != 2) {
                    callback.activity.camera.cancelAutoFocus();
                }
                // This flag is set only after startPreview succeeds; surfaceDestroyed checks it
                // before stopping the preview.
                callback.activity.isPreview = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The holder is recorded even when configuration threw, because that catch only prints
            // the error.
            callback.activity.mSurfaceHolder = holder;
        }
    }
}
