/*
 * Wraps PAVideoSdkApiManager for the video signing call: SDK setup and registration, calling the
 * server, local and remote view layout, microphone and camera toggles, and teardown. get() lazily
 * creates one shared instance and retargets it to each caller's context. The class also implements
 * IAVCallStatusListener: initSDK with credentials registers it with PAEngine, and it forwards
 * every status to the VideoStateMachine given through setRequestCallBack. callVideoServer needs a
 * prior successful register. initVideoSdk must run before the local view is clicked or laid out,
 * and onVideConnected resizes that view once the call connects.
 */
package com.android.pa.pavideosign.model;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.pa.pavideosign.mode.VideoStateMachine;
import com.android.pa.pavideosign.util.FaceEvent;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.util.Logger;
import com.pingan.pavideo.jni.PAEngine;
import com.pingan.pavideo.main.GlobalVarHolder;
import com.pingan.pavideo.main.IAVCallStatusListener;
import com.pingan.pavideo.main.PAVideoSdkApiManager;

public class VideoSignManager implements IAVCallStatusListener {

    /**
     * Guards creation and retargeting of the shared instance.
     */
    private static Object lock = new Object();

    public static final int MOBILE_PHONE = 0;

    private PAVideoSdkApiManager mApiManager;

    private Context mContext;

    /**
     * Starts true, is flipped by switchAudio and is set back to true by onVideConnected after
     * muting.
     */
    private boolean isAudioOn = true;

    private boolean isFrontCamera = true;

    private SurfaceView mLocalView;

    private Activity mActivity;

    private static VideoSignManager mManager;

    private VideoStateMachine mRequestCallBack;

    /**
     * The shared instance takes each caller's context, so the sign page works with its own
     * activity and not with the finished one that started it. The public constructor bypasses the
     * shared instance.
     */
    public static VideoSignManager get(Context context) {
        synchronized (lock) {
            if (mManager == null) {
                mManager = new VideoSignManager(context);
            } else if (mManager.mContext != context) {
                mManager.mContext = context;
                Activity activity = ViewUtils.unwrapActivity(context);
                mManager.mActivity = activity == null ? GlobalApp.topActivity : activity;
            }
        }
        return mManager;
    }

    public VideoSignManager(Context context) {
        mContext = context;
        mActivity = ViewUtils.unwrapActivity(mContext);
        // Falls back to GlobalApp.topActivity when the context does not unwrap to an Activity.
        if (mActivity == null) {
            mActivity = GlobalApp.topActivity;
        }
        initSDK();
    }

    private void initSDK() {
        mApiManager = PAVideoSdkApiManager
                .getInstance(mActivity);
    }

    public void initSDK(String appId, String appKey, String appSecret,
            String serverUrl) {
        mApiManager.initAPI(appId, appKey, appSecret, serverUrl);
        // From here on, call statuses from the engine arrive in outputAVCallStatus.
        PAEngine.setIAVCallStatusListener(this);
    }

    public void register(int regType) {
        mApiManager.register(regType);
    }

    public void unRegister() {
        // Unregistering is skipped when the SDK does not report a registered state.
        if (mApiManager.isRegisterState()) {
            mApiManager.unregister();
        }
    }

    @Override
    public void outputAVCallStatus(int code, Object obj) {
        // setRequestCallBack must have been called before the engine reports. Codes and objects
        // are passed through unchanged.
        mRequestCallBack.onRequestFinished(code, obj);
    }

    public void setRequestCallBack(VideoStateMachine callBack) {
        mRequestCallBack = callBack;
    }

    public void hangup() {
        if (mApiManager != null && mApiManager.isRegisterState()) {
            mApiManager.hangup();
        }
    }

    public void initVideoSdk(ViewGroup contentView, SurfaceView mSelfView, SurfaceView mOthersWedv) {
        mLocalView = mSelfView;
        mApiManager.initVideoView(contentView, mLocalView, mOthersWedv);
        // The field is replaced by the SDK's own local view, so the click listener goes on that
        // view and not necessarily on the one passed in.
        mLocalView = mApiManager.getSvLocalView();
        mLocalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swithcCamera();
            }
        });
    }

    public void preparePreview(){
        mApiManager.openLocalView();
        mApiManager.addLocalViewToSurface();
    }

    public void callVideoServer(String target, String custom) {
        // Without registration only a toast is shown. Otherwise the global call target and the
        // custom data are set before the call starts.
        if (!mApiManager.isRegisterState()) {
            Toast.makeText(mActivity, "未注册", Toast.LENGTH_SHORT).show();
        } else {
            GlobalVarHolder.callTo = target;
            mApiManager.setCustom(custom);
            mApiManager.voiceAndVideoCall(1);
        }
    }

    public String getUUID(){
        return mApiManager.getUUID();
    }

    public void onVideConnected(){
        mApiManager.openRemoteView();
        mApiManager.reduceLocalView();
        exChangeLocalViewParams();
        if (!isAudioOn) {
            mApiManager.MuteMic(true);
            isAudioOn = true;
        }
    }

    private void exChangeLocalViewParams(){
        SurfaceView svLocalView = mApiManager.getSvLocalView();
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // The small local view is 30% of screen width at a 3:4 ratio: a 1080 px wide screen gives
        // 324 by 432 px.
        float width = metrics.widthPixels * 0.3f;
        float height = width * 4f / 3f;
        // The cast requires the local view's layout params to be FrameLayout.LayoutParams, or be
        // absent so that the branch below creates them.
        ViewGroup.MarginLayoutParams params = (FrameLayout.LayoutParams)svLocalView.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams((int)width, (int)height);
            svLocalView.setLayoutParams(params);
        } else {
            params.width = (int)width;
            params.height = (int)height;
        }
        ((FrameLayout.LayoutParams)params).gravity = Gravity.TOP | Gravity.RIGHT;
        // Width and height edited in place on existing params take effect only after this
        // relayout.
        svLocalView.requestLayout();
    }

    public void freeResource() {
        try{
            // Errors from freeRes are only logged, so the caller's teardown goes on.
            mApiManager.freeRes();
        } catch (Exception e){
            Logger.error("VideoSignManager", "e = " + e.getMessage());
        }
    }

    public boolean isAudioOn() {
        return isAudioOn;
    }

    public void switchAudio() {
        mApiManager.MuteMic(isAudioOn ? false : true);
        if (isAudioOn) {
            isAudioOn = false;
        } else {
            isAudioOn = true;
        }
    }

    public void toggleCamera() {
        mApiManager.toggleCamera();
        // toggleCamera asks the SDK to toggle the camera, whereas swithcCamera, which the
        // local-view tap triggers, calls switchView instead.
        isFrontCamera = isFrontCamera ? false : true;
    }

    public void swithcCamera() {
        // An analytics event is recorded before the views are swapped.
        FaceEvent.event("face_sign_connected", "switch_camera");
        mApiManager.switchView();
    }
}
