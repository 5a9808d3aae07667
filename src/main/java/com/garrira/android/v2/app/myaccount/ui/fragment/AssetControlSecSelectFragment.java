/*
 * Shows the security-verification choices for one account action and sends the user into the
 * matching verification flow. The action code (entry) and the server-supplied channel model arrive
 * through the arguments built by createArguments. populateChannels turns each channel into a
 * tappable row tagged with its channel code, and onClick picks a flow from that tag: UnionPay
 * online, manual service, or the OTP/security-answer screen. For UnionPay, startChinaPay fetches
 * order data, sets pendingPayRefresh and opens the payment screen. The next onResume checks the
 * payment result and queries the verification status; when the status passes, navigateAfterVerify
 * opens the trade-password screen.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.fragment.inforetrieve.TradePwdResetFragment;
import com.garrira.android.myaccount.R;
import com.garrira.android.ui.LineArrowView;
import com.garrira.android.ui.LuFormLayout;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.finance.PayUnionJsonModel;
import com.garrira.android.v2.app.api.entity.myaccount.AssetControlSecChannelModel;
import com.garrira.android.v2.app.api.entity.user.ManualServicePayUnionResultModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.ui.fragment.SetTradePwdFragment;
import com.garrira.android.v2.app.finance.util.ChinaPayHelper;
import com.garrira.android.v2.app.myaccount.security.AssetControlChannel;
import com.garrira.android.v2.app.myaccount.service.AssetControlManager;
import com.garrira.android.v2.app.user.ui.activity.ManualServiceActivity;
import com.garrira.android.v2.app.user.ui.fragment.manualservice.ManualServiceSelectFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 交易密码模块以及安全问题模块 - 安保验证页面
 */
public class AssetControlSecSelectFragment extends GarriraBaseUIFragment implements View.OnClickListener {

    /**
     * Rows are appended here by populateChannels, one per channel, in list order.
     */
    private LuFormLayout channelContainer;
    private TextView titleText;

    /**
     * onCreate reads these arguments back, so the keys "entry" and "model" must stay the same in
     * both places.
     */
    public static Bundle createArguments(String entry, AssetControlSecChannelModel model) {
        Bundle args = new Bundle();
        args.putString("entry", entry);
        args.putSerializable("model", model);
        return args;
    }

    /**
     * The action code that picks the title, the analytics screen name, the navigation targets and
     * the UnionPay action type; it stays null when no arguments were given.
     */
    private String entry;
    /**
     * Holds the channel list, the flowId of the verification flow and string flags such as
     * isNameauthentication and isSetSecurityAnswer, which count as set only when equal to "true".
     */
    private AssetControlSecChannelModel channelModel;
    private AssetControlManager assetService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments, entry and channelModel stay null, so no rows are built and
        // navigateAfterVerify opens nothing.
        if (args != null) {
            entry = args.getString("entry");
            channelModel = (AssetControlSecChannelModel) args.getSerializable("model");
        }

