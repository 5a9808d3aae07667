/*
 * Switches the open camera between torch and no flash as a compound button is toggled. It stops
 * the preview, changes only the flash mode in the camera's parameters, and restarts the preview.
 */
package com.jalvirex.mobile.account_pa.camera;

import android.hardware.Camera;
import android.widget.CompoundButton;

class CameraActivityFlashListener implements CompoundButton.OnCheckedChangeListener {
    final CameraActivity activity;

    CameraActivityFlashListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 闪光灯开关
        if (activity.camera != null) {
            // Parameters are read from the camera each time, so the sizes and focus applied at
            // surface creation are kept and only the flash mode changes. When no camera is open,
            // toggling the button has no effect on the device.
            if (isChecked) {
                activity.camera.stopPreview();
                Camera.Parameters parameters = activity.camera.getParameters();
                // 开启闪光灯
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                activity.camera.setParameters(parameters);
                activity.camera.startPreview();
            } else {
                activity.camera.stopPreview();
                Camera.Parameters parameters = activity.camera.getParameters();
                // 关闭闪光灯
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                activity.camera.setParameters(parameters);
                activity.camera.startPreview();
            }
        }
    }
}
