/*
 * Starts a capture on tap, ignoring taps while no camera is open or while a capture is already
 * flagged.
 */
package com.jalvirex.mobile.account_pa.camera;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class TakePictureClickListener implements View.OnClickListener {
    final CameraFirstVirActivity activity;
    TakePictureClickListener(CameraFirstVirActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // isClicked is set before takePicture, so repeated taps return at once; each return path
        // closes the trace opened on entry.
        if (activity.isClicked) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        if (activity.camera != null) {
            activity.isClicked = true;
            activity.takePicture();
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
