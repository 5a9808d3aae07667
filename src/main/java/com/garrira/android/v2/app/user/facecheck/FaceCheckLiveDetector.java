/*
 * Wraps the liveness detector: the constructor copies the model files into app storage if needed,
 * configures the detector from the request, runs init once per process and then resets it with
 * this object as callback. Camera frames enter through onPreviewFrame; tips and successful frames
 * return through the CallBackDetect methods, which post them to DetectHandler so the frame
 * listener receives them on that handler's thread.
 */
package com.garrira.android.v2.app.user.facecheck;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;

import com.garrira.android.util.Logger;
import com.pingan.eauthsdk.api.EAuthRequest;
import com.pingan.eauthsdk.util.CopyFileFromAssets;
import com.pingan.paeauth.CallBackDetect;
import com.pingan.paeauth.DetectorParams;
import com.pingan.paeauth.PALivenessDetector;
import com.pingan.paeauth.UserTip;
import com.pingan.paeauth.bean.PALivenessDetectionFrame;

public class FaceCheckLiveDetector extends CallBackDetect implements TextToSpeech.OnInitListener {
    /**
     * Every frame is passed to the detector with these static sizes, 480 by 640 unless changed,
     * whatever the camera reports.
     */
    public static int previewHeight = 640;
    public static int previewWidth = 480;
    /**
     * Static, so detector.init runs for the first instance in the process only; later instances
     * just reset.
     */
    static boolean initDone;
    private static boolean isDebugMode;
    private static float aspectRatio = 1.6F;
    /**
     * Set only in the constructor, so the two-second skip counts from construction and reset does
     * not restart it.
     */
    private long lastDetectTime;
    private PALivenessDetector detector;
    private DetectHandler handler;
    private Activity activity;
    private EAuthRequest request;
    private PALivenessDetectionFrame lastFrame;

    public FaceCheckLiveDetector(Activity activity, EAuthRequest request, FaceCheckFrameListener uiListener) {
        this.lastDetectTime = 0;
        this.detector = null;
        this.lastFrame = new PALivenessDetectionFrame();
        this.handler = new DetectHandler(uiListener);
        this.lastDetectTime = System.currentTimeMillis();
        this.activity = activity;
        this.request = request;
        if(this.detector == null) {
            String modelPath = activity.getApplicationContext().getFilesDir().getAbsolutePath();
            // This one cascade file marks the models as present; if it is missing, the whole model
            // set is copied from assets.
            if(CopyFileFromAssets.fileIsExists(modelPath + "/haarcascade_frontalface_alt2.xml")) {
                Logger.debug("FaceCheckLiveDetect", "模型文件已经拷贝");
            } else {
                CopyFileFromAssets.copyAllModel(activity, modelPath);
                Logger.debug("FaceCheckLiveDetect", "模型文件拷贝完成");
            }

            DetectorParams params = new DetectorParams();
            params.setPALivenessDetectorStepTimeLimit(10);
            params.setPALivenessDetectorModelPath(modelPath);
            // Random mode is 0 when isAddActive is false, 1 when isAddActive and isMouseActive are
            // both true, otherwise 2.
            if(!request.isAddActive()) {
                params.setPALivenessDetectorActiveRandomMode(0);
            } else if(request.isAddActive() && request.isMouseActive()) {
                params.setPALivenessDetectorActiveRandomMode(1);
            } else {
                params.setPALivenessDetectorActiveRandomMode(2);
            }

            this.detector = PALivenessDetector.getInstance(params);
            this.detector.setOutTime(this.request.getOutTime());
            this.detector.setShowLTRBWarn(this.request.getShowLTRBWarn());
        }

        if(!initDone) {
            initDone = true;
            this.detector.init(this);
        }

        // Runs for every instance, passing this object as callback even when init was skipped
        // above.
        this.detector.reset(this);
    }

    public void setUpsideDown(boolean isUpsideDown) {
        this.detector.setIsUpsideDown(isUpsideDown);
    }

    public void onPreviewFrame(byte[] data, Camera camera) {
        // skip frames during the first two seconds after creation
        if(System.currentTimeMillis() - this.lastDetectTime >= 2000L) {
            this.detector.detectWithImage(data, previewWidth, previewHeight);
        }

    }

    @Override
    public void onInit(int status) {
    }

    @Override
    public String BackUserTips(UserTip userTip) {
        // Tips carry only their id, so the listener is called with onFrameResult(id, null, null).
        this.handler.sendEmptyMessage(userTip.getId());
        return null;
    }

    @Override
    public void onDetectionSuccessResult(PALivenessDetectionFrame paLivenessDetectionFrame, UserTip userTip) {
        if(paLivenessDetectionFrame == null || userTip == null) {
            return;
        }

        // The message carries the same frame, so the listener gets onFrameResult(id, frame, null).
        this.lastFrame = paLivenessDetectionFrame;
        Message msg = this.handler.obtainMessage(userTip.getId());
        msg.obj = paLivenessDetectionFrame;
        this.handler.sendMessage(msg);
    }

    public void release() {
        this.detector.release();
    }

    public void reset() {
        if(this.detector != null) {
            this.detector.reset(this);
        }

    }

    /**
     * Built without a Looper, so it is bound to the looper of the thread that constructs the
     * detector, and listener calls run there.
     */
    public static class DetectHandler extends Handler {
        private FaceCheckFrameListener listener;

        public DetectHandler(FaceCheckFrameListener uiListener) {
            this.listener = uiListener;
        }

        @Override
        public void handleMessage(Message msg) {
            // A null listener drops every message; a frame payload is checked before a String one,
            // and any other or missing payload arrives as two nulls.
            if(this.listener != null) {
                if(msg.obj != null) {
                    if(msg.obj instanceof PALivenessDetectionFrame) {
                        this.listener.onFrameResult(msg.what, (PALivenessDetectionFrame) msg.obj, null);
                        return;
                    }

                    if(msg.obj instanceof String) {
                        this.listener.onFrameResult(msg.what, null, (String) msg.obj);
                        return;
                    }
                }

                this.listener.onFrameResult(msg.what, null, null);
            }

        }
    }
}
