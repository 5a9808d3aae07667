/*
 * Receives the final liveness frame with its result, and each progress or warning tip.
 */
package com.pingan.paeauth;

import com.pingan.paeauth.bean.PALivenessDetectionFrame;

public abstract class CallBackDetect {

    public abstract void onDetectionSuccessResult(PALivenessDetectionFrame paDetectionFrame, UserTip resultCode);

    public abstract String BackUserTips(UserTip userTip);
}
