/*
 * Runs the pre-chat screen where the user sends one text question to a consultant before a video
 * conference starts, and ends the session on several timeouts. onCreateView takes the conference
 * controller from the host activity, mutes the speaker, builds the chat UI, starts the one-second
 * idle timer and registers for phone-state broadcasts. A typed question, or an automatic message
 * sent after five seconds, goes out through sendChatMessage with an "action:isFirstMsg" prefix. A
 * chat listener reacts to "action:StartConference" by opening ConsultantVideoFragment, or to
 * "action:refuse" by turning the send button into a return button. Idle, network, background and
 * phone-call timeouts all end in ConsultantHelper.showConfirmDialog, and onDestroy stops the
 * timers, listener and receiver.
 */
package com.garrira.android.v2.app.consultant.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garrira.android.avatar.AvatarImageCache;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.lutv.ChatListener;
import com.garrira.android.lutv.ConferenceController;
import com.garrira.android.lutv.MediaControl;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.consultant.provider.AgentProvider;
import com.garrira.android.v2.app.consultant.util.ConsultantHelper;
import com.garrira.android.v2.app.consultant.util.RepeatingTask;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.ui.widget.ChatRecordView;
import com.garrira.android.v2.base.ui.widget.LimitEditText;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import common.util.SoftInputManage;

import extra.view.TitleView;

import garrira.android.fragment.GarriraBaseFragmentV2;

import service.garrira.common.LoginConstants;

public class ConsultantPreAskFragment extends GarriraBaseFragmentV2 {

    private LimitEditText inputEdit;
    private Button enterButton;
    private ChatRecordView chatRecordView;
    private TitleView titleView;
    private TitleView connectTitleView;
    /**
     * Set in onCreateView from the host activity and used for every send, cancel and
     * confirm-dialog call, so it is null before the view is created.
     */
    private ConferenceController conferenceManager;

    private MediaControl consultant;
    /**
     * The styled waiting bubble added after the user sends a question. It stays null until then
     * and is removed again on refusal.
     */
    private ChatRecordView.ChatMessage connectingMessage;
    private boolean quitConfirmed = false;
    /**
     * Once true, the enter button no longer sends. It cancels the call and goes back instead.
     */
    private boolean agentRefused = false;

    private RepeatingTask idleTimer = new RepeatingTask();
    /**
     * Milliseconds counted by idleCheckTask since the last edit. afterTextChanged resets it to
     * zero.
     */
    private long idleMillis = 0;
    private String agentImageUrl = "";
    private String agentName = "";
    /**
     * True once either the automatic or the typed first message has gone out. It blocks the
     * delayed auto message and selects the longer idle limit.
     */
    private boolean autoMessageSent = false;
    /**
     * Holds the last outgoing chat payload, markers included. The StartConference handler reads it
     * to decide what question to forward.
     */
    private String pendingQuestion = "";

    private long networkWaitMillis; // 网络异常，等待时间

