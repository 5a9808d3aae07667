/*
 * Handles the live call. On entry it hides the progress indicator, stops the connecting sound and
 * tells the video manager the call is connected. A remote hang-up finishes the video and notifies
 * the machine. Call failure or RTCP timeout passes the original message to onStateError and then
 * runs onVideoNetworkFinish.
 */
package com.android.pa.pavideosign.mode;

import android.os.Message;
import android.widget.Toast;

import com.android.pa.pavideosign.imp.IRequestCallBack;
import com.android.pa.pavideosign.util.MediaUtils;
import com.garrira.android.util.Logger;

/**
 * Description：视频已连接，电话接通后的行为
 */

public class ConnectedState extends VideoState {

    public ConnectedState(VideoStateMachine machine) {
        super(machine);

    }

    /**
     * Unlike most states here, enter does not call super.enter().
     */
    public void enter() {

        mMachine.dissmissProgress();
        MediaUtils.getMediaUtil().stopMedia();

        mVideoManager.onVideConnected();
    }


    public void exit() {
        super.exit();
    }
    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;

        // The base handleMessage is never consulted, so handled starts false and stays false for
        // unlisted codes and for the poor-network toast.
        handled = false;
        switch (what) {
            case IRequestCallBack.STATUS_NET_POOL:
                Toast.makeText(mActivity, "当前通话质量不佳!", Toast.LENGTH_SHORT).show();
                break;
            case IRequestCallBack.STATUS_CALL_IDLE:
                Logger.log(TAG, "STATUS_CALL_IDLE");
                Toast.makeText(mActivity, "对方已挂机！", Toast.LENGTH_SHORT).show();
                onVideoHangedup();
                handled = true;
                break;

            case IRequestCallBack.STATUS_CALL_FAILED:
                Logger.log(TAG, "STATUS_CALL_FAILED");
                // The message is forwarded unchanged, so no IM_ log text is built here as the
                // earlier states do.
                mMachine.onStateError(msg);
                onVideoNetworkFinish();
                handled = true;
                break;

            case IRequestCallBack.STATUS_CALL_RTCP_OVERTIME:
                Logger.log(TAG, "STATUS_CALL_CONNECT_FAILED");
                mMachine.onStateError(msg);
                onVideoNetworkFinish();
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    private void onVideoHangedup() {
        mMachine.finishPAVideo();
        mMachine.onVideoFinished();
    }

}
