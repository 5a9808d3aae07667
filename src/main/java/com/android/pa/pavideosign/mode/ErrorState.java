/*
 * Handles errors. On entry it hides the progress indicator and stops the sound; after that every
 * message counts as handled, and any String payload is uploaded through the machine as log text.
 */
package com.android.pa.pavideosign.mode;

import android.os.Message;

import com.android.pa.pavideosign.util.MediaUtils;

/**
 * Description：出错状态：关闭进度框，停止提示音，上传错误日志
 */

public class ErrorState extends VideoState {

    public ErrorState(VideoStateMachine machine) {
        super(machine);

    }

    public void enter() {
        mMachine.dissmissProgress();
        MediaUtils.getMediaUtil().stopMedia();
    }

    public void exit() {

    }

    public boolean handleMessage(Message msg) {
        handled = super.handleMessage(msg);
        if (msg.obj != null && msg.obj instanceof String) {

            mMachine.uploadLogInfo((String) msg.obj);
        }

        return true;
    }
}
