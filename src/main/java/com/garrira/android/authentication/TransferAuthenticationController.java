/*
 * Bank card verification by transfer. The user sends money to a displayed receiving account.
 * onCreate queries the verification result. On success the callback fills the card header, the
 * colored hint, the receiving account fields (tap to copy) and bankAccountId, and initSwitch then
 * shows either a fixed-amount hint or sends the SMS and starts the resend countdown. The callback
 * writes into views assigned in ensureUI, so it relies on ensureUI having run before the reply
 * arrives.
 */
package com.garrira.android.authentication;

import com.garrira.android.v2.app.common.analytics.EventTracker;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.http.GarriraJsonObject;
import com.garrira.android.http.GarriraMappJson;
import com.garrira.android.ui.BankLogoView;
import com.garrira.android.ui.CountDownButton;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.util.BankAppLauncher;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.user.remote.CommonApi;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.NetCallback;

import extra.view.IconFontTextView;

import service.garrira.controller.GarriraRootViewController;
import service.garrira.controller.PageJsonBuilder;

public class TransferAuthenticationController extends AuthenticationController {

    private TextView acceptHintText;

    private TextView acceptBankNameText;

    private TextView acceptCompanyNameText;

    private TextView acceptAccountText;

    private ImageView rotateImageView;

    private CountDownButton sendMsgButton;

    private IconFontTextView questionIcon;
    private TextView smsOffHintText;

    public GarriraJsonObject getBankInfo() {
        // Packs the three card identifiers as they currently stand. bankAccountId among them is
        // overwritten by the value from the query result.
        GarriraJsonObject bankInfo = new GarriraJsonObject();
        bankInfo.putString("bankAccountId", bankAccountId);
        bankInfo.putString("cardPurposeList", cardPurposeList);
        bankInfo.putString("checkBankAccountId", checkBankAccountId);
        return bankInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fetchAuthenticationInfo();
    }

