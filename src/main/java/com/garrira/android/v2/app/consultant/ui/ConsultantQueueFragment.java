/*
 * Shows the waiting screen for a consultant queue: it loads the agent's page data, fills the name,
 * photo, introduction and FAQ list, then joins the call queue through the activity's
 * ConferenceController. After a successful load, it polls the agent's status every 15 seconds and
 * shows how many people are ahead, or a closing dialog when the agent goes offline. Four watchers
 * can drop the user from the queue: a network-loss countdown, a long phone call, a long time since
 * the stored BackHomeTime, and a login change. When the queue reports participants ready, it moves
 * on to ConsultantPreAskFragment.
 */
package com.garrira.android.v2.app.consultant.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.image.ImageDisplayer;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.lutv.AgentStatusListModel;
import com.garrira.android.lutv.CallStateListener;
import com.garrira.android.lutv.ConferenceController;
import com.garrira.android.lutv.LuTVLog;
import com.garrira.android.ui.LuFormLayout;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.update.AsyncTaskRunner;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.finance.ConsultantQueuePageInfoModel;
import com.garrira.android.v2.app.consultant.presenter.ConsultantApi;
import com.garrira.android.v2.app.consultant.provider.AgentProvider;
import com.garrira.android.v2.app.consultant.util.ConsultantHelper;
import com.garrira.android.v2.app.consultant.util.RepeatingTask;
import com.garrira.android.v2.app.myaccount.ui.widget.StatusHeaderView;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import java.util.ArrayList;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.LoginConstants;

public class ConsultantQueueFragment extends GarriraBaseFragmentV2 {

    private TextView nameTv;
    private LinearLayout expandButton;
    private TextView introduceTv;
    private LuFormLayout questionsContainer;
    private TitleView titleView;
    private StatusHeaderView headerView;
    private TextView queueNumbersTv;
    private TextView pointsTv;

