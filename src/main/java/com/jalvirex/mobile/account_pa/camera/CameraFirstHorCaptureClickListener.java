/*
 * Starts a photo capture at most once. The activity's isClicked flag blocks repeat taps.
 * takePicture runs only when a camera is open, and isClicked is set first and is not cleared here.
 * Every return path calls onClickEventExit, so each enter call gets its matching exit.
 */
package com.jalvirex.mobile.account_pa.camera;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class CameraFirstHorCaptureClickListener implements View.OnClickListener {
    final CameraFirstHorActivity activity;

    CameraFirstHorCaptureClickListener(CameraFirstHorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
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
