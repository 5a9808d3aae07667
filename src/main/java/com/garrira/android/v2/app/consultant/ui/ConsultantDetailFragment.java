/*
 * Shows one consultant's detail page and drives the steps toward a video call with them. The agent
 * id comes from the fragment arguments; loadDetail fetches the detail, handleDetail fills the
 * photo, name and content list, and then a RepeatingTask polls the agent's status every 6 seconds
 * so updateStatus can re-style the badge and buttons. Pressing the consult button runs a numbered
 * chain through runStep (login, queue request, status refresh, network, camera, microphone, then
 * startConsulting), where each step calls runStep with the next number and stops the chain when
 * its own condition fails. startConsulting places the call through the ConferenceController taken
 * from the hosting activity and sets queuing, which the one-second timeout task, the phone-state
 * listener, onViewAppear and updateStatus all read. onDestroy stops the polling and timer, cancels
 * the call and unregisters the phone receiver and listener.
 */
package com.garrira.android.v2.app.consultant.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.lutv.AgentStatusListModel;
import com.garrira.android.lutv.CallStateListener;
import com.garrira.android.lutv.ConferenceController;
import com.garrira.android.lutv.LuTVLog;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.ui.dialog.AlertHelper.AlertActionListener;
import com.garrira.android.update.AsyncTaskRunner;
import com.garrira.android.update.AsyncTaskRunner.BackgroundTask;
import com.garrira.android.update.AsyncTaskRunner.ResultCallback;
import com.garrira.android.v2.app.api.entity.finance.ConsultantDetailModel;
import com.garrira.android.v2.app.consultant.presenter.ConsultantApi;
import com.garrira.android.v2.app.consultant.provider.AgentProvider;
import com.garrira.android.v2.app.consultant.model.ConsultantItem;
import com.garrira.android.v2.app.consultant.util.ConsultantHelper;
import com.garrira.android.v2.app.consultant.util.RepeatingTask;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.ResponseCallback.ResponseInfo;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.LoginConstants;

public class ConsultantDetailFragment extends GarriraBaseFragmentV2 {

    private ListView descriptionList;
    private TitleView titleView;
    private ContentAdapter contentAdapter;
    /**
     * Built afresh in handleDetail; holds the fetched detail plus the busy flag and the state that
     * ConsultantHelper.updateAgentState writes, and most methods below dereference it, so they
     * rely on the detail having loaded first.
     */
    private ConsultantItem consultantState;
    private String agentId;
    private SimpleDraweeView pictureView;
    private Button consultButton;
    private Button appointmentButton;
    private View verticalDivider;
    private LinearLayout buttonContainer;
    private View headerView;
    /**
     * Started in handleDetail to run refreshTask every 6000 ms, paused while the fragment is
     * hidden and stopped in onDestroy.
     */
    private RepeatingTask handler = new RepeatingTask();
    /**
     * Set on the first onParticipantsReady; it makes the jump to the pre-ask page happen once and
     * keeps timeoutTask from showing its dialog.
     */
    private boolean connected = false;
    /**
     * Makes startSession run at most once per fragment instance, however often the chain reaches
     * startConsulting.
     */
    private boolean consultStarted = false;
    /**
     * Set true once a call is placed; while true, updateStatus leaves the buttons alone,
     * queryAgentStatus passes false to updateAgentState, and the timeout checks in the phone
     * listener, onViewAppear and the login listener become active.
     */
    private boolean queuing = false;
    /**
     * Cleared for 3 seconds after each accepted consult click so repeated taps cannot start the
     * chain twice.
     */
    private boolean clickEnabled = true;
    /**
     * Grows by 1000 on each timeoutTask tick; the 14-second timeout is measured against it.
     */
    private long elapsedMillis;
    private ConferenceController consultController;
    /**
     * Copied from the detail; it chooses the appointment labels and whether a successful
     * appointment request opens the record page or the create page.
     */
    private boolean reserved = false;
    /**
     * Written by updateStatus; when true, the consult button sends the user to the appointment
     * flow instead of the runStep chain.
     */
    private boolean consulting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must implement AgentProvider, otherwise this cast throws a
        // ClassCastException.
        consultController = ((AgentProvider) getActivity()).getAgentManager();
        Bundle args = getArguments();

