/*
 * Dials the video server. On entry it shows the progress indicator, plays the connecting sound
 * when an activity is present, places the call with the machine's router number and token, and
 * prepares the camera preview. Call failure, RTCP timeout and a nonexistent call each become a
 * message with log text IM_voiceAndVideoCall(1)_<code>_<info>, passed to the machine's
 * onStateError.
 */
package com.android.pa.pavideosign.mode;

import android.os.Message;

import com.android.pa.pavideosign.imp.IRequestCallBack;
import com.android.pa.pavideosign.util.MediaUtils;
import com.garrira.android.util.Logger;

/**
 * Description：正在拨打视频电话，同时打开摄像头，显示预览画面
 */

public class CallState extends VideoState {

    public CallState(VideoStateMachine machine) {
        super(machine);

    }

    public void enter() {
        super.enter();
        mMachine.showProgress(null);//显示连接转轮
        // Playing the sound needs the activity; without one the call still proceeds, just
        // silently.
        if (mActivity != null)
            MediaUtils.getMediaUtil().playMedia(mActivity);//播放连接音乐
        startVideoCall();
    }

    public void exit() {
        super.exit();
    }

    private void startVideoCall() {
        String no = mMachine.getRouterNumber();
        String token = mMachine.mToken;
        // The token is read from the machine when the state is entered. The call is placed first
        // and the preview prepared afterward.
        mVideoManager.callVideoServer(no, token);
        mVideoManager.preparePreview();

    }

    @Override
    public boolean handleMessage(Message msg) {
        handled = super.handleMessage(msg);
        int what = msg.what;
        String info = "";

        Object log = msg.obj;
        if (log instanceof String) {
            info = String.valueOf(log);
        }
        switch (what) {
            case IRequestCallBack.STATUS_CALL_FAILED:
                Logger.log(TAG, "STATUS_CALL_FAILED");
                msg = obtrainMessage(what, "IM_voiceAndVideoCall(1)_" + what + "_" + info);
                mMachine.onStateError(msg);
                // Unlike the RTCP and nonexistent-call cases, a plain call failure also runs
                // onVideoNetworkError after the toast.
                showToast("连接失败，请稍后重试");
                onVideoNetworkError();
                handled = true;
                break;

            case IRequestCallBack.STATUS_CALL_RTCP_OVERTIME:
                Logger.log(TAG, "STATUS_CALL_CONNECT_FAILED");
                msg = obtrainMessage(what, "IM_voiceAndVideoCall(1)_" + what + "_" + info);
                mMachine.onStateError(msg);
                showToast("网络不畅，请稍后重试");
                handled = true;
                break;
            case IRequestCallBack.STATUS_CALL_NON_EXIST:
                Logger.log(TAG, "STATUS_CALL_NON_EXIST");
                msg = obtrainMessage(what, "IM_voiceAndVideoCall(1)_" + what + "_" + info);
                mMachine.onStateError(msg);
                handled = true;
                break;

            default:
                break;
        }
        return handled;
    }
}