    private void fetchAuthenticationInfo() {
        LoadingHelper.getInstance().show(getActivity());
        // The whole requestModel is serialized as the query. The spinner is dismissed on every
        // callback, whether or not it succeeds.
        BankCardResultController.getInstance(getActivity()).queryResult(requestModel.toJsonString(), "resultId", new AuthBase.ResultCallback() {
            @Override
            public void onResult(String requestTag, GarriraMappJson resultJson, String from) {
                LoadingHelper.getInstance().dismiss(getActivity());
                if (resultJson.isSuccess()) {
                    // The nested fields are read directly, so a success reply must contain
                    // bankCard with card, destinationAccount and userOverview.
                    TransferAuthenticationModel transferAuthenticationModel = resultJson.asModel(TransferAuthenticationModel.class);
                    // 更新卡信息
                    bankLogoView.setBankName(requestModel.getString("bankName"));
                    // The header comes from requestModel, not from the reply. Logo and background
                    // both use bankCode.
                    bankLogoView.setLogo(requestModel.getString("bankCode"));
                    bankLogoView.setBgLogo(requestModel.getString("bankCode"));
                    bankLogoView.setBankNo(FinanceUtils.formatCardNumber(requestModel.getString("bankAccount")));

                    // 短信发送提示部分
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder("绑卡成功后汇款将自动存入您的陆金所账户，如果绑卡失败将退还至您的银行卡\n");
                    // start marks the end of the first sentence. [0,start) gets color_strong_1 and
                    // [start,end) gets color_common_1. With INCLUSIVE_EXCLUSIVE, text appended at
                    // the end of a span stays outside it, so the appended SMS sentence does not
                    // take the first color.
                    int start = stringBuilder.length();
                    stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_strong_1)), 0, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    stringBuilder.append(String.format("汇款金额短信已发送至%s,请按照短信要求的金额汇款，否则将无法完成绑卡", transferAuthenticationModel.bankCard.userOverview.mobileNo));
                    int end = stringBuilder.length();
                    stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_common_1)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    acceptHintText.setText(stringBuilder);

                    // 汇款银行信息
                    acceptCompanyNameText.setText(transferAuthenticationModel.bankCard.card.destinationAccount.companyName);
                    acceptBankNameText.setText(transferAuthenticationModel.bankCard.card.destinationAccount.bankName);
                    acceptAccountText.setText(transferAuthenticationModel.bankCard.card.destinationAccount.bankAccountDisplay);
                    // The copy listeners are set only here, so the three fields respond to taps
                    // only after a successful load.
                    acceptAccountText.setOnClickListener(TransferAuthenticationController.this);
                    acceptBankNameText.setOnClickListener(TransferAuthenticationController.this);
                    acceptCompanyNameText.setOnClickListener(TransferAuthenticationController.this);
                    // Replaces bankAccountId with the value from the server, which getBankInfo
                    // then returns.
                    bankAccountId = transferAuthenticationModel.bankCard.card.bankAccountId;

                    initSwitch(transferAuthenticationModel.bankCardVerifyFee);


                    // Only a message containing "|" is shown through ResponseHandler. Other
                    // success messages are not displayed.
                    if (resultJson != null && StringUtils.isNotEmpty(resultJson.getMessage()) && resultJson.getMessage().contains("|")) {
                        ResponseHandler.create(getActivity(), 1).show(resultJson.getMessage());
                    }

                }
            }
        }, true);
    }

    private void initSwitch(TransferAuthenticationModel.BankCardVerifyFee bankCardVerifyFee) {
        // 汇款金额信息，短信开关，默认显示重发按钮
        if (bankCardVerifyFee != null && "off".equalsIgnoreCase(bankCardVerifyFee.sendVerifyFeeSmsSwitcher)) {
            smsOffHintText.setVisibility(View.VISIBLE);
            smsOffHintText.setText(String.format("转账金额必须为%s元，否则将认证失败", bankCardVerifyFee.amount));
        } else {
            acceptHintText.setVisibility(View.VISIBLE);
            sendMsgButton.setVisibility(View.VISIBLE);
            sendMsg();
            sendMsgButton.startCountDown();
        }
    }

    @Override
    public void ensureUI(ViewGroup root) {
        // Inflating with a null parent drops the layout params of the XML root, so the view is
        // added to root with default params.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_transfer_authentication, null);
        rotateImageView = (ImageView) rootView.findViewById(R.id.auth_iv_direct);
        questionIcon = (IconFontTextView) rootView.findViewById(R.id.if_question);
        sendMsgButton = (CountDownButton) rootView.findViewById(R.id.auth_btn_msg);
        sendMsgButton.setTexts("重发短信", "重新发送(%s)");
        sendMsgButton.setOnClickListener(this);
        rootView.findViewById(R.id.btn_startapp).setOnClickListener(this);
        StringBuilder questionText = new StringBuilder("\ue6ab 遇到问题");
        questionIcon.setText(questionText);
        questionIcon.setGravity(Gravity.CENTER_VERTICAL);
        questionIcon.setOnClickListener(this);

        // These are assigned to inherited fields, and the other-channel area starts hidden until
        // refreshBottomView shows a channel.
        otherChannelLayout = (LinearLayout) rootView.findViewById(R.id.other_channel);
        channelTextView = (TextView) rootView.findViewById(R.id.channel_tv);
        channelDescView = (TextView) rootView.findViewById(R.id.channel_desc);

        otherChannelLayout.setVisibility(View.GONE);

        bankLogoView = (BankLogoView) rootView.findViewById(R.id.authentication_header);
        // 换卡按钮
        setChangeCardBtn();

        acceptHintText = (TextView) rootView.findViewById(R.id.auth_iv_content);
        acceptCompanyNameText = (TextView) rootView.findViewById(R.id.tv_accept_content);
        acceptBankNameText = (TextView) rootView.findViewById(R.id.tv_accept_bank_content);
        acceptAccountText = (TextView) rootView.findViewById(R.id.tv_accept_account_content);
        smsOffHintText = (TextView) rootView.findViewById(R.id.auth_sms_off);

        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        root.addView(rootView);
        startRoundViewAnimation();
    }


    @Override
    public void onSubClick(View v) {
        switch (v.getId()) {
            // Resend repeats the initial step: it sends the SMS and restarts the countdown.
            case R.id.auth_btn_msg:
                sendMsg();
                sendMsgButton.startCountDown();
                break;
            case R.id.tv_accept_content:
                copyTxt(v, "复制收款方全称");
                break;
            case R.id.tv_accept_bank_content:
                copyTxt(v, "复制收款银行");
                break;
            case R.id.tv_accept_account_content:
                copyTxt(v, "复制收款账号");
                break;
            case R.id.btn_startapp:
                BankAppLauncher.launchBankApp(bankCode);
                EventTracker.trackEvent(getScreenName(), "app_start");
                break;
            case R.id.if_question:
                String data = PageJsonBuilder.buildPageJson(PageJsonBuilder.PageType.FINANCE_HELP);
                Bundle arg = new Bundle();
                arg.putString("LAST_PAGE_DATA", data);
                JumpRouter.from(this).withArguments(arg)
                        .withPage("financeHelp")
                        .launch(GarriraRootViewController.class);
                break;
            default:
                break;
        }
    }

    private void copyTxt(final View v, String target) {
        // The tapped field is highlighted while the copy popup is open and set back to transparent
        // when the popup closes.
        v.setBackgroundColor(Color.parseColor("#edf2f6"));
        CopyPopup copyPopup = new CopyPopup(getActivity());
        copyPopup.showWithText((TextView) v, new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                v.setBackgroundColor(Color.parseColor("#00000000"));

            }
        }, target);
    }


    private void startRoundViewAnimation() {
        // Rotates 0 to 360 degrees in 1000 ms at linear speed and repeats without end, one turn
        // per second.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 0, 360);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(Animation.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        // The animation is cancelled on detach so it stops while off-screen. On reattach,
        // isStarted is false after the cancel, so it starts again.
        rotateImageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!animator.isStarted()) {
                    animator.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                animator.cancel();
            }
        });
        animator.start();
    }

    private void sendMsg() {
        CommonApi.queryInfo(UrlBuilder.buildParams(""), new NetCallback() {
            @Override
            public void callback(String tag, String messageBody, NetResponse response) {

            }
        });
    }

    @Override
    protected void refreshBottomView() {
        // Offers channel "0" only when the server's quickAuthChannel is "0" and the previous
        // channel was not "0". For example, preChannel "1" shows it and preChannel "0" does not.
        if (channelModel != null && channelModel.data != null && "0".equals(channelModel.data.quickAuthChannel)) {
            if (!"0".equals(preChannel)) {
                showOtherChannel("0", this);
            }
        }
        super.refreshBottomView();
    }

    @Override
    public String getScreenName() {
        return "bind_transfer";
    }
}