    /**
     * Runs once per second through idleTimer and adds 1000 ms per run. The counter still advances
     * when the fragment is detached, but no dialog is shown then.
     */
    private Runnable idleCheckTask = new Runnable() {

        @Override
        public void run() {
            idleMillis += 1000;

            if (getActivity() == null || isDetached()) {
                return;
            }

            // After a message was sent the user waits for the agent, so the limit is 5 minutes
            // (300 ticks). Before that it is 3 minutes (180 ticks) without typing. Stopping the
            // timer makes the dialog appear once.
            if (autoMessageSent) {
                if (idleMillis >= 5 * 60 * 1000) {
                    ConsultantHelper.showConfirmDialog(ConsultantPreAskFragment.this, "很抱歉，顾问繁忙，请稍后重试", conferenceManager);
                    idleTimer.stop();
                }
            } else {
                if (idleMillis >= 3 * 60 * 1000) {
                    ConsultantHelper.showConfirmDialog(ConsultantPreAskFragment.this, "由于您长时间未操作，已自动退出咨询", conferenceManager);
                    idleTimer.stop();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fields keep their "" defaults only when no arguments bundle was passed.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.agentImageUrl = bundle.getString("KEY_AGENT_IMG_URL");
            this.agentName = bundle.getString("KEY_AGENT_AGENT_NAME");
        }

        registerChannel(
                LoginConstants.loginType,
                new LoginStateListener() {

                    @Override
                    public void onLoginResult(LoginStateListener.LoginResult result) {
                        // Goes home unless login succeeded with code 1 and GlobalApp.user.getUserId()
                        // matches the stored lastUserId, ignoring case.
                        if (result.resultCode != 1
                                || !GlobalApp.user.getUserId().equalsIgnoreCase(SharedPrefsHelper.getInstance().getString2("lastUserId"))) {
                            HomeJumpBuilder.create(getActivity()).start();
                        }
                    }

                    @Override
                    public String getName() {
                        return "ConsultantPreAskFragment";
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must implement AgentProvider, or this cast throws ClassCastException.
        conferenceManager = ((AgentProvider) getActivity()).getAgentManager();
        setBackModel(new BackModel(ConsultantListFragment.TAG));

        // The speaker is muted for the whole text-only pre-ask phase.
        consultant = conferenceManager.getMediaControl();
        consultant.muteSpeaker();
        // create UI
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.finance_fragment_consultant_pre_ask, null);
        bindViews(view);

        // A period of 1000 ms matches the fixed 1000 ms that idleCheckTask adds on each run.
        idleTimer.start(idleCheckTask, 1000L);
        registerPhoneReceiver();
        return view;
    }

    /**
     * Phone-call monitoring begins only when the first PHONE_STATE broadcast arrives, which
     * attaches phoneStateListener for call-state changes.
     */
    private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    };

    private void registerPhoneReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        getActivity().registerReceiver(phoneStateReceiver, filter);
    }

    /**
     * Hiding pauses the idle count and cancels any network countdown. Showing again resumes the
     * idle timer but does not restart the network countdown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isAfterOnCreate) {
            idleTimer.setPaused(hidden);
            if (hidden) {
                stopNetworkCheck();
            }
        }
    }

    @Override
    public boolean onNetChanged(int oldNetState, int newNetState) {
        // Only a move from a state of 1 or below to a state above 1 starts a fresh 25-second
        // countdown from zero. For example, 1→3 starts it, while 3→1 or 2→3 cancels it.
        if (oldNetState <= 1 && newNetState > 1) {
            networkWaitMillis = 0l;
            startNetworkCheck();
        } else {
            stopNetworkCheck();
        }

        return super.onNetChanged(oldNetState, newNetState);
    }

    private void startNetworkCheck() {
        postRunable(networkCheckTask, 1000);
    }

    private void stopNetworkCheck() {
        cancleRunable(networkCheckTask);
    }

    /**
     * Reposts itself every second. On its 25th run networkWaitMillis reaches 25000, and the exit
     * dialog is shown instead of another repost.
     */
    private Runnable networkCheckTask = new Runnable() {

        @Override
        public void run() {
            networkWaitMillis += 1000;
            if (networkWaitMillis >= 25 * 1000) {
                ConsultantHelper.showConfirmDialog(ConsultantPreAskFragment.this, "网络异常，您已退出咨询", conferenceManager);
                cancleRunable(networkCheckTask);
            } else {
                postRunable(networkCheckTask, 1000);
            }
        }
    };

    // 等待动画
    private TextView connectingDots;
    /**
     * Volatile because the animation thread reads it while onDestroy clears it on the main thread.
     */
    private volatile boolean dotsRunning = true;
    private int dotCount = 3;

    /**
     * Created with the default constructor, so it handles messages on the looper of the thread
     * that builds the fragment. The dot count cycles 3→0→1→2→3, so the first tick shows no dots
     * and a full cycle takes four 300 ms ticks.
     */
    private Handler dotsHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dotCount < 3) {
                ++dotCount;
            } else if (dotCount == 3) {
                dotCount = 0;
            }

            String s = "";
            for (int i = 0; i < dotCount; ++i) {
                s += ".";
            }

            connectingDots.setText(s);
        }
    };

    @Override
    public void onDestroy() {
        dotsRunning = false;
        idleTimer.stop();
        cancleRunable(networkCheckTask);
        // Undoes the work of onCreateView: the call-state listener is detached and the receiver
        // registered there is unregistered, which assumes that registration happened.
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        getActivity().unregisterReceiver(phoneStateReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewAppear() {
        super.onViewAppear();

        // A BackHomeTime of 0 means no time was stored. Otherwise, more than 25 s since that time
        // ends the session. For example, a time stored 30 s ago gives 30000 > 25000 and shows the
        // dialog.
        if (!isHidden()) {
            long time = SharedPrefsHelper.getInstance().getLong2("BackHomeTime", 0L);
            if (time == 0) {
                return;
            }
            if (System.currentTimeMillis() - time > 25 * 1000) {
                ConsultantHelper.showConfirmDialog(this, "连接超时，您已退出咨询", conferenceManager);
            }
        }
    }

    private void bindViews(View view) {

        inputEdit = (LimitEditText) view.findViewById(R.id.input_et);
        enterButton = (Button) view.findViewById(R.id.enter_btn);
        chatRecordView = (ChatRecordView) view.findViewById(R.id.chat_list_view);

        titleView = (TitleView) view.findViewById(R.id.title_view);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);

        connectTitleView = (TitleView) view.findViewById(R.id.connect_title_view);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), connectTitleView);

        //给定欢迎信息
        chatRecordView.addMessage(new ChatRecordView.ChatMessage("您好，我是" + this.agentName + "。为了更好地为您服务，请您先以文字形式与我预交流，"
                + "我将实时答复您的提问！", true));

        inputEdit.setMaxLength(200);
        inputEdit.getEditText().setHint("请在此简要输入您最关心的问题，以便我预先了解您的需求。");
        inputEdit.addTextWatcher(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Any edit to the input resets the idle counter, so typing keeps the 3-minute limit
            // from firing.
            public void afterTextChanged(Editable s) {
                idleMillis = 0;
            }
        });
        // If the user has not sent anything within 5 seconds, sends a payload carrying both
        // markers so the agent is contacted anyway. The "action:autoMsg" marker later keeps this
        // payload from being forwarded as a question.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (autoMessageSent) {
                    return;
                }
                pendingQuestion = "action:isFirstMsgaction:autoMsg";
                conferenceManager.sendChatMessage(pendingQuestion);
                autoMessageSent = true;
            }
        }, 5 * 1000L);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // After a refusal the same button acts as confirm-and-return.
                if (agentRefused) {
                    // 被拒绝时，退出到列表页
                    conferenceManager.cancelCall();
                    BackStackManager.handleBack(getActivity(), getBackModel());
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                pendingQuestion = inputEdit.getEditText().getText().toString();
                if (StringUtils.isEmpty(pendingQuestion)) {
                    Toasts.showText("请输入问题");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                ConsultantHelper.trackPageView(ConsultantPreAskFragment.this, "advisorquestion_ask");
                // Set before sending so the pending 5-second auto message is skipped and the idle
                // limit switches to 5 minutes.
                autoMessageSent = true;
                // The prefix marks the first message for the other side. It is stripped again for
                // the chat bubble and for the question passed to the video screen.
                pendingQuestion = "action:isFirstMsg" + pendingQuestion;
                conferenceManager.sendChatMessage(pendingQuestion);

                // Hiding the input and button allows only one question per session.
                inputEdit.setVisibility(View.GONE);
                enterButton.setVisibility(View.GONE);
                chatRecordView.addMessage(new ChatRecordView.ChatMessage(pendingQuestion.replace("action:isFirstMsg", ""), false));
                // 改变“顾问正在答复…”的文字样式
                SpannableString spanText = new SpannableString("顾问正在答复…");
                // The style span covers the whole waiting text.
                spanText.setSpan(new TextAppearanceSpan(GlobalApp.getApp(), R.style.text_14_9DACB6), 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                connectingMessage = new ChatRecordView.ChatMessage(spanText, true);
                chatRecordView.addMessage(connectingMessage);

                SoftInputManage.hideKeyboard(getActivity());
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Only two control messages are handled. Any other chat text is ignored on this screen.
        conferenceManager.addListener(new ChatListener() {

            @Override
            public void onChatMessage(String msg) {
                if ("action:StartConference".equals(msg)) {
                    // Dismisses any alert already open before the agree dialog is shown.
                    AlertHelper.newBuilder(getActivity()).dismiss();
                    final Dialog dialog = AlertHelper.newBuilder(getActivity()).setWidth(DensityUtil.dpToPx(290.0F))
                            .setCustomView(
                                    LayoutInflater.from(getActivity()).inflate(R.layout.finance_dialog_consultant_agree, null), false)
                            .show();
                    SoftInputManage.hideKeyboard(getActivity());

                    // Waits 1 s with the agree dialog visible, then opens the video screen. A
                    // typed question "action:isFirstMsgHow" is passed as KEY_AGENT_QUESTION "How".
                    // The auto payload passes no question.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            bundle.putString("KEY_AGENT_IMG_URL", agentImageUrl);
                            if (!TextUtils.isEmpty(pendingQuestion) && !pendingQuestion.contains("action:autoMsg")) {
                                bundle.putString("KEY_AGENT_QUESTION",
                                        pendingQuestion.replace("action:isFirstMsg", ""));
                            }
                            // 跳转到视频界面
                            JumpRouter.from(getActivity()).withArgs(bundle).to(ConsultantVideoFragment.class);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }, 1000L);

                } else if (msg.startsWith("action:refuse")) {
                    // The text after the "action:refuse" marker is shown as the agent's reply.
                    agentRefused = true;
                    EventTracker.track("advisorquestion_refused");
                    enterButton.setVisibility(View.VISIBLE);
                    inputEdit.setVisibility(View.GONE);
                    chatRecordView.addMessage(new ChatRecordView.ChatMessage(msg.replace("action:refuse", ""), true));
                    enterButton.setText("确定并返回");

                    // 被拒绝时，去掉连接提示信息
                    chatRecordView.removeMessage(connectingMessage);
                }
            }
        });

        // Default avatars are set before the image URLs, for use when no image is available.
        chatRecordView.setLeftDefaultDrawableId(R.drawable.agent_default_icon);
        chatRecordView.setRightDefaultDrawableId(R.drawable.user_security_head_for_unset);
        chatRecordView.setLeftImageUrl(agentImageUrl);
        chatRecordView.setRightImageUrl(AvatarImageCache.getInstance().getPath());

        //等待时的动画
        connectingDots = (TextView) view.findViewById(R.id.consultant_connecting_points);
        startDotsAnimation();

    }

    /**
     * A background thread posts a tick every 300 ms until dotsRunning is cleared. An interrupt is
     * only logged, and the loop goes on.
     */
    private void startDotsAnimation() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (dotsRunning) {
                    try {
                        Thread.sleep(300L);
                        dotsHandler.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 点击返回时的操作
     */
    @Override
    public boolean onKeyBack(boolean isFirstClick) {
        // Always returns true, so back is consumed here. Navigation happens only when the user
        // confirms in the alert.
        ConsultantHelper.trackPageView(this, "advisorquestion_back");

        AlertBuilder alert = AlertHelper.newBuilder(getActivity()).setMessage("确定退出咨询吗?").setButtons("退出", "留下")
                .setListener(new AlertHelper.AlertActionListener() {

                    @Override
                    public void onAlertAction(AlertBuilder builder, int which) {
                        // which 1 cancels the call, marks the quit as confirmed and returns to the
                        // list screen. which 4 only records that the user stayed.
                        if (which == 1) {
                            ConsultantHelper.trackEvent("advisorquestion_alert", "advisorquestion_alert_quit");
                            conferenceManager.cancelCall();
                            quitConfirmed = true;
                            BackStackManager.handleBack(getActivity(), getBackModel());
                        } else if (which == 4) {
                            ConsultantHelper.trackEvent("advisorquestion_alert", "advisorquestion_alert_remain");
                        }
                    }
                });

        alert.show();

        return true;
    }

    @Override
    public String getScreenName() {
        return "advisorquestion";
    }

    // 通话状态监听
    final PhoneStateListener phoneStateListener = new PhoneStateListener() {

        // Zero means no ringing has been recorded since the last idle state.
        long callStartTime;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Off-hook is ignored, so the time measured runs from ringing to the return to idle,
            // including the call itself. For example, ringing at t and idle at t+40 s gives 40000
            // > 25000 and ends the session.
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (callStartTime != 0) {
                    long duration = System.currentTimeMillis() - callStartTime;
                    if (duration > 25 * 1000) {
                        ConsultantHelper.showConfirmDialog(ConsultantPreAskFragment.this, "连接超时，您已退出咨询", conferenceManager);
                    }
                    callStartTime = 0;
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                callStartTime = System.currentTimeMillis();
                break;
            default:
                break;
            }
        }

    };
}
