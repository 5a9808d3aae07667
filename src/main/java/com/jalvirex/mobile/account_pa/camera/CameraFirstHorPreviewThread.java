/*
 * Opens the camera and starts its preview on a worker thread, launched by the surface callback
 * once the preview surface exists. Results are written into the fields of the callback's activity.
 * Preview and picture sizes are loaded from "sp_sp" and are recomputed and saved when any is
 * missing or absent from the camera's supported lists. Sizes, JPEG format, focus, orientation and
 * the holder are then applied before the preview starts. Failing to get a camera ends the activity
 * with result code 4.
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

class CameraFirstHorPreviewThread extends Thread {
    final CameraFirstHorSurfaceCallback callback;
    /**
     * This is the holder passed to surfaceCreated, and it becomes the camera's preview display.
     */
    final SurfaceHolder holder;

    CameraFirstHorPreviewThread(CameraFirstHorSurfaceCallback callback, SurfaceHolder holder) {
        super();
        this.callback = callback;
        this.holder = holder;
    }

    @Override
    public void run() {
        try {
            // cameraType 2 opens the front-facing camera; any other value opens the default
            // camera.
            if (callback.activity.cameraType == 2) {
                callback.activity.camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            } else {
                callback.activity.camera = Camera.open();
            }
        } catch (Exception e) {
            // If opening throws, the surface references are dropped and the activity finishes with
            // result 4 before any parameters are read.
            callback.activity.camera = null;
            callback.activity.mSurfaceview = null;
            callback.activity.mSurfaceHolder = null;
            callback.activity.setResult(4, new Intent());
            callback.activity.finish();
            return;
        }
        // Camera.open() returns null when the device has no back-facing camera, so that case ends
        // the activity the same way.
        if (callback.activity.camera == null) {
            callback.activity.mSurfaceview = null;
            callback.activity.mSurfaceHolder = null;
            callback.activity.setResult(4, new Intent());
            callback.activity.finish();
        } else {
            try {
                Camera.Parameters mParams = callback.activity.camera.getParameters();
                SharedPreferences spfSetting = callback.activity.getSharedPreferences("sp_sp", Context.MODE_PRIVATE);
                // 获取设置的参数

                callback.activity.prevWidth = spfSetting.getInt("prevWidth", 0);
                // These keys are read for every imageType; there is no separate key set here.
                callback.activity.prevHeight = spfSetting.getInt("prevHeight", 0);
                callback.activity.pictureWidth = spfSetting.getInt("pictureWidth", 0);
                callback.activity.pictureHeight = spfSetting.getInt("pictureHeight", 0);
                // Stored values are also rejected when they are not in the camera's supported
                // lists. For example, a saved 1280x768 preview on a camera offering only 1920x1080
                // and 1280x720 forces a new search, and all four values are replaced together.
                if (callback.activity.prevWidth == 0 || callback.activity.prevHeight == 0
                        || callback.activity.pictureHeight == 0 || callback.activity.pictureWidth == 0
                        || !isSupportedSize(mParams.getSupportedPreviewSizes(),
                        callback.activity.prevWidth, callback.activity.prevHeight)
                        || !isSupportedSize(mParams.getSupportedPictureSizes(),
                        callback.activity.pictureWidth, callback.activity.pictureHeight)) {
                    // The fixed "MI 4" sizes are saved without checking the supported lists here;
                    // the next run checks them with isSupportedSize.
                    if (Build.MODEL.contains("MI 4")
                            && (callback.activity.imageType == 4
                            || callback.activity.imageType == 5)) {
                        callback.activity.prevWidth = 1440;
                        callback.activity.prevHeight = 1080;
                        callback.activity.pictureWidth = 1280;
                        callback.activity.pictureHeight = 768;
                    } else {
                        Log.e("shadowfaxghh",
                                "mSurfaceview.getWidth()=" + callback.activity.mSurfaceview.getWidth()
                                        + "    mSurfaceview.getHeight()=" + callback.activity.mSurfaceview.getHeight()
                                        + "   ratio=" + (Double.valueOf(callback.activity.mSurfaceview.getWidth())
                                        .doubleValue()
                                        / Double.valueOf(callback.activity.mSurfaceview.getHeight()).doubleValue()));
                        // 获取支持的预览大小
                        List<Camera.Size> listSupportedPreviewSize = mParams.getSupportedPreviewSizes();
                        int size = listSupportedPreviewSize.size();
                        for (int i = 0; i < size; i++) {
                            Log.e("shadowfaxghh",
                                    "SupportedPreviewSizes : " + listSupportedPreviewSize.get(i).width + "x"
                                            + listSupportedPreviewSize.get(i).height + "   ratio="
                                            + (Double.valueOf(listSupportedPreviewSize.get(i).width).doubleValue() / Double
                                            .valueOf(listSupportedPreviewSize.get(i).height).doubleValue()));
                        }
                        // Both the preview and picture sizes come from
                        // activity.getOptimalPreviewSize, called with the surface width first and
                        // then its height.
                        Camera.Size previewSize = callback.activity.getOptimalPreviewSize(listSupportedPreviewSize,
                                callback.activity.mSurfaceview.getWidth(), callback.activity.mSurfaceview.getHeight());
                        callback.activity.prevWidth = previewSize.width;
                        callback.activity.prevHeight = previewSize.height;
                        // 获取支持的图片大小
                        List<Camera.Size> listSupportedPictureSize = mParams.getSupportedPictureSizes();
                        for (int i = 0; i < listSupportedPictureSize.size(); i++) {
                            Log.e("shadowfaxghh",
                                    "SupportedPictureSizes : " + listSupportedPictureSize.get(i).width + "x"
                                            + listSupportedPictureSize.get(i).height + "   ratio="
                                            + (Double.valueOf(listSupportedPictureSize.get(i).width).doubleValue() / Double
                                            .valueOf(listSupportedPictureSize.get(i).height).doubleValue()));
                        }
                        Camera.Size pictureSize = callback.activity.getOptimalPreviewSize(listSupportedPictureSize,
                                callback.activity.mSurfaceview.getWidth(), callback.activity.mSurfaceview.getHeight());
                        callback.activity.pictureWidth = pictureSize.width;
                        callback.activity.pictureHeight = pictureSize.height;
                    }
                    // Each value gets its own synchronous commit. The next run reuses them as long
                    // as they are still nonzero and supported.
                    spfSetting.edit().putInt("prevWidth", callback.activity.prevWidth).commit();
                    spfSetting.edit().putInt("prevHeight", callback.activity.prevHeight).commit();
                    spfSetting.edit().putInt("pictureWidth", callback.activity.pictureWidth).commit();
                    spfSetting.edit().putInt("pictureHeight", callback.activity.pictureHeight).commit();

                }
                Log.e("shadowfaxghh", "CameraFirstHorActivity previewSize:" + callback.activity.prevWidth + "    "
                        + callback.activity.prevHeight);
                Log.e("shadowfaxghh", "CameraFirstHorActivity pictureSizes: " + callback.activity.pictureWidth
                        + "    " + callback.activity.pictureHeight);
                // 设置预览界面的大小
                mParams.setPreviewSize(callback.activity.prevWidth, callback.activity.prevHeight);
                mParams.setPictureSize(callback.activity.pictureWidth, callback.activity.pictureHeight);
                mParams.setPictureFormat(ImageFormat.JPEG);
                // 设置拍照后图片的质量
                mParams.setJpegQuality(80);
                List<String> focusModes = mParams.getSupportedFocusModes();
                // getSupportedFocusModes may return null. Both null and a list without
                // continuous-picture leave the default focus mode, and the front camera,
                // cameraType 2, never gets this mode.
                if (callback.activity.cameraType != 2 && focusModes != null
                        && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    // 开启连续自动聚焦模式
                    mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                callback.activity.camera.setParameters(mParams);
                // 获取当前的屏幕方向，因为默认的是横屏，如果是竖屏需要调正方向
                callback.activity.displayOrientation = (callback.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 90
                        : 0;
                callback.activity.camera.setDisplayOrientation(callback.activity.displayOrientation);
                // The holder is attached before startPreview so the preview has a surface to draw
                // on.
                callback.activity.camera.setPreviewDisplay(holder);
                // 开始预览
                callback.activity.camera.startPreview();
                // Auto focus is cancelled only on the non-front camera, after the preview has
                // started.
                if (callback.activity.cameraType != 2) {
                    callback.activity.camera.cancelAutoFocus();
                }
                // Set only when every step above succeeded; the surface callback's
                // surfaceDestroyed reads it to decide whether to call stopPreview.
                callback.activity.isPreview = true;
            } catch (Exception e) {
                // On a setup failure only the stack trace is printed. The camera stays in the
                // activity's field and the activity keeps running with isPreview false, so
                // surfaceDestroyed later releases the camera without calling stopPreview.
                e.printStackTrace();
            }
            // Stored after the try/catch, so the holder is kept on both success and failure.
            callback.activity.mSurfaceHolder = holder;
        }
    }

    /**
     * Reports whether width by height appears exactly in sizes. A null list counts as supported,
     * so stored values are kept, while an empty list rejects every size. For example, with
     * {1920x1080, 1280x720}, (1280, 720) gives true and (720, 1280) gives false, because width and
     * height must match in order.
     */
    static boolean isSupportedSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null) {
            return true;
        }
        for (Camera.Size s : sizes) {
            if (s.width == width && s.height == height) {
                return true;
            }
        }
        return false;
    }
}
