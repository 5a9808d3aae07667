/*
 * The first active step of the video flow. On entry it starts SDK initialization with the device
 * IMEI and the channel, key and URL held in the machine's VideoData, then waits for result
 * messages. Authorization success triggers the extension request, whose reply comes back through
 * the machine's message handler. Authorization failure, an empty extension, and codes 201 and 204
 * are each wrapped in a new message and passed to the machine's onStateError.
 */
package com.android.pa.pavideosign.mode;

import android.os.Message;

import com.android.pa.pavideosign.data.VideoData;
import com.android.pa.pavideosign.http.RequestUtil;
import com.android.pa.pavideosign.imp.IRequestCallBack;
import com.garrira.android.util.Logger;
import com.pingan.pavideo.crash.utils.DeviceUtils;

/**
 * Description：正在授权
 */

public class AuthState extends VideoState {

    public AuthState(VideoStateMachine machine) {
        super(machine);

    }

    public void enter() {
        super.enter();
        getInitionalData(mMachine.getVideoData());
    }

    public void exit() {
        super.exit();

    }
    @Override
    public boolean handleMessage(Message msg) {

        // The base class runs first, so its result is kept for every code this switch does not
        // match.
        handled = super.handleMessage(msg);
        int what = msg.what;
        String info = "";

        Object log = msg.obj;
        // Only a String payload goes into the log text; any other payload leaves info empty.
        if (log instanceof String) {
            info = String.valueOf(log);
        }
        switch (what) {
            case 201:
                msg = obtrainMessage(what, info);
                mMachine.onStateError(msg);
                handled = true;
                break;
            case 204:
                msg = obtrainMessage(what, info);
                mMachine.onStateError(msg);
                handled = true;
                break;
            case IRequestCallBack.STATUS_AUTH_FAILED:
            case IRequestCallBack.STATUS_AUTH_ERROR:
                Logger.log(TAG, "STATUS_AUTH_FAILED--认证失败");
                showToast("认证失败");
                // The log text has the form IM_auth_<code>_<info>; for example, code 401 with
                // payload "timeout" gives IM_auth_401_timeout.
                msg = obtrainMessage(what, "IM_auth_" + what + "_" + info);
                mMachine.onStateError(msg);
                handled = true;
                break;
            case IRequestCallBack.STATUS_AUTH_SUCCESS:
                Logger.log(TAG, "STATUS_AUTH_SUCCESS--认证成功");
                // The reply goes to the machine's handler, so the outcome arrives later as a new
                // message rather than in this call.
                RequestUtil.getExtension(mActivity, mMachine.getMsgHandler());
                handled = true;
                break;

            case IRequestCallBack.STATUS_MCP_EXTENSION_EMPTY:
                msg = obtrainMessage(what, "IM_auth_" + what + "_" + info);
                mMachine.onStateError(msg);
                handled = true;
                break;

            default:
                break;
        }
        return handled;
    }


    private void getInitionalData(VideoData data) {

        String myPhoneNum = DeviceUtils.getImei(mActivity);
        // A missing IMEI is replaced by a placeholder, so initSDK always receives a non-null id.
        if (null == myPhoneNum) {
            myPhoneNum = "null--";
        }
        String channel = data.getSdkChannel();
        String key = data.getSdkKey();
        String url = data.getSdkAndroidUrl();

        mVideoManager.initSDK(myPhoneNum, channel, key, url);

    }
}
