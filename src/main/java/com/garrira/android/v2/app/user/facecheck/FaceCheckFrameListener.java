/*
 * Callback that receives one liveness detection frame result with a message id and error text.
 */
package com.garrira.android.v2.app.user.facecheck;

import com.pingan.paeauth.bean.PALivenessDetectionFrame;

public interface FaceCheckFrameListener {
    void onFrameResult(int msgId, PALivenessDetectionFrame livenessFraem, String errMsg);
}
