/*
 * Runs the customer side of a live video consultation with an advisor: it attaches the conference
 * video view, keeps a running call timer and shows a chat log. Camera, microphone and send
 * controls drive the shared MediaControl and ConferenceController. Consultation end arrives either
 * as an "action:leave" chat message or as a render release, and both paths go through
 * onConsultationEnded, which sets the finished flag. Back-key handling, the first camera hint and
 * the phone-call muting all read the finished, cameraOn and micOn flags. onCreate must run before
 * onCreateView, because the controller it fetches supplies the MediaControl that every later step
 * uses.
 */
package com.garrira.android.v2.app.consultant.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.avatar.AvatarImageCache;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.lutv.ChatListener;
import com.garrira.android.lutv.ConferenceController;
import com.garrira.android.lutv.LuTVView;
import com.garrira.android.lutv.MediaControl;
import com.garrira.android.lutv.RenderReleaseListener;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.consultant.presenter.ConsultantApi;
import com.garrira.android.v2.app.consultant.provider.AgentProvider;
import com.garrira.android.v2.app.consultant.util.ConsultantHelper;
import com.garrira.android.v2.app.consultant.util.RepeatingTask;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.ui.widget.ChatRecordView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import common.util.SoftInputManage;

import extra.view.TitleView;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONObject;

import service.garrira.common.LoginConstants;

public class ConsultantVideoFragment extends GarriraBaseFragmentV2 {
    /**
     * Lifetime of each hint popup in milliseconds (3000), used by showHint before the popup is
     * dismissed.
     */
    private static final int HINT_DELAY = 3 * 1000;
    private Chronometer timer;
    private RelativeLayout videoContainer;
    private EditText inputEditText;
    private Button enterButton;
    private TextView microphoneText;
    private TextView cameraText;

    private ConferenceController conferenceController;
    private MediaControl mediaControl;
    private LuTVView luTVView;
    private RelativeLayout finishContainer;
    private ChatRecordView chatRecordView;
    private TitleView titleView;
    private PopupWindow popupWindow;
    /**
     * True until the "advisor can see you" hint has been shown once; cleared in the camera click
     * handler.
     */
    private boolean firstHint = true;
    /**
     * Starts false to match initLuTVView, which mutes the camera; toggleCamera flips it after
     * switching the media state.
     */
    private boolean cameraOn = false;
    /**
     * Starts true to match initLuTVView, which unmutes the microphone. The phone-state listener
     * also reads it, so an ended call restores only a microphone the user had left on.
     */
    private boolean micOn = true;
    private boolean quitting = false;
    /**
     * Set once the consultation is over; it changes what the back key does and suppresses the
     * first camera hint.
     */
    private boolean finished = false;
    private RepeatingTask repeatingTask = new RepeatingTask();
    private String agentImgUrl = "";
    private String agentQuestion = "";

