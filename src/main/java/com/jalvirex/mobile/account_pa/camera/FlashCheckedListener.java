/*
 * Switches the flash between torch and off whenever the toggle changes, and does nothing while no
 * camera is open. Both branches stop the preview, read the current parameters, change only the
 * flash mode and restart the preview, so the sizes and focus chosen when the camera opened stay in
 * place.
 */
package com.jalvirex.mobile.account_pa.camera;

import android.hardware.Camera;
import android.widget.CompoundButton;

class FlashCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CameraFirstVirActivity activity;
    FlashCheckedListener(CameraFirstVirActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (activity.camera != null) {
            if (isChecked) {
                activity.camera.stopPreview();
                Camera.Parameters parameters = activity.camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                activity.camera.setParameters(parameters);
                activity.camera.startPreview();
            } else {
                activity.camera.stopPreview();
                Camera.Parameters parameters = activity.camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                activity.camera.setParameters(parameters);
                activity.camera.startPreview();
            }
        }
    }
}
