/*
 * Registers with the video service by calling the manager's register with 0 on entry. Registration
 * failure, call failure and RTCP timeout then become messages with log text
 * IM_register_<code>_<info>, passed to the machine's onStateError.
 */
package com.android.pa.pavideosign.mode;

import android.os.Message;

import com.android.pa.pavideosign.imp.IRequestCallBack;
import com.garrira.android.util.Logger;

/**
 * Description：注册视频服务
 */

public class RegisterState extends VideoState {

    public RegisterState(VideoStateMachine machine) {
        super(machine);

    }

    public void enter() {
        super.enter();
        mVideoManager.register(0);

    }
    public void exit() {
        super.exit();

    }
    public boolean handleMessage(Message msg) {
        // Codes not listed below keep the result from the base class.
        handled = super.handleMessage(msg);
        Object log = msg.obj;
        String info = "";
        if (log instanceof String) {
            info = String.valueOf(log);
        }
        int what = msg.what;
        switch (what) {
            // A registration failure is only logged; the two network cases below also tell the
            // user to retry later.
            case IRequestCallBack.STATUS_SIP_REG_FAILED:	//注册失败
                Logger.log(TAG, "STATUS_SIP_REG_FAILED--注册失败");
                msg = obtrainMessage(what, "IM_register_" + what + "_" + info);
                mMachine.onStateError(msg);
                handled = true;
                break;

            case IRequestCallBack.STATUS_CALL_FAILED:
                Logger.log(TAG, "STATUS_CALL_FAILED");
                msg = obtrainMessage(what, "IM_register_" + what + "_" + info);
                mMachine.onStateError(msg);
                showToast("网络不畅，请稍后重试");
                handled = true;
                break;

            case IRequestCallBack.STATUS_CALL_RTCP_OVERTIME:
                Logger.log(TAG, "STATUS_CALL_CONNECT_FAILED");
                msg = obtrainMessage(what, "IM_register_" + what + "_" + info);
                mMachine.onStateError(msg);
                showToast("网络不畅，请稍后重试");
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

}