        assetService = new AssetControlManager();
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_safe_verify_select, container);
        titleText = (TextView) view.findViewById(R.id.select_title);
        channelContainer = (LuFormLayout) view.findViewById(R.id.select_item_layout);

        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);

        // The title depends on entry, which onCreate has already read from the arguments.
        AssetControlManager.setTitleForAction(titleView, entry);

        populateChannels();
    }

    private boolean pendingPayRefresh; // 从银联页面返回时是否需要查询验证结果

    @Override
    public void onResume() {
        super.onResume();

        // 在银联登录成功返回时才刷新
        if (isVisible() && pendingPayRefresh) {
            // Cleared before the asynchronous check starts, so a later resume does not start a
            // second check.
            pendingPayRefresh = false;
            ChinaPayHelper.checkPayResult(new ChinaPayHelper.PayResultCallback() {
                @Override
                public void onPayResult(boolean success) {
                    if (success) {
                        String actionType = null;

                        // Only the two trade-password entries map to an action type; for any other
                        // entry a successful payment leads to no query.
                        if ("createTradePwd".equals(entry)) {
                            actionType = "SET_TRDPWD";
                        } else if ("resetTradePwd".equals(entry)) {
                            actionType = "RESET_TRDPWD";
                        }

                        if (actionType != null) {
                            // The flowId ties the status query to the verification flow the server
                            // issued; it is read without a null check on channelModel.
                            assetService.queryManualPayUnion(actionType, channelModel.flowId,
                                    new AssetControlManager.ResultCallback<ManualServicePayUnionResultModel, Activity>() {
                                        @Override
                                        public void deliverResult(ManualServicePayUnionResultModel json, boolean success) {
                                            if (success) {
                                                if (json != null && "00".equals(json.resultId)) { // 验证状态通过
                                                    navigateAfterVerify(true);
                                                } else {
                                                    // Any other resultId, including a null body, shows a
                                                    // busy alert whose button does nothing, while a
                                                    // failed query (success false) shows nothing at all.
                                                    AlertHelper.newBuilder(getActivity())
                                                            .setMessage("系统繁忙，请稍后再试")
                                                            .setButtons("确定")
                                                            .setListener(new AlertHelper.AlertActionListener() {
                                                                @Override
                                                                public void onAlertAction(AlertBuilder builder, int action) {

                                                                }
                                                            })
                                                            .show();
                                                }
                                            }
                                        }

                                        @Override
                                        public Activity getActivity() {
                                            // Gives the callback the outer fragment's host
                                            // activity, which is null once the fragment is
                                            // detached.
                                            return AssetControlSecSelectFragment.this.getActivity();
                                        }
                                    });
                        }
                    }
                }
            });
        }

        // Runs on every resume, whether or not a payment check was started above.
        ChinaPayHelper.initChinaPay();
    }

    /**
     * checkChinaPay is passed on to the next screen; the only call shown passes true, after a
     * UnionPay verification has passed.
     */
    private void navigateAfterVerify(boolean checkChinaPay) {
        // Both target screens need the flowId, so without it nothing is opened.
        if (channelModel == null || channelModel.flowId == null) {
            return;
        }

        if ("createTradePwd".equals(entry)) { // 进入设置交易密码
            // SetTradePwdFragment also gets the name-authentication flag, which is true only when
            // the string equals "true".
            JumpRouter.from(getActivity())
                    .withArguments(SetTradePwdFragment.createArguments(
                            false, channelModel.flowId, checkChinaPay, true, "true".equals(channelModel.isNameauthentication)))
                    .start(SetTradePwdFragment.class);
        } else if ("resetTradePwd".equals(entry)) { // 进入修改交易密码
            // TradePwdResetFragment receives its arguments under the literal keys flowId and
            // checkChinaPay.
            Bundle args = new Bundle();
            args.putString("flowId", channelModel.flowId);
            args.putBoolean("checkChinaPay", checkChinaPay);
            JumpRouter.from(this).withArguments(args).start(TradePwdResetFragment.class);
        }
    }

    private void populateChannels() {
        // A missing or empty list leaves the container empty and the title at its layout default
        // visibility.
        if (channelModel == null || channelModel.channelList == null || channelModel.channelList.size() <= 0) {
            return;
        }

        int channelCount = channelModel.channelList.size();

        for (int i = 0; i < channelCount; i++) {
            AssetControlSecChannelModel.ChannelListEntity oneChannel = channelModel.channelList.get(i);

            // When manual service is the only channel and entry is a security-question action, the
            // title is replaced to explain why; with two or more channels the default title stays.
            if (channelCount == 1 && AssetControlChannel.CHANNEL_ARTIFISERVICE.getCode().equals(oneChannel.channel)) {
                if ("createSecQuestion".equals(entry) || "resetSecQuestion".equals(entry)) {
                    titleText.setText("由于您未设置交易密码，只能通过人工方式设置安保问题");
                }
            }
            LineArrowView lineView = new LineArrowView(getActivity());
            lineView.getTopTextView().setText(oneChannel.channelDesc);
            lineView.getBottomTextView().setVisibility(View.GONE);
            // onClick reads this tag to decide which flow to start.
            lineView.setTag(oneChannel.channel);
            lineView.setOnClickListener(this);

            // Each row spans the full width and is 60 dp tall, converted to pixels by DensityUtil.
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dpToPx(getActivity(), 60.0F));
            channelContainer.addView(lineView, lineParams);
        }

        // Reached only after at least one row has been added.
        titleText.setVisibility(View.VISIBLE);
    }

    /**
     * Only trade-password entries produce an action type; for any other entry, tapping the
     * UnionPay row does nothing.
     */
    public void startChinaPay() {
        String actionType = null;

        if ("createTradePwd".equals(entry)) {
            actionType = "SET_TRDPWD";
        } else if ("resetTradePwd".equals(entry)) {
            actionType = "RESET_TRDPWD";
        }

        if (actionType != null) {
            assetService.queryPayUnion(actionType, channelModel.flowId,
                    new AssetControlManager.ResultCallback<PayUnionJsonModel, Activity>() {
                        @Override
                        public void deliverResult(PayUnionJsonModel json, boolean success) {
                            if (success) {
                                // Set before the payment screen is launched, so the onResume after
                                // returning checks the result.
                                pendingPayRefresh = true;
                                ChinaPayHelper.PayOrderInfo orderInfo = new ChinaPayHelper.PayOrderInfo();
                                orderInfo.merchantId = json.data.merchantId;
                                orderInfo.merchantOrderId = json.data.merchantOrderId;
                                orderInfo.merchantOrderTime = json.data.merchantOrderTime;
                                orderInfo.orderKey = json.data.orderKey;
                                orderInfo.sign = json.data.sign;
                                // The order's appName is filled from the response's recordId.
                                orderInfo.appName = json.data.recordId;
                                ChinaPayHelper.startChinaPay(getActivity(), orderInfo);
                            }
                        }

                        @Override
                        public Activity getActivity() {
                            return AssetControlSecSelectFragment.this.getActivity();
                        }
                    });
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // Only the rows built by populateChannels are handled; no branch returns early, so every
        // path reaches the exit trace call.
        if (view instanceof LineArrowView) {
            String channel = (String) view.getTag();

            // The event is keyed by the entry-specific screen name from getScreenName, plus the
            // channel code.
            EventTracker.track(getScreenName(), channel, null);

            if (AssetControlChannel.CHANNEL_CHINAPAY.getCode().equals(channel)) { // 银联在线
                startChinaPay();
            } else if (AssetControlChannel.CHANNEL_ARTIFISERVICE.getCode().equals(channel)) { // 人工客服
                // Manual service is opened with a purpose that matches the entry; for entries
                // other than the security-question and phone-change ones the tap has no effect.
                if ("resetSecQuestion".equals(entry) || "createSecQuestion".equals(entry)) {
                    JumpRouter.from(getActivity())
                            .withArguments(ManualServiceSelectFragment.createArguments(
                                    entry, "findSecQuestion", GlobalApp.user.getUserId()))
                            .setTargetClass(ManualServiceSelectFragment.class)
                            .setHostClass(ManualServiceActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } else if ("modifyPhoneNo".equals(entry)) {
                    JumpRouter.from(getActivity())
                            .withArguments(ManualServiceSelectFragment.createArguments(
                                    entry, "changePhoneNum", GlobalApp.user.getUserId()))
                            .setTargetClass(ManualServiceSelectFragment.class)
                            .setHostClass(ManualServiceActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
            } else if (AssetControlChannel.CHANNEL_OTP_SEC_ANSWER.getCode().equals(channel)
                    || AssetControlChannel.CHANNEL_TOKEN_SEC_ANSWER.getCode().equals(channel)
                    || AssetControlChannel.CHANNEL_VOICE_OTP_SEC_ANSWER.getCode().equals(channel)
                    || AssetControlChannel.CHANNEL_SEC_ANSWER_TRADING_PASSWORD.getCode().equals(channel)) {
                // These four security-answer channels need a security question to be set already;
                // any isSetSecurityAnswer value other than "true", including null, shows an alert
                // instead.
                if(!"true".equals(channelModel.isSetSecurityAnswer)){
                    AlertHelper.newBuilder(getActivity())
                            .setMessage("您未设置安全保护问题，请先通过人工服务设置安全保护问题")
                            .setButtons("取消", "确定")
                            .setListener(new AlertHelper.AlertActionListener() {
                                @Override
                                public void onAlertAction(AlertBuilder builder, int action) {
                                    // Only action 4 from the two-button alert starts manual
                                    // service, and it always uses the createSecQuestion entry,
                                    // whatever the current entry is.
                                    if (action == 4) {
                                        JumpRouter.from(getActivity())
                                            .withArguments(ManualServiceSelectFragment.createArguments(
                                                    "createSecQuestion", "findSecQuestion", GlobalApp.user.getUserId()))
                                            .setTargetClass(ManualServiceSelectFragment.class)
                                            .setHostClass(ManualServiceActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    }
                                }
                            })
                            .show();
                }else{
                    // Once a security answer is set, these channels go to the same OTP screen as
                    // the other channels, with the channel, entry, flowId and name-authentication
                    // flag.
                    JumpRouter.from(getActivity())
                            .withArguments(AssetControlSecOtpFragment.newArguments(channel, entry, channelModel.flowId, "true".equals(channelModel.isNameauthentication)))
                            .start(AssetControlSecOtpFragment.class);
                }
            } else {
                // Any other channel code, including an unknown one, goes straight to the OTP
                // screen.
                JumpRouter.from(getActivity())
                        .withArguments(AssetControlSecOtpFragment.newArguments(channel, entry, channelModel.flowId, "true".equals(channelModel.isNameauthentication)))
                        .start(AssetControlSecOtpFragment.class);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public String getScreenName() {
        // The same name keys the click events in onClick; an unknown or null entry falls back to
        // the base class name.
        if ("createTradePwd".equals(entry)) {
            return "set_tradingpwd_select";
        } else if ("resetTradePwd".equals(entry)) {
            return "myaccount_pws_refix_select";
        } else if ("createSecQuestion".equals(entry)) {
            return "security_question_select";
        } else if ("resetSecQuestion".equals(entry)) {
            return "security_question_refix_select";
        } else if ("modifyPhoneNo".equals(entry)) {
            return "change_tel_select";
        } else {
            return super.getScreenName();
        }
    }
}