    /**
     * Keeps the dot-animation thread looping; onDestroy clears it, and the thread stops after its
     * current 300 ms sleep.
     */
    private boolean running = true;
    /**
     * Starts at 3 so the first tick wraps to 0 dots.
     */
    private int dotCount = 3;
    private RepeatingTask runnableScheduler = new RepeatingTask();
    /**
     * Taken from the host activity, which must implement AgentProvider, or the cast in
     * onCreateView throws.
     */
    private ConferenceController queueManager;
    /**
     * Makes sure the move to the pre-ask page runs only once, even if onParticipantsReady fires
     * again.
     */
    private boolean joined = false;
    /**
     * Milliseconds counted by timeoutRunnable since the network came back into a usable state;
     * reset in onNetChanged.
     */
    private int elapsedMillis = 0;
    /**
     * Set once the introduction's full line count has been read, so later pre-draw passes don't
     * overwrite it with the capped count of 3.
     */
    private boolean linesMeasured = false;
    private int lineCount = 0;
    /**
     * False until the first status result; after that, waitCount may only decrease.
     */
    private boolean hasWaitCount = false;
    private String agentId, agentState;
    /**
     * Written on the background thread in fetchAgentStatus and read on the UI thread in
     * updateQueueText.
     */
    private int waitCount;
    /**
     * Null until the queue status request succeeds; the join, the status polling and fillPageInfo
     * all use it only after that point.
     */
    private ConsultantQueuePageInfoModel pageInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            agentId = arguments.getString("KEY_AGENT_ID");
        }
        // If the login fails (resultCode other than 1), or the current user id differs from the
        // stored lastUserId (ignoring case), the user is sent to the home page.
        registerChannel(LoginConstants.loginType, new LoginStateListener() {
            @Override
            public void onLoginResult(LoginResult loginResult) {
                // Leave the queue when the login failed or another user is now logged in
                if (loginResult.resultCode != 1 ||
                        !GlobalApp.user.getUserId().equalsIgnoreCase(SharedPrefsHelper.getInstance().getString2("lastUserId"))) {
                    HomeJumpBuilder.create(ConsultantQueueFragment.this.getActivity()).start();
                }
            }

            @Override
            public String getPageName() {
                return "ConsultantQueueFragment";
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each view creation loads the page info again and registers the phone-state receiver
        // again; onDestroy unregisters it once.
        queueManager = ((AgentProvider) getActivity()).getAgentManager();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.finance_fragment_consultant_queue, null);
        bindViews(view);
        setBackModel(new BackModel(ConsultantListFragment.TAG));
        loadPageInfo();
        registerPhoneStateReceiver();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewAppear() {
        super.onViewAppear();
        if(!isHidden()){
            // A stored value of 0 means no BackHomeTime was recorded, so no check is made.
            long time = SharedPrefsHelper.getInstance().getLong2("BackHomeTime", 0L);
            if (time != 0) {
                long cur = System.currentTimeMillis();
                long passed = cur - time;
                // 2500 * 1000 ms is 2,500,000 ms, about 41.7 minutes since the stored time.
                if (passed > 2500 * 1000) {
                    ConsultantHelper.showConfirmDialog(this, "连接超时，您已退出队伍", queueManager);
                }
            }
        }
    }

    private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager telMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Each PHONE_STATE broadcast calls listen again with the same listener, so call-state
            // changes reach phoneStateListener.
            telMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    };

    private void registerPhoneStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        this.getActivity().registerReceiver(phoneStateReceiver, filter);
    }

    final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        // Set when the phone rings and reset to 0 at the next idle state, so an idle state with no
        // ring before it is ignored.
        long callStartMillis;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    // A call that lasted too long drops the user from the queue
                    if (callStartMillis != 0) {
                        // Off-hook is not handled, so the interval runs from ringing to idle and
                        // includes any talk time; for example, ringing at t and idle at t+30000 ms
                        // exceeds 25000 and shows the dialog.
                        if (System.currentTimeMillis() - callStartMillis > 25000) {
                            ConsultantHelper.showConfirmDialog(ConsultantQueueFragment.this, "连接超时，您已退出队伍", queueManager);
                        }
                        callStartMillis = 0;
                    }
                    break;
                }
                case TelephonyManager.CALL_STATE_RINGING: {
                    callStartMillis = System.currentTimeMillis();
                    break;
                }
            }
        }
    };

    @Override
    public boolean onNetChanged(int oldState, int newState) {
        // Only a change from a state of 1 or lower to one above 1 resets the counter and starts
        // the countdown; any other change cancels it.
        if (oldState <= 1 && newState > 1) {
            elapsedMillis = 0;
            startTimeout();
        } else {
            stopTimeout();
        }
        return super.onNetChanged(oldState, newState);
    }

    private void startTimeout() {
        postRunable(timeoutRunnable, 1000);
    }

    private void stopTimeout() {
        cancleRunable(timeoutRunnable);
    }

    // Ticks every second; after 25 seconds the user is dropped from the queue
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedMillis += 1000;
            if (elapsedMillis >= 25000) {
                ConsultantHelper.showConfirmDialog(ConsultantQueueFragment.this, "网络异常，您已退出队伍", queueManager);
                stopTimeout();
            } else {
                postRunable(timeoutRunnable, 1000);
            }
        }
    };

    private void loadPageInfo() {
        // The loading indicator is dismissed a few lines below, before the request is sent, and
        // afterResponse dismisses it again.
        LoadingHelper.getInstance().show(getActivity());

        JSONObject json = new JSONObject();
        try {
            // A put with a String key and value is not expected to throw here; the catch only
            // satisfies the checked exception.
            json.put("id", agentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LoadingHelper.getInstance().dismiss(getActivity());
        ConsultantApi.getQueueStatus(UrlBuilder.buildJsonParams(json), new ResponseCallback(getActivity()) {
            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                onPageInfoLoaded((ConsultantQueuePageInfoModel) model, info);
            }

            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                onPageInfoFailed((ConsultantQueuePageInfoModel) model, info);
            }

            // Order matters: the page data fills the views and feeds joinQueue and the first
            // status fetch, and only then starts the repeating 15000 ms refresh.
            public void onPageInfoLoaded(ConsultantQueuePageInfoModel model, ResponseInfo info) {
                pageInfo = model;
                fillPageInfo();
                joinQueue();
                fetchAgentStatus();
                runnableScheduler.start(refreshRunnable, 15000L);
            }

            // On failure, no views are filled, no queue is joined and no polling starts, so the
            // screen stays empty.
            public void onPageInfoFailed(ConsultantQueuePageInfoModel model, ResponseInfo info) {
            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                LoadingHelper.getInstance().dismiss(ConsultantQueueFragment.this.getActivity());
            }
        });
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            fetchAgentStatus();
        }
    };

    /**
     * Queries the status of the single agent in pageInfo off the UI thread, then updates the queue
     * text on the UI side only if the fragment is still attached to an activity.
     */
    private void fetchAgentStatus() {
        AsyncTaskRunner.execute(new AsyncTaskRunner.BackgroundTask<Object>() {
            @Override
            public Object call() {
                try {
                    ArrayList<String> huntGroupList = new ArrayList<>();
                    ArrayList<String> agentCodeList = new ArrayList<>();
                    // Both lists hold one entry each, so index 0 of agentStates is the only agent
                    // read below.
                    huntGroupList.add(pageInfo.huntGroup);
                    agentCodeList.add(pageInfo.agentCode);
                    AgentStatusListModel statusModel = ConferenceController.fetchAgentStatus(ConsultantQueueFragment.this.getActivity(), "", "", huntGroupList, agentCodeList);

                    // The shown wait count only ever goes down after the first value
                    if (!hasWaitCount) {
                        hasWaitCount = true;
                        waitCount = statusModel.agentStates.get(0).waitCount;
                    } else {
                        if (statusModel.agentStates.get(0).waitCount <= waitCount) {
                            waitCount = statusModel.agentStates.get(0).waitCount;
                        }
                    }
                    agentState = statusModel.agentStates.get(0).agentState;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, new AsyncTaskRunner.ResultCallback<Object>() {
            @Override
            public void onResult(Object result) {
                if(ConsultantQueueFragment.this.isDetached() || ConsultantQueueFragment.this.getActivity() == null){
                    return;
                }
                updateQueueText();
            }
        });
    }

    /**
     * Runs on the thread that creates the fragment and cycles dotCount 0, 1, 2, 3, 0 on each 300
     * ms message, so the dot text grows from empty to three dots every 1.2 seconds.
     */
    private Handler dotHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dotCount < 3) {
                dotCount++;
            } else if (dotCount == 3) {
                dotCount = 0;
            }
            String dot = "";
            for (int count = 0; count < dotCount; ++count) {
                dot += ".";
            }
            pointsTv.setText(dot);
        }
    };

    private void bindViews(View view) {
        nameTv = (TextView) view.findViewById(R.id.name_tv);
        expandButton = (LinearLayout) view.findViewById(R.id.expand_btn);
        introduceTv = (TextView) view.findViewById(R.id.introduce_tv);
        questionsContainer = (LuFormLayout) view.findViewById(R.id.questions_container_ll);
        titleView = (TitleView) view.findViewById(R.id.title_view);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        headerView = (StatusHeaderView) view.findViewById(R.id.header_iv);
        queueNumbersTv = (TextView) view.findViewById(R.id.queue_numbers_tv);
        pointsTv = (TextView) view.findViewById(R.id.points_tv);

        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Removes the three-line cap set in fillPageInfo; the expand button hides itself
                // because it can't be used twice.
                introduceTv.setMaxLines(Integer.MAX_VALUE);
                expandButton.setVisibility(View.GONE);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Starts the dot thread from view binding, so the thread begins as soon as the view is
        // created.
        startDotAnimation();
    }

    private void fillPageInfo() {
        introduceTv.setText(pageInfo.agentDescription);
        nameTv.setText(pageInfo.agentName);
        // Cleared first so that a second fill does not append duplicate FAQ rows.
        questionsContainer.removeAllViews();

        ImageDisplayer.with(headerView).
                holderImage(R.drawable.agent_default_icon).
                display(pageInfo.headUrl);
        for (int i = 0; i < pageInfo.FAQList.size(); ++i) {
            ConsultantQueuePageInfoModel.FAQListEntity entity = pageInfo.FAQList.get(i);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.finance_view_consultant_question, null);
            TextView questionTv = (TextView) view.findViewById(R.id.question_tv);
            TextView answerTv = (TextView) view.findViewById(R.id.answer_tv);
            questionTv.setText(entity.question);
            answerTv.setText(entity.answer);
            questionsContainer.addView(view);

        }
        // Measure the full line count once, then collapse the introduction to three lines
        introduceTv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!linesMeasured) {
                    linesMeasured = true;
                    // Reads the line count before maxLines is reduced, so it holds the full length
                    // of the introduction.
                    lineCount = introduceTv.getLineCount();
                    introduceTv.setMaxLines(3);
                }
                return true;
            }
        });
        // Posted so that it runs after the pre-draw pass has recorded lineCount; the expand button
        // is shown only for more than three lines.
        introduceTv.post(new Runnable() {
            @Override
            public void run() {
                if (lineCount > 3) {
                    expandButton.setVisibility(View.VISIBLE);
                } else {
                    expandButton.setVisibility(View.GONE);
                }
            }
        });
    }

    private void updateQueueText() {
        // An offline agent ends the wait with a dialog; otherwise a positive count shows how many
        // people are ahead, and 0 or fewer shows the next-in-line text.
        if("离线".equals(agentState)){
            ConsultantHelper.showConfirmDialog(this, "抱歉，顾问已转为休息状态，请您下次再来", queueManager);
        }else if (waitCount > 0) {
            // Example with waitCount 12: the prefix covers characters 0 to 6, the number covers 6
            // to 8 in the highlight style, and the rest, from 8 to 9, goes back to the prefix
            // style.
            SpannableString spannableString = new SpannableString("在您面前还有" + waitCount + "人");
            spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.text_12_697d91),
                    0, "在您面前还有".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.text_12_FC7946),
                    "在您面前还有".length(), "在您面前还有".length() + String.valueOf(waitCount).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.text_12_697d91),
                    "在您面前还有".length() + String.valueOf(waitCount).length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            queueNumbersTv.setText(spannableString);
        } else {
            queueNumbersTv.setText("您将是下一位");
        }
    }

    private void joinQueue() {
        // Places the call to the queue given by the page data; a failed call shows a dialog
        // telling the user to leave and try again.
        queueManager.makeCall(pageInfo.targetQueue, new CallStateListener() {
            @Override
            public void onParticipantsReady() {
                if (!joined) {
                    AlertHelper.newBuilder(ConsultantQueueFragment.this.getActivity()).dismiss();
                    LuTVLog.log("agentJoined");
                    final AlertBuilder dialog = createJoinDialog();
                    // The join dialog stays up for 1000 ms before the move to the pre-ask page,
                    // which receives the agent's photo URL and name.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            bundle.putString("KEY_AGENT_IMG_URL", pageInfo.headUrl);
                            bundle.putString("KEY_AGENT_AGENT_NAME", pageInfo.agentName);
                            JumpRouter.from(ConsultantQueueFragment.this.getActivity()).withArguments(bundle).to(ConsultantPreAskFragment.class);
                            AlertHelper.dismiss(dialog);
                        }
                    }, 1000L);
                    // Set right away rather than after the delay, so repeated ready callbacks
                    // within that second don't open more dialogs.
                    joined = true;
                }
            }

            @Override
            public void onCallFailed() {
                ConsultantHelper.showConfirmDialog(ConsultantQueueFragment.this, "排队异常，请退出重试", queueManager);
            }
        });
    }

    private AlertBuilder createJoinDialog() {
        AlertBuilder dialog = AlertHelper.newBuilder(getActivity());
        // The dialog width is 290 dp converted to pixels for the device's density.
        dialog.setWidth(DensityUtil.dpToPx(290.0F))
                .setCustomView(LayoutInflater.from(getActivity()).inflate(R.layout.finance_dialog_consultant_queue, null), false)
                .show();
        return dialog;
    }

    private void startDotAnimation() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop checks running only between sleeps, so the last message can arrive up
                // to 300 ms after onDestroy.
                while (running) {
                    try {
                        Thread.sleep(300L);
                        dotHandler.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        running = false;
        // Stops the 15-second polling and removes any pending refresh; the phone listener is
        // stopped too, with LISTEN_NONE, because unregistering the receiver alone would leave it
        // active.
        runnableScheduler.stop();
        cancleRunable(refreshRunnable);
        getActivity().unregisterReceiver(phoneStateReceiver);
        ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE))
                .listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Skipped before onCreate, when the scheduler has nothing to pause; hiding the fragment
        // pauses polling and drops a queued refresh.
        if (isAfterOnCreate) {
            runnableScheduler.setPaused(hidden);
            if (hidden) {
                cancleRunable(refreshRunnable);
            }
        }
    }

    @Override
    public boolean onKeyBack(boolean isMenuItem) {
        AlertHelper.newBuilder(getActivity()).setMessage("确定退出排队么？").setButtons("放弃", "继续排队")
                .setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder alertBuilder, int pressButton) {
                        // Only button index 1 cancels the queue call and goes back; other choices
                        // just close the dialog and keep waiting.
                        if (pressButton == 1) {
                            queueManager.cancelCall();
                            BackStackManager.handleBack(ConsultantQueueFragment.this.getActivity(),
                                    ConsultantQueueFragment.this.getBackModel());
                        }
                    }
                }).show();
        // Returns true to consume the back press, so leaving happens only through the dialog.
        return true;
    }
}
