/*
 * Base class for the video-sign states. Each state registers its machine as the request callback
 * of the video manager, logs its enter and exit, and can run an inactivity timeout on the
 * activity's main looper. startTimer arms the timeout, every message passed to handleMessage
 * re-arms it, and exit cancels it. If the timeout fires, TimeHandler sends the machine to its
 * error state and shows a network error dialog. The dialog helpers end the session through the
 * machine once the user confirms.
 */
package com.android.pa.pavideosign.mode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.android.pa.pavideosign.model.VideoSignManager;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.ui.dialog.AlertBuilder;

/**
 * 检查网络超时
 */
public class VideoState implements IState {
    /**
     * 6分钟设置为在无任何动作后的超时时间
     */
    public static final int TIME_OUT_DURATION = 1000 * 60 * 6;
    /**
     * The only message code TimeHandler reacts to; the delay above works out to 1000 * 60 * 6 =
     * 360000 ms.
     */
    public static final int MESSAGE_START_TIME = 0;

    protected Activity mActivity;
    private TimeHandler mHandler;

    protected final String TAG;
    protected final VideoStateMachine mMachine;
    protected boolean handled = false;
    protected VideoSignManager mVideoManager;

    public VideoState(VideoStateMachine machine) {
        mMachine = machine;
        mActivity = mMachine.getActivity();
        TAG = "VideoState_" + getClass().getSimpleName();
        mVideoManager = VideoSignManager.get(mActivity);
        // Every state constructor sets the same machine as callback, so request results reach the
        // machine whichever state was built last.
        mVideoManager.setRequestCallBack(mMachine);
    }

    protected void showToast(String message) {
        if (mActivity != null) {
            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The handler is created lazily on the main looper, so the timeout fires on the UI thread;
     * calling this again only restarts the countdown.
     */
    protected void startTimer() {
        if (mHandler == null) {
            Looper looper = mActivity.getMainLooper();
            mHandler = new TimeHandler(looper);
        }

        resetTimer();
    }

    /**
     * Does nothing until startTimer has created the handler; otherwise it drops any pending
     * timeout and schedules a fresh one, so the deadline is 360000 ms after the latest call.
     */
    private void resetTimer() {
        if (mHandler != null) {
            if (mHandler.hasMessages(MESSAGE_START_TIME)) {
                mHandler.removeMessages(MESSAGE_START_TIME);
            }

            mHandler.sendEmptyMessageDelayed(MESSAGE_START_TIME, TIME_OUT_DURATION);
        }
    }

    /**
     * The handler is dropped only when a timeout is still pending; if one already fired, the
     * handler is kept and the next startTimer reuses it.
     */
    private void endTimer() {
        if (mHandler != null && mHandler.hasMessages(MESSAGE_START_TIME)) {
            mHandler.removeMessages(MESSAGE_START_TIME);
            mHandler = null;
            Log.i(TAG, "remove message");
        }
    }

    @Override
    public void enter() {
        Log.i(TAG, getName() + " enter");
    }

    @Override
    public void exit() {
        Log.i(TAG, getName() + " exit");
        endTimer();
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Re-arms the timeout on every message and returns false, so the machine's own handler still
     * processes it; the local variable shadows the field, which stays unchanged.
     */
    @Override
    public boolean handleMessage(Message message) {
        boolean handled = false;
        //网络超时
        resetTimer();
        return handled;
    }

    /**
     * 网络链接超时
     */
    protected void onConnectionTimeOut() {
        // Falls back to the app's top activity when this state has none; confirming the dialog
        // moves the machine into its recycler state.
        if (mActivity == null) {
            mActivity = GlobalApp.topActivity;
        }

        AlertHelper.newBuilder(mActivity)
                .setButtons((CharSequence) "确定").setMessage("很抱歉，当前服务繁忙，请稍后重试")
                .setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder alert, int button) {
                        mMachine.finishPAVideo();
                    }
                }).show();
    }

    /**
     * 网络异常，影响视频双方连接中断
     */
    protected void onVideoNetworkError() {
        if (mActivity == null) {
            mActivity = GlobalApp.topActivity;
        }

        AlertHelper.newBuilder(mActivity)
                .setButtons((CharSequence) "确定").setMessage("网络异常，面签已中断，请稍后重新发起面签")
                .setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder alert, int button) {
                        mMachine.finishPAVideo();
                    }
                }).show();
    }

    protected void onVideoNetworkFinish() {
        if (mActivity == null) {
            mActivity = GlobalApp.topActivity;
        }

        AlertHelper.newBuilder(mActivity)
                .setButtons((CharSequence) "确定").setMessage("网络异常，面签已中断，请稍后重新发起面签")
                .setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder alert, int button) {
                        // Unlike the other dialogs, this one also opens the result page after
                        // recycling.
                        mMachine.finishPAVideo();
                        mMachine.onVideoFinished();
                    }
                }).show();
    }

    protected Message obtrainMessage(int what, String obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        return msg;
    }

    public class TimeHandler extends Handler {
        public TimeHandler(Looper looper) {
            super(looper);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reports the timeout to the machine first, which switches to the error state and
                // hands it this message, then shows the dialog.
                case MESSAGE_START_TIME:
                    mMachine.onStateError(msg);
                    onVideoNetworkError();
                    break;

                default:
                    break;
            }
        }
    }
}
