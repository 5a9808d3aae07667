/*
 * Counts down the session once per tick, sending the tip for each remaining count; when no tip
 * exists for the count, it reports timeout and releases the detector.
 */
package com.pingan.paeauth;

import java.util.TimerTask;

class MyTimerTask extends TimerTask {
    private int outTime;
    private PALivenessDetector detector;
    private CallBackDetect callBack = null;

    public MyTimerTask(PALivenessDetector detector, CallBackDetect callBack) {
        this.detector = detector;
        outTime = detector.outTime;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        // With outTime 10, ticks see time 10 (plus DECTECT_START), then 9, 8 and so on.
        outTime--;
        int time = outTime + 1;
        UserTip userTip = UserTip.getUserTipByID(time);
        if (time == detector.outTime) {
            callBack.BackUserTips(UserTip.DECTECT_START);
        }
        if (userTip != null) {
            callBack.BackUserTips(userTip);
        } else {
            callBack.BackUserTips(UserTip.DETECTION_TIMEOUT);
            detector.timer.cancel();
            detector.detectionFinished = true;
            detector.release();
        }
    }
}
