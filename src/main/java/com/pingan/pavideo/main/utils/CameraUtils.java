/*
 * Answers camera questions by walking the device's camera list with Camera.getCameraInfo. One pair
 * of methods reports whether a front- or back-facing camera exists. The other pair returns the
 * index of the first such camera, which is the id Camera.open expects. Both pairs scan indices
 * from 0 and stop at the first camera with the wanted facing.
 */
package com.pingan.pavideo.main.utils;

import android.hardware.Camera;
import android.os.Build;

/**
 * 判断手机是否存在对应的摄像头
 *
 */
public class CameraUtils {

    /**
     * facing uses the Camera.CameraInfo codes, 0 for back and 1 for front. The callers below pass
     * those values as local constants.
     */
    private static boolean checkCameraFacing(final int facing) {
        // Camera.getNumberOfCameras and CameraInfo only exist from API 9, so older devices report
        // no camera of either facing.
        if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
            return false;
        }
        // With zero cameras the loop never runs and the result is false.
        final int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否有后置摄像头
     *
     * @return true if the device has Back-facing camera
     *         如果手机有后摄像头，返回true
     *         如果手机没有后摄像头，返回flase
     */
    public static boolean hasBackFacingCamera() {
        final int CAMERA_FACING_BACK = 0;
        return checkCameraFacing(CAMERA_FACING_BACK);
    }

    /**
     * 是否有前置摄像头
     *
     * @return true if the device has Front-facing camera
     *         如果有前摄像头，返回true
     *         如果没有前摄像头，返回false
     */
    public static boolean hasFrontFacingCamera() {
        final int CAMERA_FACING_FRONT = 1;
        return checkCameraFacing(CAMERA_FACING_FRONT);
    }

    /**
     * 获取Android SDK版本
     * @return 返回SDK版本号
     */
    private static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }
    /**
     * 找前置摄像头,
     */
    public static int FindFrontCamera(){
        // Returns the lowest index whose camera faces front, or -1 if none does. On a device with
        // a back camera at 0 and a front camera at 1, the result is 1.
        int cameraCount = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();  // get cameras number

        for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
            Camera.getCameraInfo( camIdx, cameraInfo );  // get camerainfo
            if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT  ) {
                return camIdx;
            }
        }
        return -1;
    }
    /**
     * 找后置摄像头,
     */
    public static int FindBackCamera(){
        // Same scan as FindFrontCamera but for the back-facing camera; -1 means none was found.
        int cameraCount = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();  // get cameras number

        for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
            Camera.getCameraInfo( camIdx, cameraInfo );  // get cameraInfo
            if ( cameraInfo.facing ==  Camera.CameraInfo.CAMERA_FACING_BACK ) {
                return camIdx;
            }
        }
        return -1;
    }
}
