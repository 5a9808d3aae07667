/*
 * Places the call and records its session parameters. On entry it takes an id from the machine and
 * sends the call request with it through RequestUtil. Alongside that, it posts the id, account,
 * token and SBC address to the server through VideoSignBiz. It then reacts to call events arriving
 * as messages: most failures are logged through onStateError with an IM_register_ or
 * IM_voiceAndVideoCall(1)_ prefix, and end via onVideoNetworkError or onConnectionTimeOut.
 */
package com.android.pa.pavideosign.mode;

import android.os.Message;
import android.widget.Toast;

import com.android.pa.pavideosign.http.RequestUtil;
import com.android.pa.pavideosign.http.VideoSignBiz;
import com.android.pa.pavideosign.imp.IRequestCallBack;
import com.android.pa.pavideosign.util.MediaUtils;
import com.garrira.android.util.Logger;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.pingan.pavideo.main.GlobalVarHolder;

/**
 * Description：发起呼叫并绑定SDK参数
 */

public class ConnectingState extends VideoState {

    /**
     * Set on each entry; the same value goes to both callDo and bindSdkArgs.
     */
    private String mCallId;

    public ConnectingState(VideoStateMachine machine) {
        super(machine);

    }

    public void enter() {
        super.enter();
        mCallId = mMachine.getUUID();
        // callDo reports back through the machine's handler, not a return value. Binding starts
        // right after, without waiting for that reply.
        RequestUtil.callDo(mCallId, mMachine.getMsgHandler());
        bindSDKParams(mCallId);

    }

    public void exit() {
        super.exit();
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
            // A successful call request needs no action; the state keeps waiting for call events.
            case IRequestCallBack.STATUS_MCP_CALL_DO_S:
                handled = true;
                break;

            case IRequestCallBack.STATUS_CALL_FAILED:
                Logger.log(TAG, "STATUS_CALL_FAILED");
                msg = obtrainMessage(what, "IM_register_" + what + "_" + info);
                mMachine.onStateError(msg);
                showToast("连接失败，请稍后重试");
                onVideoNetworkError();
                handled = true;
                break;

            case IRequestCallBack.STATUS_CALL_RTCP_OVERTIME:
                Logger.log(TAG, "STATUS_CALL_CONNECT_FAILED");
                msg = obtrainMessage(what, "IM_register_" + what + "_" + info);
                mMachine.onStateError(msg);
                onVideoNetworkError();
                handled = true;
                break;
            // Timeout, refusal and busy line all end through onConnectionTimeOut. Only refusal
            // shows a toast. Timeout uses the IM_register_ prefix, while the other two use
            // IM_voiceAndVideoCall(1)_.
            case IRequestCallBack.STATUS_CALLING_TIMEOUT:
                Logger.log(TAG, "STATUS_CALLING_TIMEOUT");
                msg = obtrainMessage(what, "IM_register_" + what + "_" + info);
                mMachine.onStateError(msg);
                onConnectionTimeOut();
                handled = true;
                break;
            case IRequestCallBack.STATUS_CALL_REFUSED:
                Logger.log(TAG, "STATUS_CALL_REFUSED");
                Toast.makeText(mActivity, "对方拒绝", Toast.LENGTH_SHORT).show();
                msg = obtrainMessage(what, "IM_voiceAndVideoCall(1)_" + what + "_" + info);
                mMachine.onStateError(msg);
                onConnectionTimeOut();
                handled = true;
                break;
            case IRequestCallBack.STATUS_CALL_BUSY:
                Logger.log(TAG, "STATUS_CALL_BUSY");
                msg = obtrainMessage(what, "IM_voiceAndVideoCall(1)_" + what + "_" + info);
                mMachine.onStateError(msg);
                onConnectionTimeOut();
                handled = true;
                break;

            // "All agents busy" only silences the connecting sound; it neither ends the call nor
            // logs an error.
            case IRequestCallBack.STATUS_CALL_AGENT_ALL_BUSY:
                Logger.log(TAG, "STATUS_CALL_AGENT_ALL_BUSY");
                MediaUtils.getMediaUtil().stopMedia();
                handled = true;
                break;

            // An idle call before connection ends the attempt without logging an error.
            case IRequestCallBack.STATUS_CALL_IDLE:
                Logger.log(TAG, "STATUS_CALL_IDLE");
                onConnectionTimeOut();
                handled = true;
                break;

            // A poor network shows a toast but leaves handled as the base class set it.
            case IRequestCallBack.STATUS_NET_POOL:
                showToast("当前通话质量不佳");
                break;
            default:
                break;
        }
        return handled;
    }

    private void bindSDKParams(String callId) {

        // Declared final so the failure callback can reuse it for the log upload.
        final String token = mMachine.mToken;
        if (mActivity != null) {
            VideoSignBiz mBiz = new VideoSignBiz(mActivity);
            // The SBC address is passed as host and port joined by a colon.
            String callServer = GlobalVarHolder.SBCIP + ":" + GlobalVarHolder.SBCPort;
            mBiz.bindSdkArgs(callId, GlobalVarHolder.account, token, callServer, new ResponseCallback<JsonModel>(mActivity) {
                // A successful bind needs no further action.
                @Override
                public void onMappSuccess(JsonModel m, ResponseInfo res) {
                }

                // On failure, the server's code and message are uploaded as
                // IM_band-sdk-param_<code>_<message> with the same token.
                @Override
                public void onMappFailure(JsonModel m, ResponseInfo res) {

                    // Checked again at reply time, because the callback runs later than the check
                    // in bindSDKParams.
                    if (ConnectingState.this.mActivity != null) {
                        VideoSignBiz mBiz = new VideoSignBiz(ConnectingState.this.mActivity);
                        mBiz.updateLogInfo(token, "IM_band-sdk-param_" + res.getCode() + "_" + res.getMessage());
                    }
                }
            });
        }
    }
}
