/*
 * Runs the checks that come before a video signing session: camera, then microphone, then network
 * type, and finally starts a VideoStateMachine authentication. checkArgs stores the token and
 * VideoData and starts the chain, and each step calls the next only when it passes or the user
 * confirms. If either device check fails, an alert names the failing devices and the chain stops
 * there. When the machine moves from IdleState to RegisterState, the checker opens
 * VideoSignFragment inside CommonActivity with the same token and data, dismisses the loading
 * indicator and finishes its own activity.
 */
package com.android.pa.pavideosign.model;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;

import com.android.pa.pavideosign.VideoSignFragment;
import com.android.pa.pavideosign.data.VideoData;
import com.android.pa.pavideosign.mode.ErrorState;
import com.android.pa.pavideosign.mode.IState;
import com.android.pa.pavideosign.mode.IdleState;
import com.android.pa.pavideosign.mode.RegisterState;
import com.android.pa.pavideosign.mode.VideoStateMachine;
import com.garrira.android.cat.NetworkTypeDetector;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;

public class VideoSignChecker {
    private static final String TAG = VideoSignChecker.class.getSimpleName();

    /**
     * Read later by prepareVidoSignArgs and jumpToVideoSignActivity, so it must be set through
     * checkArgs first.
     */
    String mToken;

    private Activity mActivity;

    private VideoData mVideoData;

    public VideoSignChecker(Activity activity) {
        mActivity = activity;
    }

    /**
     * Entry point; the token and video data stored here are what startAuth and the page bundle use
     * later.
     */
    public void checkArgs(String token, VideoData videoData) {
        mToken = token;
        mVideoData = videoData;
        checkPermission();
    }

    private void prepareVidoSignArgs() {
        if (mActivity != null) {
            // A new machine is created on every call, and the listener is attached only after
            // startAuth has been called.
            VideoStateMachine stateMachine = new VideoStateMachine(mActivity);
            stateMachine.startAuth(mToken, mVideoData);
            stateMachine.setOnStateChangedListener(mStateChangedListener);
        }
    }

    private VideoStateMachine.onStateChangedListener mStateChangedListener
        = new VideoStateMachine.onStateChangedListener() {
        @Override
        public void onStateChange(IState from, IState to) {
            if (to != null) {
                // Only the Idle to Register transition opens the signing page. Leaving ErrorState
                // just dismisses the loading indicator, and every other transition is ignored.
                if (to instanceof RegisterState && from instanceof IdleState) {
                    if (mActivity != null) {
                        jumpToVideoSignActivity();
                        LoadingHelper.getInstance().dismiss(mActivity);
                    }
                } else if (from instanceof ErrorState) {
                    if (mActivity != null) {
                        LoadingHelper.getInstance().dismiss(mActivity);
                    }
                }
            }
        }
    };

    private void jumpToVideoSignActivity() {

        Bundle args = new Bundle();
        args.putString("token", mToken);
        args.putSerializable("videoData", mVideoData);
        JumpRouter.from(mActivity)
            .withArguments(args)
            .withFragment(VideoSignFragment.class)
            .startIn(CommonActivity.class);
        // The checker's activity is finished after the new page is started, so back navigation
        // does not return to it.
        mActivity.finish();
    }

    private void checkPermission() {
        // Despite the names, these flags become true when the device check fails.
        boolean haveCamere = false;
        boolean haveMic = false;
        String deniedPermission = "";
        if (!isCameraCanUse()) {
            haveCamere = true;
            deniedPermission = deniedPermission + "摄像头";
        }
        if (!isMicrophoneCanUse()) {
            haveMic = true;
            // The separator is added only when the camera also failed. Both failing gives
            // "摄像头、麦克风", and only the microphone failing gives "麦克风".
            deniedPermission = deniedPermission + (haveCamere ? "、麦克风" : "麦克风");
        }
        // Any failure shows the alert, whose button listener does nothing, so no network check or
        // authentication follows.
        if (haveCamere || haveMic) {
            AlertHelper.newBuilder(mActivity)
                .setButtons((CharSequence) "确定")
                .setMessage("无法使用" + deniedPermission + "，请检查是否有使用"
                    + deniedPermission + "权限")
                .setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder builder, int which) {

                    }
                }).show();
        } else {
            checkNetWorkType();
        }
    }

    /**
     * 摄像头是否可用
     */
    public boolean isCameraCanUse() {
        // The permission is checked first, then camera 0 is actually opened and rotated. Any
        // exception counts as unusable, and the camera is released only when opening succeeded.
        boolean canUse = true;
        if (!checkPremission(Manifest.permission.CAMERA)) {
            return false;
        }
        Camera mCamera = null;
        try {
            mCamera = Camera.open(0);
            mCamera.setDisplayOrientation(90);
        } catch (Exception e) {
            canUse = false;
        }
        if (canUse) {
            mCamera.release();
        }
        return canUse;
    }

    /**
     * 麦克风是否可用
     */
    public boolean isMicrophoneCanUse() {
        if (!checkPremission(Manifest.permission.RECORD_AUDIO)) {
            return false;
        }
        boolean canUse;
        // The probe uses 22050 Hz, mono, 16-bit PCM with the minimum buffer size. Any exception
        // from setup or startRecording marks the microphone unusable.
        int frequency = 22050;
        int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        try {
            int minInternalBufferSize = AudioRecord.getMinBufferSize(frequency,
                    channelConfiguration, audioEncoding);
            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
                    channelConfiguration, audioEncoding, minInternalBufferSize);
            audioRecord.startRecording();
            audioRecord.release();
            canUse = true;
        } catch (Exception e) {
            canUse = false;
        }
        return canUse;
    }

    private boolean checkPremission(String permission) {
        // Below API 23 (M) the check uses checkCallingOrSelfPermission, and from M on it uses
        // checkSelfPermission, both against the application context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return GlobalApp.getApp().checkCallingOrSelfPermission(permission)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            return GlobalApp.getApp().checkSelfPermission(permission)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * With no activity, nothing happens and authentication is never started.
     */
    private void checkNetWorkType() {
        if (mActivity != null) {
            NetworkTypeDetector networkTypeDetector = new NetworkTypeDetector(mActivity);
            // any network type other than 1 asks before using mobile data
            if (networkTypeDetector.getNetworkType2() != 1){
                AlertHelper.newBuilder(mActivity).setButtons("取消", "继续")
                    .setMessage("当前处于3G/4G网络，视频面签将消耗流量，是否继续？")
                    .setListener(new AlertHelper.AlertActionListener() {
                        @Override
                        public void onAlertAction(AlertBuilder builder, int which) {
                            // Any other button, including cancel, just closes the dialog without
                            // starting authentication.
                            switch (which) {
                                // continue button
                                case 4:
                                    prepareVidoSignArgs();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).show();
            }else {
                prepareVidoSignArgs();
            }
        }
    }
}