        // Without arguments agentId stays null and loadDetail sends it unchanged.
        if (args != null) {
            this.agentId = args.getString("KEY_AGENT_ID");
        }
        setBackModel(new BackModel(ConsultantListFragment.TAG));
        // While queuing, leave the page when a login fails (any resultCode other than 1) or when
        // the logged-in user id differs, case-insensitively, from the stored lastUserId.
        registerChannel(LoginConstants.loginType, new LoginStateListener() {
            @Override
            public void onLoginResult(LoginResult result) {
                if (queuing && (result.resultCode != 1 || !GlobalApp.user.getUserId().equalsIgnoreCase(
                        SharedPrefsHelper.getInstance().getString2("lastUserId")))) {
                    JumpRouter.from(getActivity()).jump();
                }
            }

            @Override
            public String getPageName() {
                return "ConsultantDetailFragment";
            }
        });
    }

    /**
     * Shows the loading indicator, sends {"id": agentId} to the detail API and routes success to
     * handleDetail; afterResponse dismisses the indicator on success and on failure alike.
     */
    private void loadDetail(String agentId) {
        LoadingHelper.getInstance().show(getActivity());
        JSONObject params = new JSONObject();

        try {
            params.put("id", agentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseCallback<JsonModel> callback = new ResponseCallback<JsonModel>(getActivity()) {
            @Override
            public void onMappSuccess(JsonModel result, ResponseInfo response) {
                handleDetail((ConsultantDetailModel) result, response);
            }

            @Override
            public void onMappFailure(JsonModel result, ResponseInfo response) {
                handleDetailFailure((ConsultantDetailModel) result, response);
            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                LoadingHelper.getInstance().dismiss(ConsultantDetailFragment.this.getActivity());
            }
        };
        // The raw cast lets the JsonModel callback be passed where the API expects its own
        // callback type; onMappSuccess then casts the result to ConsultantDetailModel.
        ConsultantApi.getConsultantDetail(UrlBuilder.buildJsonParams(params), (ResponseCallback) callback);
    }

    /**
     * Replaces consultantState with a new item wrapping the result, so any earlier state is
     * discarded on every reload.
     */
    private void handleDetail(ConsultantDetailModel result, ResponseInfo response) {
        consultantState = new ConsultantItem();
        consultantState.detail = result;
        reserved = result.reserved;

        // Constant-first equals means a null reservationStatus counts as not busy.
        if ("1".equals(result.reservationStatus)) {
            consultantState.busy = true;
        } else {
            consultantState.busy = false;
        }
        // A focus point of (0.5, 0) keeps the horizontal centre and the top edge of the large head
        // image when cropping.
        ImageDisplayer.with(pictureView)
                .scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FOCUS_CROP)
                .focusCrop(0.5f, 0f)
                .display(result.bigHeadUrl);

        // Name and contents are bound before the first status query; polling starts only after
        // that query returns, so the first refresh comes 6 seconds after it.
        bindDetail();
        queryAgentStatus(new ResultCallback() {
            @Override
            public void onResult(Object object) {
                handler.start(refreshTask, 6000);
                updateStatus();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only after onCreate has run does hiding pause the poll, and showing resume it.
        if(isAfterOnCreate) {
            handler.setPaused(hidden);
        }
    }

    private void handleDetailFailure(ConsultantDetailModel result, ResponseInfo response) {

    }

    /**
     * Backing list shared with ContentAdapter; bindDetail clears and refills it before notifying
     * the adapter.
     */
    List<ConsultantDetailModel.Content> contents = new ArrayList<>();
    /**
     * Stops polling and the timeout first so neither posts into a destroyed fragment, then cancels
     * any call and removes both phone hooks registered in onCreateView.
     */
    @Override public void onDestroy() {
        handler.stop();
        stopTimer();
        consultController.cancelCall();
        getActivity().unregisterReceiver(phoneReceiver);
        ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).listen(
                phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    /**
     * Posts the first tick one second ahead; each tick reposts itself until stopTimer or the
     * timeout branch ends it.
     */
    private void startTimer() {
        postRunable(timeoutTask, 1000);
    }

    private void stopTimer() {
        cancleRunable(timeoutTask);
    }

    /**
     * Each poll queries the agent state and then rebinds the whole detail, which also calls
     * updateStatus.
     */
    private Runnable refreshTask = new Runnable() {
        @Override public void run() {
            queryAgentStatus(new ResultCallback() {
                @Override public void onResult(Object o) {
                    bindDetail();
                }
            });
        }
    };

    /**
     * With ticks at 1 s, 2 s and onward, the 14th tick brings elapsedMillis to 14000; if no agent
     * has joined, loading is dismissed, the timeout dialog appears and no further tick is posted.
     * If connected is already true, the else branch keeps reposting until stopTimer cancels it, as
     * onParticipantsReady does.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            elapsedMillis += 1000;

            if (elapsedMillis >= 14 * 1000 && !connected) {
                LoadingHelper.getInstance().dismiss(getActivity());
                ConsultantHelper.showConfirmDialog(ConsultantDetailFragment.this, "连接超时，请稍后重试，谢谢。", consultController);
                cancleRunable(timeoutTask);
            } else {
                postRunable(timeoutTask, 1000);
            }
        }
    };

    /**
     * Runs the status request off the main thread with one-element lists of the detail's hunt
     * group and agent code, and writes the first returned state into consultantState. Any
     * exception is printed and null is still returned, so the callback fires either way; it is
     * dropped only when the fragment is detached or has no activity.
     */
    public void queryAgentStatus(final ResultCallback callback) {
        AsyncTaskRunner.execute(new BackgroundTask<Object>() {
            @Override
            public Object call() {
                try {
                    ArrayList<String> huntGroups = new ArrayList<String>();
                    ArrayList<String> agentIds = new ArrayList<String>();
                    huntGroups.add(consultantState.detail.huntGroup);
                    agentIds.add(consultantState.detail.agentCode);
                    AgentStatusListModel agentStatusListModel = ConferenceController
                            .fetchAgentStatus(getActivity(), "", "", huntGroups, agentIds);

                    if (agentStatusListModel.agentStates != null && !agentStatusListModel.agentStates.isEmpty()) {
                        // Passing !queuing tells the helper whether the fragment is currently
                        // outside the queue.
                        ConsultantHelper.updateAgentState(consultantState,
                                agentStatusListModel.agentStates.get(0), !queuing);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, new ResultCallback<Object>() {
            @Override public void onResult(Object o) {
                if (isDetached() || getActivity() == null) {
                    return;
                }
                callback.onResult(o);
            }
        });
    }

    /**
     * initViews must run before loadDetail because handleDetail and its status callback write into
     * these views; the receiver registered here is unregistered in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.finance_fragment_consultant_detail, null);
        initViews(view);
        loadDetail(agentId);
        registerPhoneReceiver();

        return view;
    }

    /**
     * Each PHONE_STATE broadcast (re)registers phoneStateListener for call-state events, so the
     * listener starts only after the first such broadcast.
     */
    private BroadcastReceiver phoneReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    };

    private void registerPhoneReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        getActivity().registerReceiver(phoneReceiver, filter);
    }

    /**
     * Measures how long a call rang while the user was queued; callStartTime 0 means no ring is
     * being tracked.
     */
    final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        long callStartTime;

        @Override public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Example: ringing at t and idle at t + 30000 ms gives 30000 > 25000, so the
                    // timeout dialog shows; either way the mark is cleared for the next ring.
                    if (callStartTime != 0 && queuing) {
                        if (System.currentTimeMillis() - callStartTime > 25 * 1000) {
                            ConsultantHelper.showConfirmDialog(ConsultantDetailFragment.this,
                                    "连接超时，您已退出队伍", consultController);
                        }
                        callStartTime = 0;
                    }
                    break;

                // Off-hook is not handled, so only the ringing mark and the later idle event
                // matter.
                case TelephonyManager.CALL_STATE_RINGING:
                    if (queuing) {
                        callStartTime = System.currentTimeMillis();
                    }
                    break;
            }
        }
    };

    /**
     * The header is added before setAdapter, which older ListView versions require for headers to
     * appear; both buttons share clickListener.
     */
    private void initViews(View v) {
        pictureView = (SimpleDraweeView) v.findViewById(R.id.consulant_picture);
        descriptionList = ((ListView) v.findViewById(R.id.consulant_description_listview));
        headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.finance_consultant_detail_list_header, null);
        descriptionList.addHeaderView(headerView);
        contentAdapter = new ContentAdapter();
        descriptionList.setAdapter(contentAdapter);
        consultButton = (Button) v.findViewById(R.id.consult_btn);
        appointmentButton = (Button) v.findViewById(R.id.appointment_btn);
        verticalDivider = v.findViewById(R.id.vertical_divider);
        buttonContainer = (LinearLayout) v.findViewById(R.id.linear_btn_container);
        consultButton.setOnClickListener(clickListener);
        appointmentButton.setOnClickListener(clickListener);
        titleView = (TitleView) v.findViewById(R.id.title_view);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
    }

    /**
     * The trace engine's enter and exit calls are paired on both return paths, and postDoubleClick
     * is given a 450 ms window.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            GarriraUtils.postDoubleClick(getActivity(), 450);
            if (v.getId() == R.id.consult_btn) {
                // While consulting is true the consult button acts as the appointment button.
                if (consulting) {
                    onAppointmentClick();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                if (clickEnabled) {
                    runStep(1);
                    clickEnabled = false;
                    postRunable(new Runnable() {
                        @Override
                        public void run() {
                            clickEnabled = true;
                        }
                    }, 3000);
                }
            } else if (v.getId() == R.id.appointment_btn) {
                onAppointmentClick();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Shows the consult button, sets the name and refills the content list (empty when the detail
     * has no contents); updateStatus may then hide or relabel the button again.
     */
    private void bindDetail() {
        consultButton.setVisibility(View.VISIBLE);
        ((TextView)headerView.findViewById(R.id.name_tv)).setText(consultantState.detail.agentName);
        contents.clear();

        if (consultantState.detail.contents != null) {
            contents.addAll(consultantState.detail.contents);
        }
        contentAdapter.notifyDataSetChanged();
        updateStatus();
    }

    /**
     * Asks the application context, so the result reflects this app's own grant.
     */
    private boolean hasPermission(String permission) {
        return GlobalApp.getApp().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A granted permission alone is not taken as proof: camera 0 is actually opened and oriented,
     * and any exception yields false. The camera is released only after a successful open.
     */
    public boolean hasCameraAccess() {
        boolean canUseCamera = false;
        if (hasPermission(Manifest.permission.CAMERA)) {
            Camera camera = null;
            try {
                camera = Camera.open(0);
                camera.setDisplayOrientation(90);
                canUseCamera = true;
            } catch (Exception e) {
            }

            if (canUseCamera)
                camera.release();
        }
        return canUseCamera;
    }

    /**
     * Likewise opens a real microphone recorder at 22050 Hz, mono, 16-bit PCM with the minimum
     * buffer size, starts and releases it; any exception yields false.
     */
    public boolean hasMicAccess() {
        boolean haveMicPermission = false;
        if (hasPermission(Manifest.permission.RECORD_AUDIO)) {
            try {
                AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 22050,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioRecord.getMinBufferSize(
                        22050,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT));
                record.startRecording();
                record.release();
                haveMicPermission = true;
            } catch (Exception e) {
            }
        }
        return haveMicPermission;
    }


    /**
     * Dispatcher for the consult chain; step numbers outside 1 to 7 do nothing.
     */
    private void runStep(int step) {
        switch (step) {
            case 1:
                checkLoginThen(2);
                break;

            case 2:
                enterQueue(3);
                break;

            case 3:
                refreshThenRun(4);
                break;

            case 4:
                checkNetworkThen(5);
                break;

            case 5:
                checkCameraThen(6);
                break;

            case 6:
                checkMicThen(7);
                break;

            case 7:
                startConsulting();
                break;
        }
    }

    /**
     * When logged out, the chain resumes only when the login page reports resultCode 1; otherwise
     * it ends silently.
     */
    private void checkLoginThen(final int callback) {
        if (!GlobalApp.user.isLogin()) {
            LoginNavigator.openLoginPage(getActivity(), new LoginStateListener() {
                @Override
                public void onLoginResult(LoginResult result) {
                    if (result.resultCode == 1) {
                        runStep(callback);
                    }
                }

                @Override
                public String getPageName() {
                    return "ConsultantDetailFragment";
                }
            });
        } else {
            runStep(callback);
        }
    }

    /**
     * Sends empty parameters to the record-status API; the chain continues only on success, and a
     * failure ends it with just the loading indicator dismissed.
     */
    private void enterQueue(final int callback) {
        LoadingHelper.getInstance().show(getActivity());
        JSONObject params = new JSONObject();
        ResponseCallback<JsonModel> responseCallback = new ResponseCallback<JsonModel>(getActivity()) {
            @Override
            public void onMappSuccess(JsonModel result, ResponseInfo response) {
                runStep(callback);
            }

            @Override
            public void onMappFailure(JsonModel result, ResponseInfo response) {

            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                LoadingHelper.getInstance().dismiss(ConsultantDetailFragment.this.getActivity());
            }
        };
        ConsultantApi.getRecordStatus(UrlBuilder.buildJsonParams(params), responseCallback);
    }

    /**
     * Refreshes the agent state just before the checks so startConsulting branches on a current
     * state, not the last poll.
     */
    private void refreshThenRun(final int callback) {
        queryAgentStatus(new ResultCallback() {
            @Override
            public void onResult(Object object) {
                updateStatus();
                runStep(callback);
            }
        });
    }

    /**
     * On failure, a one-button alert is shown and the chain ends.
     */
    private void checkCameraThen(final int callback) {
        if (!hasCameraAccess()) {
            AlertHelper.newBuilder(getActivity()).setMessage("无法使用摄像头，请检查是否有使用摄像头权限").setButtons(
                    "确定").show();
        } else {
            runStep(callback);
        }
    }

    private void checkMicThen(final int callback) {
        if (!hasMicAccess()) {
            AlertHelper.newBuilder(getActivity()).setMessage("无法使用麦克风，请检查是否有使用麦克风权限").setButtons(
                    "确定").show();
        } else {
            runStep(callback);
        }
    }

    /**
     * Off the network type 8, the user is asked to confirm data usage; the chain goes on only when
     * the alert reports action 4, and any other button ends it.
     */
    private void checkNetworkThen(final int callback) {
        int networkType = DeviceUtils2.getNetworkType(getActivity());
        // 8 stands for a Wi-Fi connection
        if (networkType != 8) {
            AlertHelper.newBuilder(getActivity()).setMessage("当前处于3G/4G网络，视频咨询将消耗流量，是否继续？").setButtons(
                    "取消", "继续").setListener(new AlertActionListener() {
                @Override
                public void onAlertAction(AlertBuilder builder, int which) {
                    if (which == 4) {
                        runStep(callback);
                    }
                }
            }).show();
        } else {
            runStep(callback);
        }
    }

    /**
     * Adapts the shared contents list; row views are reused through the ViewHolder stored in each
     * row's tag, and the item id is the position.
     */
    private class ContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return contents.size();
        }

        @Override
        public Object getItem(int position) {
            return contents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.finance_consultant_detail_description_item, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.consulant_detail_item_title_tv);
                holder.descView = (TextView) convertView.findViewById(R.id.consulant_detail_item_desc_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ConsultantDetailModel.Content content = contents.get(position);
            holder.titleView.setText(content.title);
            holder.descView.setText(content.desc);
            return convertView;
        }
    }

    class ViewHolder {
        private TextView titleView;
        private TextView descView;
    }


    /**
     * The session is started once; then for state 2 only a page view is tracked, for state 3 a
     * call is placed, and any other state does nothing.
     */
    private void startConsulting() {
        if (!consultStarted) {
            consultStarted = true;
            try {
                consultController.startSession(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (consultantState.state == 2) {//加入排队
            ConsultantHelper.trackPageView(this, "advisordetail_queue");
        } else if (consultantState.state == 3) {//开始咨询
            ConsultantHelper.trackPageView(this, "advisordetail_consult");
            LoadingHelper.getInstance().show(getActivity());
            // The call targets the detail's targetQueue; the listener ends the loading indicator
            // and the timeout on both outcomes.
            consultController.makeCall(consultantState.detail.targetQueue, new CallStateListener() {
                @Override
                public void onParticipantsReady() {
                    // The connected check makes the jump to the pre-ask page, with the agent's
                    // head URL and name, happen once even if participants report ready again.
                    if (!connected) {
                        LuTVLog.log("agentJoined");
                        connected = true;
                        Bundle args = new Bundle();
                        args.putString("KEY_AGENT_IMG_URL", consultantState.detail.headUrl);
                        args.putString("KEY_AGENT_AGENT_NAME", consultantState.detail.agentName);
                        JumpRouter.from(getActivity()).withArgs(args).to(ConsultantPreAskFragment.class);
                    }
                    LoadingHelper.getInstance().dismiss(getActivity());
                    stopTimer();
                }

                @Override
                public void onCallFailed() {
                    LoadingHelper.getInstance().dismiss(getActivity());
                    ConsultantHelper.showConfirmDialog(ConsultantDetailFragment.this,
                            "排队异常，请退出重试", consultController);
                    stopTimer();
                }
            });
            // Once the call is placed the timer starts, queuing is set so polling no longer
            // restyles the buttons, the appointment button is shown but dimmed and disabled, and
            // the consult button is locked in its connecting state.
            startTimer();
            queuing = true;
            setButtonsVisible(true, false);
            updateAppointButton();
            setAppointEnabled(false);
            consultButton.setText("连接中...");
            consultButton.setEnabled(false);
            consultButton.setBackgroundColor(getResources().getColor(R.color.color_febca3));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewAppear() {
        super.onViewAppear();
        // Applies only while visible and queued: if a stored BackHomeTime exists and more than
        // 2,500,000 ms (about 41.7 minutes) have passed since it, the user is told they left the
        // queue.
        if (!isHidden() && queuing) {
            final long time = SharedPrefsHelper.getInstance().getLong2("BackHomeTime", 0L);

            if (time != 0 && System.currentTimeMillis() - time > 2500 * 1000) {
                ConsultantHelper.showConfirmDialog(this, "连接超时，您已退出队伍", consultController);
            }
        }
    }

    /**
     * The badge is hidden first and then shown with the text and colour for the current state;
     * button changes happen only when not queuing, so the connecting state set by startConsulting
     * is kept.
     */
    private void updateStatus() {
        TextView statusTv = (TextView) headerView.findViewById(R.id.consulting_status_tv);
        statusTv.setVisibility(View.GONE);

        switch (consultantState.state) {
            // State 2 sets consulting, so a click goes to the appointment flow; the consult button
            // is styled and then hidden, leaving the appointment button with its divider.
            case 2:
                statusTv.setVisibility(View.VISIBLE);
                statusTv.setText("咨询中");
                ViewUtils.setBackgroundCompat(statusTv, getResources().getDrawable(
                        R.drawable.shape_status_orange));
                consulting = true;
                if (!queuing) {
                    setButtonsVisible(true, true);
                    updateAppointButton();
                    setAppointEnabled(true);
                    consultButton.setBackgroundColor(getResources().getColor(R.color.white));
                    consultButton.setTextColor(getResources().getColor(R.color.color_strong_1));
                    consultButton.setEnabled(true);
                    consultButton.setText("加入排队");
                    consultButton.setVisibility(View.GONE);
                }
                break;

            // State 3 clears consulting, so a click runs the runStep chain from its start.
            case 3:
                consulting = false;
                statusTv.setVisibility(View.VISIBLE);
                statusTv.setText("空闲");
                ViewUtils.setBackgroundCompat(statusTv, getResources().getDrawable(
                        R.drawable.shape_green_oval_bg));
                if (!queuing) {
                    setButtonsVisible(true, true);
                    updateAppointButton();
                    setAppointEnabled(true);
                    consultButton.setBackgroundColor(getResources().getColor(R.color.color_fc7946));
                    consultButton.setTextColor(Color.WHITE);
                    consultButton.setEnabled(true);
                    consultButton.setText("开始咨询");
                }
                break;

            // Any other state hides the appointment button and divider and turns the consult
            // button into the appointment entry, labelled by reserved; consulting is set so its
            // click opens the appointment flow.
            default:
                statusTv.setVisibility(View.VISIBLE);
                statusTv.setText("当前仅预约");
                ViewUtils.setBackgroundCompat(statusTv, getResources().getDrawable(
                        R.drawable.shape_gray_oval_bg));

                if (!queuing) {
                    setButtonsVisible(false, false);
                    consultButton.setBackgroundColor(getResources().getColor(R.color.white));
                    consultButton.setTextColor(getResources().getColor(R.color.color_strong_1));
                    if (reserved) {
                        consultButton.setText("已预约");
                    } else {
                        consultButton.setText("预约咨询");
                    }
                    consulting = true;
                    buttonContainer.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public String getScreenName() {
        return "advisordetail";
    }

    /**
     * The back event is tracked before the base class decides whether the back press is consumed.
     */
    @Override
    public boolean onKeyBack(boolean fromTitleBack) {
        ConsultantHelper.trackPageView(this, "advisordetail_back");
        return super.onKeyBack(fromTitleBack);
    }

    /**
     * Shows or hides the appointment button and the divider between the two buttons independently.
     */
    private void setButtonsVisible(boolean appButtonVisible, boolean dividerVisible) {
        if (appButtonVisible) {
            appointmentButton.setVisibility(View.VISIBLE);
        } else {
            appointmentButton.setVisibility(View.GONE);
        }

        if (dividerVisible) {
            verticalDivider.setVisibility(View.VISIBLE);
        } else {
            verticalDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Disabled appointment buttons are also dimmed to half opacity.
     */
    private void setAppointEnabled(boolean enabled) {
        appointmentButton.setEnabled(enabled);
        if (enabled) {
            appointmentButton.setAlpha(1.0f);
        } else {
            appointmentButton.setAlpha(0.5f);
        }
    }

    /**
     * Label priority is reserved first, then consulting, then the plain label, so callers must set
     * consulting before calling this.
     */
    private void updateAppointButton() {
        if (reserved) {
            appointmentButton.setText("已预约");
        } else if (consulting) {
            appointmentButton.setText("预约咨询");
        } else {
            appointmentButton.setText("预约");
        }
    }

    /**
     * When logged out, a successful login reloads the detail rather than continuing to the
     * appointment; when logged in, the appointment request is sent without a progress indicator.
     */
    private void onAppointmentClick() {
        if (!GlobalApp.user.isLogin()) {
            LoginNavigator.openLoginPage(getActivity(), new LoginStateListener() {
                @Override
                public void onLoginResult(LoginResult result) {
                    if (result.resultCode == 1) {
                        loadDetail(agentId);
                    }
                }

                @Override
                public String getPageName() {
                    return "ConsultantDetailFragmentAppoint";
                }
            });
        } else {
            requestAppointment(false, getActivity());
        }
    }

    /**
     * Sends empty parameters to the queue-page API and shows loading only when showProgress is
     * true. On success, an existing reservation opens the appointment record page; otherwise the
     * entrance event is tracked and the appointment page opens in CREATE mode with this agent id
     * and this class as the source. Failure does nothing.
     */
    public void requestAppointment(boolean showProgress, final Activity activty) {
        if (showProgress) {
            LoadingHelper.getInstance().show(activty);
        }

        ResponseCallback<JsonModel> responseCallback = new ResponseCallback<JsonModel>(activty) {
            @Override
            public void onMappSuccess(JsonModel result, ResponseInfo response) {
                Bundle bundle = new Bundle();

                if (reserved) {
                    JumpRouter.from(ConsultantDetailFragment.this.getActivity()).to(ConsultantAppointmentRecordFragment.class);
                } else {
                    ConsultantHelper.trackEvent("advisordetail", "advisor_book_entrance");
                    bundle.putString("agentId", agentId);
                    bundle.putString("from", ConsultantDetailFragment.class.getSimpleName());
                    bundle.putString("type", "CREATE");
                    JumpRouter.from(ConsultantDetailFragment.this.getActivity()).withArgs(bundle).to(ConsultantAppointmentFragment.class);
                }
            }

            @Override
            public void onMappFailure(JsonModel result, ResponseInfo response) {

            }

        };
        JSONObject jsonObject = new JSONObject();
        ConsultantApi.getQueuePageInfo(UrlBuilder.buildJsonParams(jsonObject), responseCallback);
    }
}
