/*
 * Opens the camera when the preview surface appears, picks preview and picture sizes, applies them
 * and starts the preview, and releases the camera when the surface goes away. All three callbacks
 * share state through fields on the activity: camera, the four size fields, isPreview and the
 * surface references. Sizes are read from the "sp_sp" preferences when stored, and otherwise
 * computed once and saved. imageType 3 uses one set of keys and imageType 4 or 5 another. Failing
 * to get a camera ends the activity with result code 4.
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

class CameraActivityPreviewCallback implements SurfaceHolder.Callback {
    final CameraActivity activity;

    CameraActivityPreviewCallback(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // cameraType 2 selects the front-facing camera; any other value opens the default
            // camera through Camera.open().
            if (activity.cameraType == 2) {
                activity.camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            } else {
                activity.camera = Camera.open();
            }
        } catch (Exception e) {
            // If opening throws, for example because another client holds the camera, the surface
            // references are dropped and the activity finishes with result 4 before any parameters
            // are touched.
            activity.camera = null;
            activity.mSurfaceview = null;
            activity.mSurfaceHolder = null;
            activity.setResult(4, new Intent());
            activity.finish();
            return;
        }
        // Camera.open() returns null on a device with no back-facing camera, so that case ends the
        // activity the same way as a failed open.
        if (activity.camera == null) {
            activity.mSurfaceview = null;
            activity.mSurfaceHolder = null;
            activity.setResult(4, new Intent());
            activity.finish();
        } else {
            try {
                Camera.Parameters mParams = activity.camera.getParameters();
                // Sizes are stored in the private preferences file "sp_sp", so the size search
                // only runs when a stored value is missing.
                SharedPreferences spfSetting = activity.getSharedPreferences("sp_sp", Context.MODE_PRIVATE);
                // 获取设置的参数
                if (activity.imageType != 4 && activity.imageType != 5) {
                    // For imageType 3 the keys ending in Vir are read. For imageType 4 or 5 the
                    // else branch reads keys without that suffix. Any other imageType reads
                    // nothing and keeps whatever size values the activity already holds.
                    if (activity.imageType == 3) {
                        activity.prevWidth = spfSetting.getInt("prevWidthVir", 0);
                        activity.prevHeight = spfSetting.getInt("prevHeightVir", 0);
                        activity.pictureWidth = spfSetting.getInt("pictureWidthVir", 0);
                        activity.pictureHeight = spfSetting.getInt("pictureHeightVir", 0);
                        // A zero in any of the four values, which is the getInt default for a
                        // missing key, triggers recomputation of all four. For example, stored
                        // values of 1280, 720, 1920 and 0 lead to a fresh preview and picture
                        // size.
                        if (activity.prevWidth == 0 || activity.prevHeight == 0 || activity.pictureHeight == 0
                                || activity.pictureWidth == 0) {
                            if (Build.MODEL.contains("MI 4") && (activity.imageType == 4
                                    || activity.imageType == 5)) {
                                activity.prevWidth = 1440;
                                activity.prevHeight = 1080;
                                activity.pictureWidth = 1280;
                                activity.pictureHeight = 768;
                            } else {
                                // The logged ratio is the surface view's width divided by its
                                // height; for example, a 1080 by 1920 view logs 0.5625.
                                Log.e("shadowfaxghh", "mSurfaceview.getWidth()=" + activity.mSurfaceview.getWidth()
                                        + "    mSurfaceview.getHeight()=" + activity.mSurfaceview.getHeight()
                                        + "   ratio=" + (Double.valueOf(activity.mSurfaceview.getWidth()).doubleValue()
                                        / Double.valueOf(activity.mSurfaceview.getHeight()).doubleValue()));
                                // 获取支持的预览大小
                                List<Camera.Size> listSupportedPreviewSize = mParams.getSupportedPreviewSizes();
                                int size = listSupportedPreviewSize.size();
                                for (int i = 0; i < size; i++) {
                                    Log.e("shadowfaxghh", "SupportedPreviewSizes : "
                                            + listSupportedPreviewSize.get(i).width + "x"
                                            + listSupportedPreviewSize.get(i).height + "   ratio="
                                            + (Double.valueOf(listSupportedPreviewSize.get(i).width).doubleValue()
                                            / Double.valueOf(listSupportedPreviewSize.get(i).height).doubleValue()));
                                }
                                // This branch passes the surface height before its width, while
                                // the imageType 4 or 5 branch passes width then height. The size
                                // used is whatever activity.getOptimalPreviewSize returns for
                                // those arguments.
                                Camera.Size previewSize = activity.getOptimalPreviewSize(listSupportedPreviewSize,
                                        activity.mSurfaceview.getHeight(), activity.mSurfaceview.getWidth());
                                activity.prevWidth = previewSize.width;
                                activity.prevHeight = previewSize.height;
                                // 获取支持的图片大小
                                List<Camera.Size> listSupportedPictureSize = mParams.getSupportedPictureSizes();
                                for (int i = 0; i < listSupportedPictureSize.size(); i++) {
                                    Log.e("shadowfaxghh", "SupportedPictureSizes : "
                                            + listSupportedPictureSize.get(i).width + "x"
                                            + listSupportedPictureSize.get(i).height + "   ratio="
                                            + (Double.valueOf(listSupportedPictureSize.get(i).width).doubleValue()
                                            / Double.valueOf(listSupportedPictureSize.get(i).height).doubleValue()));
                                }
                                // The picture size comes from the same method with the same
                                // surface dimensions, but chosen from the supported picture sizes
                                // list.
                                Camera.Size pictureSize = activity.getOptimalPreviewSize(listSupportedPictureSize,
                                        activity.mSurfaceview.getHeight(), activity.mSurfaceview.getWidth());
                                activity.pictureWidth = pictureSize.width;
                                activity.pictureHeight = pictureSize.height;
                            }
                            // Each value is written with its own commit, which writes to storage
                            // synchronously. Once all four are nonzero, later surface creations
                            // reuse them and skip the search.
                            spfSetting.edit().putInt("prevWidthVir", activity.prevWidth).commit();
                            spfSetting.edit().putInt("prevHeightVir", activity.prevHeight).commit();
                            spfSetting.edit().putInt("pictureWidthVir", activity.pictureWidth).commit();
                            spfSetting.edit().putInt("pictureHeightVir", activity.pictureHeight).commit();

                        }
                    }
                } else {
                    // The same flow as the imageType 3 branch, but using the keys without the Vir
                    // suffix.
                    activity.prevWidth = spfSetting.getInt("prevWidth", 0);
                    activity.prevHeight = spfSetting.getInt("prevHeight", 0);
                    activity.pictureWidth = spfSetting.getInt("pictureWidth", 0);
                    activity.pictureHeight = spfSetting.getInt("pictureHeight", 0);
                    if (activity.prevWidth == 0 || activity.prevHeight == 0 || activity.pictureHeight == 0
                            || activity.pictureWidth == 0) {
                        // On models whose name contains "MI 4", the fixed sizes 1440x1080 for
                        // preview and 1280x768 for the picture replace the search, and they are
                        // saved like computed ones.
                        if (Build.MODEL.contains("MI 4") && (activity.imageType == 4
                                || activity.imageType == 5)) {
                            activity.prevWidth = 1440;
                            activity.prevHeight = 1080;
                            activity.pictureWidth = 1280;
                            activity.pictureHeight = 768;
                        } else {
                            Log.e("shadowfaxghh", "mSurfaceview.getWidth()=" + activity.mSurfaceview.getWidth()
                                    + "    mSurfaceview.getHeight()=" + activity.mSurfaceview.getHeight()
                                    + "   ratio=" + (Double.valueOf(activity.mSurfaceview.getWidth()).doubleValue()
                                    / Double.valueOf(activity.mSurfaceview.getHeight()).doubleValue()));
                            // 获取支持的预览大小
                            List<Camera.Size> listSupportedPreviewSize = mParams.getSupportedPreviewSizes();
                            int size = listSupportedPreviewSize.size();
                            for (int i = 0; i < size; i++) {
                                Log.e("shadowfaxghh", "SupportedPreviewSizes : "
                                        + listSupportedPreviewSize.get(i).width + "x"
                                        + listSupportedPreviewSize.get(i).height + "   ratio="
                                        + (Double.valueOf(listSupportedPreviewSize.get(i).width).doubleValue()
                                        / Double.valueOf(listSupportedPreviewSize.get(i).height).doubleValue()));
                            }
                            Camera.Size previewSize = activity.getOptimalPreviewSize(listSupportedPreviewSize,
                                    activity.mSurfaceview.getWidth(), activity.mSurfaceview.getHeight());
                            activity.prevWidth = previewSize.width;
                            activity.prevHeight = previewSize.height;
                            // 获取支持的图片大小
                            List<Camera.Size> listSupportedPictureSize = mParams.getSupportedPictureSizes();
                            for (int i = 0; i < listSupportedPictureSize.size(); i++) {
                                Log.e("shadowfaxghh", "SupportedPictureSizes : "
                                        + listSupportedPictureSize.get(i).width + "x"
                                        + listSupportedPictureSize.get(i).height + "   ratio="
                                        + (Double.valueOf(listSupportedPictureSize.get(i).width).doubleValue()
                                        / Double.valueOf(listSupportedPictureSize.get(i).height).doubleValue()));
                            }
                            Camera.Size pictureSize = activity.getOptimalPreviewSize(listSupportedPictureSize,
                                    activity.mSurfaceview.getWidth(), activity.mSurfaceview.getHeight());
                            activity.pictureWidth = pictureSize.width;
                            activity.pictureHeight = pictureSize.height;
                        }
                        // Saved values are reused on the next open as they are, without being
                        // checked against the camera's supported size lists.
                        spfSetting.edit().putInt("prevWidth", activity.prevWidth).commit();
                        spfSetting.edit().putInt("prevHeight", activity.prevHeight).commit();
                        spfSetting.edit().putInt("pictureWidth", activity.pictureWidth).commit();
                        spfSetting.edit().putInt("pictureHeight", activity.pictureHeight).commit();

                    }
                }
                Log.e("shadowfaxghh", "CameraActivity previewSize:" + activity.prevWidth + "    "
                        + activity.prevHeight);
                Log.e("shadowfaxghh", "CameraActivity pictureSizes: " + activity.pictureWidth + "    "
                        + activity.pictureHeight);
                // 设置预览界面的大小
                mParams.setPreviewSize(activity.prevWidth, activity.prevHeight);
                mParams.setPictureSize(activity.pictureWidth, activity.pictureHeight);
                mParams.setPictureFormat(ImageFormat.JPEG);
                // 设置拍照后图片的质量
                mParams.setJpegQuality(80);
                // Continuous picture focus is requested only for imageType 4 or 5; other types
                // keep the camera's default focus mode.
                if (activity.imageType == 4 || activity.imageType == 5) {
                    // 开启连续自动聚焦模式
                    mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                activity.camera.setParameters(mParams);
                // 获取当前的屏幕方向，因为默认的是横屏，如果是竖屏需要调正方向
                activity.displayOrientation = (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 90
                        : 0;
                activity.camera.setDisplayOrientation(activity.displayOrientation);
                // The holder is attached before startPreview so the preview has a surface to draw
                // on.
                activity.camera.setPreviewDisplay(holder);
                // 开始预览
                activity.camera.startPreview();
                // Auto focus is cancelled only on the non-front camera, and only after the preview
                // has started.
                if (activity.cameraType != 2) {
                    activity.camera.cancelAutoFocus();
                }
                // Set only when every step above succeeded; surfaceDestroyed reads it to decide
                // whether stopPreview is needed before release.
                activity.isPreview = true;
            } catch (Exception e) {
                // A failure during setup is logged, the camera is released, and the activity
                // finishes with result code 4, the same as when no camera was available.
                e.printStackTrace();
                activity.camera.release();
                activity.camera = null;
                activity.setResult(4, new Intent());
                activity.finish();
            }
            // This runs after the try/catch, so the holder is stored even when setup failed and
            // the activity is finishing.
            activity.mSurfaceHolder = holder;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only the holder is recorded; size or format changes neither restart the preview nor
        // change the camera parameters.
        activity.mSurfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        // The preview is stopped only if surfaceCreated got as far as starting it. The camera is
        // then released and cleared so later code sees no camera.
        if (activity.camera != null) {
            if (activity.isPreview) {
                activity.camera.stopPreview();
                activity.isPreview = false;
            }
            activity.camera.release();
            activity.camera = null;
        }
        // The surface references are cleared whether or not a camera was open.
        activity.mSurfaceview = null;
        activity.mSurfaceHolder = null;
    }

}
