/*
 * Checks CameraCtrl against Robolectric's camera shadow. With no camera info registered,
 * openCamera returns null; once a front-facing camera is registered at index 0, it returns a
 * camera. After closeCamera, a new open returns a different Camera object.
 */
package com.pingan.eauthsdk.ctrl;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CameraCtrlTest {

    @Test
    public void opensFrontCameraAndReleasesIt() {
        CameraCtrl ctrl = new CameraCtrl();
        assertNull(ctrl.openCamera());

        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = ctrl.openCamera();
        assertNotNull(camera);
        ctrl.closeCamera();
        assertNotSame(camera, ctrl.openCamera());
        ctrl.closeCamera();
    }
}
