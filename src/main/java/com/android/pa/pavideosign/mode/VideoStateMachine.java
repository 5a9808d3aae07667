/*
 * Drives a video-sign session as a state machine whose states are all created up front and
 * switched through transToState. Results from the video manager and the HTTP layer arrive through
 * onRequestFinished. They are posted to a MessageHandler on the activity's main looper and offered
 * first to the current state. Only what that state declines reaches the machine's switch, which
 * maps status codes to state changes, toasts or log uploads. Entering the recycler state is
 * terminal, since transToState refuses any later change. startAuth or startVideoCall begin a
 * session, and release or releaseVideo tear it down and finish the activity.
 */
package com.android.pa.pavideosign.mode;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.pa.pavideosign.data.VideoData;
import com.android.pa.pavideosign.http.RequestUtil;
import com.android.pa.pavideosign.http.VideoSignBiz;
import com.android.pa.pavideosign.imp.IProgressCallBack;
import com.android.pa.pavideosign.imp.IRequestCallBack;
import com.android.pa.pavideosign.model.VideoSignManager;
import com.android.pa.pavideosign.plugin.VideoSignTaskPlugin;
import com.android.pa.pavideosign.plugin.VideoSignUiPlugin;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.pingan.pavideo.main.GlobalVarHolder;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class VideoStateMachine implements IRequestCallBack {
    private static final String TAG = "VideoStateMachine";
    /**
     * Session token, sent with log uploads and placed in the result page data.
     */
    public String mToken;
    private onStateChangedListener mStateChangedListener;
    private IdleState mIdleState;
    private AuthState mAuthState;
    private RegisterState mRegisterState;
    private CallState mCallState;
    private ConnectingState mConnectingState;
    private ConnectedState mConnectedState;
    private RecyclerState mRecyclerState;
    private ErrorState mErrorState;
    /**
     * Non-null once construction has entered the idle state; mParentState holds the state left by
     * the latest transition.
     */
    private IState mCurrentState;
    private IState mState;
    private IState mParentState;
    private final Context mContext;
    private final Activity mActivity;
    private String mRoutNumber;
    private VideoSignManager mVideoSignManager;
    private VideoData mVideoData;
    private IProgressCallBack mIProgressCallBack;
    private MessageHandler mMsgHandler;
    /**
     * Set true by startAuth and false by startVideoCall; together with mNeedAuth it decides where
     * a successful SIP registration leads.
     */
    private boolean isAuthFlow;//是认证流程的视频
    private boolean mNeedAuth;

    public void setOnStateChangedListener(
            onStateChangedListener stateChangedListener) {
        mStateChangedListener = stateChangedListener;
    }

    public void switchAudio() {
        mVideoSignManager.switchAudio();
    }

    public boolean isAudioOn() {
        return mVideoSignManager.isAudioOn();
    }

    public void toggleCamera() {
        mVideoSignManager.toggleCamera();
    }

    public VideoData getVideoData() {
        return mVideoData;
    }

    public void setProgressCallback(IProgressCallBack callback) {
        mIProgressCallBack = callback;
    }

    public String getUUID() {
        return mVideoSignManager.getUUID();
    }

    /**
     * Can be called from any thread: the result is wrapped in a Message targeted at mMsgHandler,
     * so all handling happens on the main looper in posting order.
     */
    @Override
    public void onRequestFinished(int what, Object obj) {
        Message message = Message.obtain(mMsgHandler, what, obj);
        Log.d(TAG, " onRequestFinished msg = :" + message.toString());
        mMsgHandler.sendMessage(message);
    }

    /**
     * 状态回调Listener
     */
    public interface onStateChangedListener {
        void onStateChange(IState currentState, IState parentState);
    }

    public class MessageHandler extends Handler {
        private VideoStateMachine mMachine;

        public MessageHandler(Looper looper, VideoStateMachine machine) {
            super(looper);
            mMachine = machine;
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 在子类的状态不能处理时本身才对消息进行处理
            if (!mMachine.handleMessage(msg) && mActivity != null) {
                int wht = msg.what;
                Object object = msg.obj;
                String error = "";
                if (object instanceof String) {
                    error = String.valueOf(object);
                }

                Log.i(TAG, "MessageHandler stateNot handled wht = " + wht);

                switch (wht) {
                    case STATUS_SIP_REG_OK: //注册成功
                        // A pure auth flow started by startAuth returns to idle after registering.
                        // A call flow goes on to place the call, and so does an auth flow where
                        // mNeedAuth is still true from an earlier startVideoCall.
                        if (isAuthFlow && !mNeedAuth) {
                            transToState(mIdleState);
                        } else {
                            transToState(mCallState);
                        }
                        break;
                    case STATUS_CALL_RINGING://视频转接中
                        transToState(mConnectingState);
                        break;
                    case STATUS_CALL_CONNECTED://接通后切换到接通状态
                        Log.d(TAG, "STATUS_CALL_CONNECTED--" + "(String)obj=" + error);
                        transToState(mConnectedState);
                        break;
                    case STATUS_CALL_INCOMING:
                        Log.d(TAG, "STATUS_CALL_INCOMING");
                        break;
                    case STATUS_SIP_UN_REG_OK:
                        Log.d(TAG, "STATUS_SIP_UN_REG_OK--" + "注销成功");
                        break;
                    case STATUS_CALL_NOT_ONLINE:
                    case STATUS_CALL_OUT_CAREMAFAILED:
                    case STATUS_CALL_IN_CAREMAFAILED:
                        // The state switch must come first, because the rebuilt message is routed
                        // through mMachine.handleMessage to whatever state is now current. For
                        // code 19 with error text busy, obj becomes IM_CALL_19_busy. If the
                        // machine is already recycling, the switch is refused and the recycler
                        // state receives the message instead.
                        transToState(mErrorState);
                        Message message = new Message();
                        message.what = wht;
                        message.obj = "IM_CALL_" + wht + "_" + error;
                        mMachine.handleMessage(message);
                        break;
                    case STATUS_NET_SIP:
                        Log.e(TAG, error);
                        break;
                    case STATUS_PERMISSION_ERROR:
                        Toast.makeText(mActivity, "权限错误!", Toast.LENGTH_SHORT).show();
                        // The uploaded text has the form IM_SDK_<code>_<error>, e.g.
                        // IM_SDK_20_denied.
                        uploadLogInfo("IM_SDK_" + wht + "_" + error);
                        break;
                    case STATUS_HEADSET_CONNECTED:
                        Toast.makeText(mActivity, "插入耳机!", Toast.LENGTH_SHORT).show();
                        break;
                    case STATUS_HEADSET_NOT_CONNECTED:
                        Toast.makeText(mActivity, "拔出耳机!", Toast.LENGTH_SHORT).show();
                        break;
                    case STATUS_MEDIA_VOLUME:
                        Toast.makeText(mActivity, "当前音量过小,可能影响通话!", Toast.LENGTH_SHORT).show();
                        break;
                    case STATUS_NET_DISCONNECTED:
                        transToState(mErrorState);
                        break;
                    case STATUS_MCP_CALL_DO_F:
                        transToState(mErrorState);
                        break;
                    case STATUS_RECORDER_CAMERA_NOT_FOUND:
                    case STATUS_RECORDER_CAMERA_START_FAILED:
                        // Same order as the call failures above, with an IM_Camera_ prefix on the
                        // text passed on.
                        transToState(mErrorState);
                        Message msgErr = new Message();
                        msgErr.what = wht;
                        msgErr.obj = "IM_Camera_" + wht + "_" + error;
                        mMachine.handleMessage(msgErr);
                        break;
                    case 200://进入注册状态并开启定时刷新
                        transToState(mRegisterState);
                        // The periodic refresh started here is stopped again in release.
                        RequestUtil.startTimerRefresh();
                        break;
                    case 225://上传日志
                        uploadLogInfo(error);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Order matters here. mActivity must be set before the states are built, because each state
     * constructor reads it through getActivity. The handler must exist before the first
     * transition, because transToState ignores calls while mMsgHandler is null.
     */
    public VideoStateMachine(Context context) {
        mContext = context;
        mActivity = ViewUtils.unwrapActivity(mContext);
        mVideoSignManager = VideoSignManager.get(context);
        initStatas();
        initVideoMachine();
    }

    private void initStatas() {
        mIdleState = new IdleState(this);
        mAuthState = new AuthState(this);
        mRegisterState = new RegisterState(this);
        mCallState = new CallState(this);
        mConnectingState = new ConnectingState(this);
        mConnectedState = new ConnectedState(this);
        mRecyclerState = new RecyclerState(this);
        mErrorState = new ErrorState(this);

    }

    private void initVideoMachine() {
        // mActivity is dereferenced here, so construction fails if the context did not unwrap to
        // an activity.
        final Looper looper = mActivity.getMainLooper();
        mMsgHandler = new MessageHandler(looper, this);
        initState();
    }

    public MessageHandler getMsgHandler() {
        return mMsgHandler;
    }

    /**
     * isAuthFlow is assigned after the transition, so AuthState.enter still sees the value left by
     * the previous session.
     */
    public void startAuth(String token, VideoData videoData) {
        mToken = token;
        initVideoArgs(videoData);
        transToState(mAuthState);
        isAuthFlow = true;
    }

    /**
     * The SDK views are bound before any transition; needAuth picks the auth state or goes
     * straight to calling.
     */
    public void startVideoCall(VideoData videoData, ViewGroup floatUI, SurfaceView localView, SurfaceView remoteView, String token, boolean needAuth) {
        mToken = token;
        mNeedAuth = needAuth;
        initVideoArgs(videoData);
        mVideoSignManager.initVideoSdk(floatUI, localView, remoteView);
        if (mNeedAuth) {
            transToState(mAuthState);
        } else {
            transToState(mCallState);
        }
        isAuthFlow = false;
    }

    /**
     * videoData must not be null. Its route number is cached for getRouterNumber, and its MCP core
     * URL is set on RequestUtil for every later request.
     */
    private void initVideoArgs(VideoData videoData) {
        mVideoData = videoData;
        mRoutNumber = mVideoData.getRouteNo();
        RequestUtil.setMCPUrl(videoData.getSdkMcpCoreUrl());
    }

    private void initState() {
        transToState(mIdleState);
    }

    public void finishPAVideo() {
        transToState(mRecyclerState);
    }


    public void unRegister() {
        mVideoSignManager.unRegister();
    }

    /**
     * Hangs up before unregistering and releasing.
     */
    public void releaseVideo() {
        if (mVideoSignManager != null) {
            mVideoSignManager.hangup();
        }
        unRegister();
        release();
    }

    /**
     * 资源释放
     */
    public void release() {
        RequestUtil.stopTimerRefresh();
        RequestUtil.releaseByPost(GlobalVarHolder.account, mMsgHandler);
        mVideoSignManager.freeResource();
        // The activity is finished only if it is not already finishing, so a second release does
        // not finish it again.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getRouterNumber() {
        return mRoutNumber;
    }

    /**
     * The error state receives the message directly rather than through the handler, even when the
     * transition was refused because the machine is recycling.
     */
    public void onStateError(Message message) {
        transToState(mErrorState);
        mErrorState.handleMessage(message);
    }

    public void showProgress(String msg) {
        if (mIProgressCallBack != null) {
            mIProgressCallBack.show(msg);
        }
    }

    public void dissmissProgress() {
        if (mIProgressCallBack != null) {
            mIProgressCallBack.dismiss();
        }
    }

    /**
     * Opens the result page in a CommonActivity, passing the UI and task plugin classes and a JSON
     * payload that carries mToken. A JSONException only prints its trace, and the partly filled
     * JSON is still sent. Falls back to the top activity when this machine has none.
     */
    public void onVideoFinished() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_ui_plugin", VideoSignUiPlugin.class);
        bundle.putSerializable("key_default_task_plugin", VideoSignTaskPlugin.class);
        bundle.putString("fragment_instace", GarriraRootViewController.class.getName());
        bundle.putBoolean("title_style_white", true);
        JSONObject json = new JSONObject();
        try {
            json.put("webUrl", "https://m.host.example/m-facesign/app/facesign/#/result?token=");
            json.put("refreshType", "0");
            json.put("webViewLoadType", "1");
            json.put("token", mToken);
            json.put("faceType", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bundle.putString("LAST_PAGE_DATA", json.toString());
        JumpRouter.with(mActivity == null ? GlobalApp.topActivity : mActivity).setBundle(bundle).start(CommonActivity.class);
    }

    /**
     * Creates a new VideoSignBiz on each call and sends the message tagged with the session token.
     */
    public void uploadLogInfo(String message) {
        VideoSignBiz downloadBizImp = new VideoSignBiz(mActivity);
        downloadBizImp.updateLogInfo(mToken, message);
    }

    private boolean handleMessage(Message msg) {
        return mCurrentState.handleMessage(msg);
    }

    public void transToState(IState iState) {
        // A transition is ignored when the target is already current, the handler does not exist
        // yet, or the current state is RecyclerState. Otherwise the old state exits before the new
        // one enters, and the listener gets (new, old). For example, going from idle to call gives
        // onStateChange(callState, idleState).
        if (iState != mCurrentState && mMsgHandler != null && (mCurrentState == null || !(mCurrentState instanceof RecyclerState))) {
            mParentState = mCurrentState;
            if (mParentState != null) {
                mParentState.exit();
            }
            mCurrentState = iState;
            mCurrentState.enter();
            if (mStateChangedListener != null) {
                mStateChangedListener.onStateChange(mCurrentState, mParentState);
            }
        }
    }

    public boolean isVideoConnected() {
        // True only while the current state is ConnectedState.
        return mCurrentState == null ? false : mCurrentState instanceof ConnectedState;
    }

    /**
     * Codes that arrive as Message.what through onRequestFinished. A code the current state
     * declines and MessageHandler's switch does not list falls to its default branch and is
     * dropped.
     */
    public static final int FETCH_INIT_DATA_MESSAGE = 0;
    public static final int STATUS_NET_VIDEO = 10;
    public static final int STATUS_NET_POOL = 903;

    public static final int STATUS_SIP_REG_OK = 1;//注册成功
    public static final int STATUS_CALL_CONNECTED = 5;  //拨打成功
    public static final int STATUS_CALL_INCOMING = 7;
    public static final int STATUS_NET_CONNECTED = 901;  //在线
    public final static int STATUS_SIP_UN_REG_OK = 3;  //注销成功
    public static final int STATUS_CALL_RINGING = 4;
    public final static int STATUS_SIP_REG_FAILED = 2;  //注册失败
    public final static int STATUS_CALL_FAILED = 6;  //拨打失败
    public final static int STATUS_CALL_IDLE = 8;
    public final static int STATUS_CALL_NOT_ONLINE = 19;  //不在线
    public final static int STATUS_CALL_OUT_CAREMAFAILED = 23;
    public final static int STATUS_NET_DISCONNECTED = 902;// 网络中断
    public final static int STATUS_CALL_IN_CAREMAFAILED = 24;
    public final static int STATUS_NET_SIP = 15;
    public static final int STATUS_CALL_REFUSED = 11;  //请求呼叫被拒绝
    public final static int STATUS_CALL_BUSY = 12;  //用户正忙
    public static final int STATUS_CALL_NON_EXIST = 13;  //希望通信的对方不存在
    public static final int STATUS_CALL_AGENT_ALL_BUSY = 14;  //所有坐席忙
    public static final int STATUS_CALL_RTCP_OVERTIME = 21;//RTCP检测超时

    public static final int STATUS_AUTH_ERROR = 401;

    public static final int STATUS_NET_VOICE = 9;
    public static final int STATUS_AUTH_FAILED = 400;
    public static final int STATUS_AUTH_SUCCESS = 420;
    public static final int STATUS_FUNC_ERROR = 999;
    public static final int STATUS_PERMISSION_ERROR = 20;
    public static final int STATUS_HEADSET_CONNECTED = 16;
    public static final int STATUS_HEADSET_NOT_CONNECTED = 17;
    public static final int STATUS_SIP_MSG_RECE = 18;
    public static final int STATUS_MEDIA_VOLUME = 3000;
    public static final int STATUS_CALLING_TIMEOUT = 22;

    public static final int STATUS_MCP_CLIENT_INIT_S = 2001;
    public static final int STATUS_MCP_CLIENT_INIT_F = 2002;
    public static final int STATUS_MCP_RELEASE_EXTENSION_S = 2003;
    public static final int STATUS_MCP_RELEASE_EXTENSION_F = 2004;
    public static final int STATUS_MCP_REGIST_EXTENSION_S = 2005;
    public static final int STATUS_MCP_REGIST_EXTENSION_F = 2006;
    public static final int STATUS_MCP_GET_QUEUE_S = 2007;
    public static final int STATUS_MCP_GET_QUEUE_F = 2008;
    public static final int STATUS_MCP_CALL_DO_S = 2009;
    public static final int STATUS_MCP_CALL_DO_F = 2010;
    public static final int STATUS_MCP_EXTENSION_EMPTY = 2011;

    public static final int STATUS_RECORDER_CAMERA_NOT_FOUND = 1001;
    public static final int STATUS_RECORDER_CAMERA_START_FAILED = 1002;
    public static final int STATUS_RECORDER_FAILED = 1003;
    public static final int STATUS_RECORDER_SUCCESS = 1004;
}