    /**
     * Each PHONE_STATE broadcast (re)subscribes phoneStateListener to call-state changes; the
     * subscription is removed with LISTEN_NONE in onDestroy.
     */
    private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    };

    /**
     * Mutes the microphone while a phone call is off-hook. When the line goes idle it unmutes only
     * if micOn is true, so a microphone the user closed stays closed after the call.
     */
    final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (micOn) {
                        mediaControl.unmuteMicrophone();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //通话中或者通话中来电话
                    mediaControl.muteMicrophone();
                    break;
            }
        }
    };

    /**
     * Called at the end of initViews, so the receiver lives from view creation until onDestroy
     * unregisters it.
     */
    private void registerPhoneStateListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        getActivity().registerReceiver(phoneStateReceiver, filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement AgentProvider, or this cast throws; the controller is
        // needed before onCreateView reads its MediaControl.
        conferenceController = ((AgentProvider) getActivity()).getAgentManager();
        Bundle bundle = getArguments();
        if (bundle != null) {
            agentImgUrl = bundle.getString("KEY_AGENT_IMG_URL");
            agentQuestion = bundle.getString("KEY_AGENT_QUESTION");
        }
        // Stays on the page only when the login result code is 1 and the logged-in user id matches
        // the stored "lastUserId" value (compared case-insensitively).
        registerChannel(LoginConstants.loginType, new LoginStateListener() {
            @Override
            public void onLoginResult(LoginStateListener.LoginResult result) {
                // Anything but a successful login of the same user goes back to the home page
                if (result.resultCode != 1 || !GlobalApp.user.getUserId().equalsIgnoreCase(
                        SharedPrefsHelper.getInstance().getString("lastUserId"))) {
                    HomeJumpBuilder.create(getActivity()).build();
                }
            }

            @Override
            public String getPageName() {
                return "ConsultantVideoFragment";
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fetched before initViews and initLuTVView, because the click handlers, the phone
        // listener and initLuTVView all call mediaControl.
        mediaControl = conferenceController.getMediaControl();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.finance_fragment_consultant_video, null);
        initViews(view);
        initLuTVView();
        // Runs timeoutRunnable through the repeating task every 300000 ms (five minutes);
        // onHiddenChanged pauses it and onDestroy stops it.
        repeatingTask.start(timeoutRunnable, 300000L);
        setBackModel(new BackModel(ConsultantListFragment.TAG));
        return view;
    }

    /**
     * Binds the widgets, wires the click and touch handlers and sizes the video area. It also
     * starts the call timer, seeds the chat log with the agent's question and registers for
     * phone-state broadcasts.
     */
    private void initViews(final View rootView) {
        timer = (Chronometer) rootView.findViewById(R.id.timer_tv);
        videoContainer = (RelativeLayout) rootView.findViewById(R.id.video_container_rl);
        inputEditText = (EditText) rootView.findViewById(R.id.input_et);
        enterButton = (Button) rootView.findViewById(R.id.enter_btn);
        microphoneText = (TextView) rootView.findViewById(R.id.microphone_operator_tv);
        cameraText = (TextView) rootView.findViewById(R.id.camera_operator_tv);
        chatRecordView = (ChatRecordView) rootView.findViewById(R.id.chat_list_view);
        luTVView = (LuTVView) rootView.findViewById(R.id.video_view);
        finishContainer = (RelativeLayout) rootView.findViewById(R.id.finish_container_rl);
        // Posted so that it runs after layout, when showHint can read cameraText's on-screen
        // position and width to place the popup above it.
        chatRecordView.post(new Runnable() {
            @Override
            public void run() {
                showHint("为保护隐私，您的摄像头暂未开启");
            }
        });
        cameraText.setOnClickListener(clickListener);
        enterButton.setOnClickListener(clickListener);
        microphoneText.setOnClickListener(clickListener);
        // The label is a styled resource string from getSpannedText followed by plain text, and
        // every toggle rebuilds it the same way.
        microphoneText.setText(getSpannedText(R.string.close_microphone));
        microphoneText.append(" 关闭麦克风");
        cameraText.setText(getSpannedText(R.string.open_camera));
        cameraText.append(" 开启摄像头");

        // The title bar is a separate popup with the screen's width and 50 dp of height. It is
        // placed just below the status bar, and posting delays it until the root view is attached.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                titleView = new TitleView(getActivity());
                int height = DensityUtil.dp(50.0F);
                titleView.setLeftText(getResources().getString(R.string.alertclose));
                ViewUtils.setBackgroundCompat(titleView, getResources().getDrawable(R.drawable.consultant_video_title_bg));
                popupWindow = new PopupWindow(titleView, AppStateCache.getInstance().getScreenWidth(), height);
                popupWindow.showAtLocation(rootView, Gravity.LEFT | Gravity.TOP, 0, DensityUtil.getStatusBarHeight(getActivity()));
            }
        });
        // Gives the video area a 4:3 shape at full screen width; for example a 1080 px wide screen
        // gives 1080 * 3 / 4 = 810 px of height.
        float height = AppStateCache.getInstance().getScreenWidth() * 3F / 4;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height);
        videoContainer.setLayoutParams(params);

        // Setting the base to the current elapsed time makes the chronometer count up from zero
        // for this call.
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();

        chatRecordView.setLeftDefaultDrawableId(R.drawable.agent_default_icon);
        chatRecordView.setRightDefaultDrawableId(R.drawable.user_security_head_for_unset);
        chatRecordView.setLeftImageUrl(agentImgUrl);
        chatRecordView.setRightImageUrl(AvatarImageCache.getInstance().getPath());

        // Hides the keyboard when a touch starts on the chat log and returns false, so the event
        // still reaches the list for scrolling.
        chatRecordView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SoftInputManage.hideKeyboard(getActivity());
                }
                return false;
            }
        });
        // The agent's question from the arguments is added with the flag false, the same flag used
        // for messages the user sends; incoming chat messages use true.
        if (StringUtils.isNotEmpty(agentQuestion))
            chatRecordView.addMessage(new ChatRecordView.ChatMessage(agentQuestion, false));
        registerPhoneStateListener();
    }

    /**
     * Stops the polling task, unregisters the phone receiver, detaches the call-state listener and
     * closes the title popup before the base class tears down.
     */
    @Override
    public void onDestroy() {
        repeatingTask.stop();
        getActivity().unregisterReceiver(phoneStateReceiver);
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (popupWindow != null)
            popupWindow.dismiss();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isAfterOnCreate comes from the base fragment; while hidden the repeating status request
        // is paused, and it resumes when the fragment is shown again.
        if (isAfterOnCreate) {
            repeatingTask.setPaused(hidden);
        }
    }

    /**
     * Each tick of repeatingTask issues a record-status request with an empty JSON body; its
     * callback methods have no bodies.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            ResponseCallback cb = new ResponseCallback(getActivity()) {
                @Override
                public void onSuccess(Object data, NetResponse response) {
                }

                @Override
                public void onMappSuccess(JsonModel data, ResponseCallback.ResponseInfo responseInfo) {
                }

                @Override
                public void onMappFailure(JsonModel data, ResponseCallback.ResponseInfo responseInfo) {
                }
            };
            ConsultantApi.getRecordStatus(UrlBuilder.buildJsonParams(new JSONObject()), cb);
            cb.cancel();
        }
    };

    /**
     * Binds the conference to the video view and starts with the camera muted, the microphone and
     * speaker on, matching the initial cameraOn and micOn values.
     */
    private void initLuTVView() {
        conferenceController.attachView(getActivity(), luTVView);
        mediaControl.muteCamera();
        mediaControl.unmuteMicrophone();
        mediaControl.unmuteSpeaker();
        conferenceController.setChatListener(new ChatListener() {
            @Override
            public void onChatMessage(String message) {
                // Messages that arrive after the fragment is detached are ignored.
                if (!isDetached()) {
                    // "action:leave" is the control message that ends the consultation: the UI is
                    // frozen, a dialog offers to leave and the call is cancelled. Any other text
                    // is shown as an incoming chat line.
                    if ("action:leave".equals(message)) {
                        onConsultationEnded();
                        AlertHelper.newBuilder(getActivity())
                                .setMessage("咨询已结束，您可以选择退出或留在当前页面查看聊天记录")
                                .setButtons("退出", "留下")
                                .setListener(new AlertHelper.AlertActionListener() {
                                    @Override
                                    public void onAlertAction(AlertBuilder dialog, int index) {
                                        // Index 1 navigates back using this fragment's back model;
                                        // any other index leaves the user on the page to read the
                                        // chat log.
                                        if (index == 1) {
                                            BackStackManager.handleBack(getActivity(), getBackModel());
                                        }
                                    }
                                }).show();
                        conferenceController.cancelCall();
                        finished = true;
                    } else {
                        chatRecordView.addMessage(new ChatRecordView.ChatMessage(message, true));
                    }
                }
            }
        });
        // A render release also ends the consultation, guarded so that the UI is not touched once
        // the fragment has lost its activity.
        conferenceController.setRenderReleaseListener(new RenderReleaseListener() {
            @Override
            public void onRenderRelease() {
                //通话结束，释放render，结束咨询
                if (!isDetached() && getActivity() != null) {
                    onConsultationEnded();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Puts the page into its ended state: the timer stops, camera and microphone are muted, the
     * finish panel replaces the video and all three controls are disabled and greyed. It may run
     * from both the leave message and the render release.
     */
    private void onConsultationEnded() {
        finished = true;
        timer.stop();
        mediaControl.muteCamera();
        mediaControl.muteMicrophone();
        finishContainer.setVisibility(View.VISIBLE);
        luTVView.setVisibility(View.GONE);
        ViewUtils.setBackgroundCompat(enterButton, GlobalApp.getApp().getResources().getDrawable(R.drawable.shape_gray_oval_v2_bg));
        enterButton.setTextColor(GlobalApp.getApp().getResources().getColor(R.color.color_9dacb6));
        enterButton.setEnabled(false);
        cameraText.setEnabled(false);
        microphoneText.setEnabled(false);
        // Reads titleView, which is created only in the posted title runnable, so this runs on the
        // assumption that the popup has already been built.
        titleView.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    /**
     * One listener serves the camera, send and microphone controls and branches on the view id;
     * the NBS enter and exit calls bracket every branch.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (v.getId() == R.id.camera_operator_tv) {
                // Checked before toggleCamera flips cameraOn, so the hint appears only on the
                // first switch from off to on while the consultation is still running.
                if (firstHint && !cameraOn && !finished) {
                    showHint("顾问现在可以看见您了");
                    firstHint = false;
                }
                toggleCamera();
            } else if (v.getId() == R.id.enter_btn) {
                String content = inputEditText.getEditableText().toString();
                // Empty input is neither sent nor echoed; a sent message is appended locally to
                // the chat log and the input is cleared.
                if (StringUtils.isNotEmpty(content)) {
                    ConsultantHelper.trackEvent(ConsultantVideoFragment.this, "advisorinterview_alert_send");
                    conferenceController.sendChatMessage(content);
                    chatRecordView.addMessage(new ChatRecordView.ChatMessage(content, false));
                    inputEditText.setText("");
                }
            } else if (v.getId() == R.id.microphone_operator_tv) {
                toggleMicrophone();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Tracks the action, switches the media state and relabels the control to offer the opposite
     * action. micOn is flipped last, so the branch is chosen from the old state.
     */
    private void toggleMicrophone() {
        if (micOn) {
            ConsultantHelper.trackEvent("advisorinterview", "advisorinterview_microphone_close");
            mediaControl.muteMicrophone();
            microphoneText.setText(getSpannedText(R.string.open_microphone));
            microphoneText.append(" 开启麦克风");
        } else {
            ConsultantHelper.trackEvent("advisorinterview", "advisorinterview_microphone_open");
            mediaControl.unmuteMicrophone();
            microphoneText.setText(getSpannedText(R.string.close_microphone));
            microphoneText.append(" 关闭麦克风");
        }
        micOn = !micOn;
    }

    /**
     * Returns the resource string styled over its full length with text_18_55acee. An empty
     * resource gives an empty builder, to which callers still append their plain label.
     */
    private SpannableStringBuilder getSpannedText(int stringId) {
        String str = GlobalApp.getApp().getString(stringId);
        SpannableStringBuilder spannedString = new SpannableStringBuilder();
        if (StringUtils.isNotEmpty(str)) {
            spannedString.append(str);
            spannedString.setSpan(new TextAppearanceSpan(GlobalApp.getApp(), R.style.text_18_55acee), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannedString;
    }

    /**
     * Works like toggleMicrophone: cameraOn picks the branch and is flipped afterwards.
     */
    private void toggleCamera() {
        if (cameraOn) {
            ConsultantHelper.trackEvent("advisorinterview", "advisorinterview_camera_close");
            mediaControl.muteCamera();
            cameraText.setText(getSpannedText(R.string.open_camera));
            cameraText.append(" 开启摄像头");
        } else {
            ConsultantHelper.trackEvent("advisorinterview", "advisorinterview_camera_open");
            mediaControl.unmuteCamera();
            cameraText.setText(getSpannedText(R.string.close_camera));
            cameraText.append(" 关闭摄像头");
        }
        cameraOn = !cameraOn;
    }

    /**
     * Shows a 140 x 55 dp popup centred over cameraText with a 10 dp gap above it. For example,
     * with the control at x = 100 px, 300 px wide and a 420 px popup, x = 100 + (300 - 420) / 2 =
     * 40. A posted runnable dismisses the popup after HINT_DELAY.
     */
    private void showHint(String message) {
        TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.consultant_video_window_text, null);
        textView.setText(message);
        int width = DensityUtil.dp(140.0F);
        int height = DensityUtil.dp(55.0F);
        final PopupWindow popupWindow = new PopupWindow(textView, width, height);
        Rect rect = getViewRect(cameraText);
        popupWindow.showAtLocation(cameraText, Gravity.TOP | Gravity.LEFT, rect.left + (cameraText.getWidth() - width) / 2, rect.top - height - DensityUtil.dp(10.0F));
        chatRecordView.postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
            }
        }, HINT_DELAY);
    }

    /**
     * Builds the view's bounds in screen coordinates from getLocationOnScreen plus its current
     * size; it returns null for a null view.
     */
    public Rect getViewRect(View v) {
        if (v == null) return null;
        int location[] = new int[2];
        v.getLocationOnScreen(location);
        Rect rect = new Rect();
        rect.left = location[0];
        rect.top = location[1];
        rect.right = rect.left + v.getWidth();
        rect.bottom = rect.top + v.getHeight();
        return rect;
    }

    @Override
    public boolean onKeyBack(boolean fromSlide) {
        ConsultantHelper.trackEvent(this, "back");
        boolean result;
        if (finished)
            result = BackStackManager.handleBack(getActivity(), getBackModel()) || super.onKeyBack(fromSlide);
        else {
            AlertHelper.newBuilder(getActivity())
                    .setMessage("确定退出咨询吗?")
                    .setButtons("退出", "留下")
                    .setListener(new AlertHelper.AlertActionListener() {
                        @Override
                        public void onAlertAction(AlertBuilder dialog, int index) {
                            // Index 1 marks the fragment as quitting, cancels the call and
                            // navigates back; index 4 only records that the user stayed.
                            if (index == 1) {
                                ConsultantHelper.trackEvent("advisorinterview_alert", "advisorinterview_alert_quit");
                                quitting = true;
                                conferenceController.cancelCall();
                                BackStackManager.handleBack(getActivity(), getBackModel());
                            } else if (index == 4) {
                                ConsultantHelper.trackEvent("advisorinterview_alert", "advisorinterview_alert_remain");
                            }
                        }
                    }).show();
            result = true;
        }
        return result;
    }

    @Override
    public String getScreenName() {
        return "advisorinterview";
    }
}
