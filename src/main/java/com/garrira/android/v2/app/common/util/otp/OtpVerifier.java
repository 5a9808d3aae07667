/*
 * Drives a one-time-code input block: it asks the server which check applies to the current page,
 * then sets up the view for either an SMS or voice dynamic code with a resend countdown, or for a
 * mobile token. sendGetOTPVerifyInfo maps the subclass's page to a request name, and the
 * response's otpType routes to handleOtpTypeSMS or handleOtpTypeToken. Those set mOTPType, the
 * switch flag and the token status, which getOtpCode, validateOTPCode and getOtpType read later.
 * Countdown timers post their remaining seconds through a Handler that updates the button only
 * while the owning screen is on top, and an SMS auto-filler stays bound while the SMS countdown
 * runs. Subclasses supply the page and the code-sending request; visibleTipAndStart and
 * handleGetDynamicCodeFail are the protected entry points for handling that request's result.
 */
package com.garrira.android.v2.app.common.util.otp;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garrira.android.activity.LoginActivity;
import com.garrira.android.cache.UserCache;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.component.OtpAutoFiller;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.gesturelock.LockActivity;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.CountDownButton;
import com.garrira.android.ui.LinkClickSpanTextView;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.user.R;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.util.ServerTimeUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.other.OTPDynamicCodeDataModel;
import com.garrira.android.v2.app.api.entity.other.OTPUserVerifyDataModel;
import com.garrira.android.v2.app.common.request.OtpApi;
import com.garrira.android.v2.app.user.navigation2.NavigationFacade;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.ResponseCallback.ResponseInfo;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Abstract because the page and the code-sending request come from subclasses; each instance
 * registers itself as the countdown button's click listener while it is being constructed.
 */
public abstract class OtpVerifier implements View.OnClickListener {
    /**
     * Wire values shared by the response's otpType and by getOtpType: "1" pairs with OtpType.SMS
     * and "2" with OtpType.TOKEN.
     */
    private static final String OTPTYPE_SMS = "1";
    private static final String OTPTYPE_TOKEN = "2";
    /**
     * initView pads the code item's title only when maxTitleWordNumber returns more than this.
     */
    private static final int DEFAULT_WORD_NUMBER = 3;
    protected Activity mContext;
    protected OtpViewHolder mOTPViewHolder;
    protected OtpType mOTPType;
    protected DynamicCodeType mCurrentDynamicType;
    protected boolean mMobileTokenUsable = true;
    /**
     * Replaced by the response's tokenStatus in handleOtpTypeToken; when it is "1", getOtpCode and
     * validateOTPCode use the device token instead of the typed input.
     */
    protected String mTokenStatus = "0";
    /**
     * Both timers stay null until initCountDown builds them for the supported channels;
     * countDownCancel and countDownStart ignore null timers.
     */
    private CountDownTimer mCountDownTimerSms = null;
    private CountDownTimer mCountDownTimerVoice = null;
    /**
     * Null until an SMS-type response carries a recognised dynamicType; while it is null,
     * visibleDynamicTypeTip returns early and initCountDown builds no timer.
     */
    private DynamicCodeType mSupportDynamicType;
    private SpannableString mVoiceTip;
    private String mSMSTipPre;
    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * constructs the verifier, and every timer tick reaches the views through the on-top check
     * below.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 holds the seconds left, or -1 when a timer has finished.
            int second = msg.arg1;
            //有效才启动，否则即使在后台也不会自动开启了
            if (needContinueCountDownTimer()) {
                // -1 re-enables the button and unbinds the SMS auto-filler; any other value, for
                // example 42, shows the disabled format with 42.
                if (second == -1) {
                    btnOtpEnable();//默认执行的内容
                    bindSmsReceiver(null, false);
                } else {
                    btnOtpDisable(second);//倒计时内容
                }
            } else {
                //否则，不在顶端，则全部停止
                countDownCancel(mCountDownTimerSms);
                countDownCancel(mCountDownTimerVoice);
            }
        }
    };
    /**
     * Optional; every call through it is null-checked, so the verifier works without a callback.
     */
    private VerifyInfoCallback mCallback;
    /**
     * Taken from each successful verify response; "0" together with SMS type makes getOtpCode
     * return "" and validateOTPCode return true without reading the input.
     */
    private String mOtpSwitchFlag;
    /**
     * Highlighted inside the voice tip; an empty value leaves the tip without a colour span.
     */
    private String phoneNo;
    //从动态码发送开始的那一个fragment，有可能在此时已经退出当前fragment
    private WeakReference<Fragment> mCurrentFragmentRef = null;
    /**
     * The auto-filler bound to the code input during an SMS countdown; bindSmsReceiver stops it
     * before replacing it, so only one listens at a time.
     */
    OtpAutoFiller mSmsListener = null;
    /**
     * Set by the first adjustOTPDescPadding call, so the layout is measured at most once per
     * instance.
     */
    boolean isInit = false;
    /**
     * Shows the top and bottom divider lines and leaves the bottom margin hidden.
     */
    public OtpVerifier(Activity context, View view) {
        initView(context, view, true, false);
    }

    public OtpVerifier(final Activity context, final View view, boolean needTopBottomLine) {
        initView(context, view, needTopBottomLine, false);
    }

    public OtpVerifier(final Activity context, final View view, boolean needTopBottomLine, boolean needBottomMargin) {
        initView(context, view, needTopBottomLine, needBottomMargin);
    }

    /**
     * sendGetOTPVerifyInfo calls this on every request and maps the result to the page string it
     * sends.
     */
    protected abstract OtpPage assignOTPPage();

    /**
     * Called on a countdown-button click and from the voice link in the tip; the voice link sets
     * mCurrentDynamicType to VOICE before calling, so the chosen channel is already in that field.
     */
    protected abstract void sendGetDynamicCode();

    /**
     * Same as the two-argument form, with no extra request data.
     */
    public void sendGetOTPVerifyInfo(boolean showActivtyLoading) {
        sendGetOTPVerifyInfo(showActivtyLoading, null);
    }

    /**
     * Maps the page to a request name and a token-upload flag, sends the verify query, and routes
     * the parsed model to the success or failure handling below.
     */
    public void sendGetOTPVerifyInfo(boolean showActivtyLoading, JSONObject data) {
        // A page with no case, or a new OtpPage constant without one, sends the empty string.
        String assignedPage = "";// 不同的页面参数
        // Set to false only for LOGINPWDRETRIEVE, MERGELOGIN, REGISTER, QUICK_REGISTER and
        // CHANGEPHONENUM; every other page keeps true.
        boolean uploadMobileToken = true;
        OtpPage otpPage = assignOTPPage();
        switch (otpPage) {
            case RECHARGE:
                assignedPage = "recharge";
                break;
            case LOGINPWDRETRIEVE:
                assignedPage = "findLoginPwd";
                uploadMobileToken = false;
                break;
            // TRADINGPWDRETRIEVE and PAY share one request name.
            case TRADINGPWDRETRIEVE:
            case PAY:
                assignedPage = "setTradingPwd";
                break;
            case PE:
                assignedPage = "investPE";
                break;
            case CHANGECARD:
                assignedPage = "changeCard";
                break;
            case KYCCHECK:
                assignedPage = "kycCheck";
                break;
            case MERGELOGIN:
                assignedPage = "unionloginBind";
                uploadMobileToken = false;
                break;
            case RedeemToBank:
                assignedPage = "redeemToBank";
                break;
            case LJBCHECK:
                assignedPage = "lboCheck";
                break;
            case REGISTER:
                assignedPage = "REGISTER";
                uploadMobileToken = false;
                break;
            case QUICK_REGISTER:
                assignedPage = "QUICK_REGISTER";
                uploadMobileToken = false;
                break;
            case LBOPURCHASE:
                assignedPage = "lboPurchase";
                break;
            case CHANGEPHONENUM:
                // CHANGEPHONENUM and OPENMOBILETOKEN send the same name and differ only in the
                // token-upload flag.
                assignedPage = "ONLY_DYNAMIC_TYPE";
                uploadMobileToken = false;
                break;
            case SETTRADEPWD:
                assignedPage = "SET_TRADING_PWD";
                break;
            case OPENMOBILETOKEN:
                assignedPage = "ONLY_DYNAMIC_TYPE";
                break;
            case UPGRADEBANK:
                assignedPage = "BANK_UPGRADE";
                break;
            case SECURITYAUTH:
                assignedPage = "securityAuth";
                break;
            default:
                break;
        }

        // afterResponse dismisses the loading only under the same flag, so shown and dismissed
        // calls stay paired.
        if (showActivtyLoading) {
            LoadingHelper.getInstance().show(mContext);
        }
        OtpApi.sendVerifyOtp(uploadMobileToken, assignedPage, data, new ResponseCallback(mContext) {
            @Override
            public void onMappFailure(JsonModel baseData, ResponseInfo responseInfo) {
                // The base model must be an OTPUserVerifyDataModel, or this cast throws
                // ClassCastException; the same holds for the success cast.
                handleVerifyFailure((OTPUserVerifyDataModel) baseData, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel result, ResponseInfo responseInfo) {
                handleVerifySuccess((OTPUserVerifyDataModel) result, responseInfo);
            }

            // A null result returns before the callback, so onVerifyInfoSuccess only ever receives
            // a model. The callback fires before the view is configured, and an otpType other than
            // "1" or "2" changes nothing except mOtpSwitchFlag.
            public void handleVerifySuccess(OTPUserVerifyDataModel result, ResponseInfo responseInfo) {
                if (result == null)
                    return;
                if (mCallback != null)
                    mCallback.onVerifyInfoSuccess(result);
                mOtpSwitchFlag = result.otpSwitchFlag;
                if (OTPTYPE_SMS.equals(result.otpType)) {
                    handleOtpTypeSMS(result);
                } else if (OTPTYPE_TOKEN.equals(result.otpType)) {
                    handleOtpTypeToken(result);
                }
            }

            // The callback is told first, then the subclass hook onGetOTPParamsMappFailed runs.
            public void handleVerifyFailure(OTPUserVerifyDataModel baseData, ResponseInfo responseInfo) {
                if (mCallback != null)
                    mCallback.onVerifyInfoFailure(baseData, responseInfo);
                onGetOTPParamsMappFailed(responseInfo);
            }

            @Override
            public void onFailure(NetResponse response) {
                // Network-level failures go only to the base class handling; neither verify
                // handler runs for them.
                super.onFailure(response);
            }

            @Override
            public void afterResponse() {
                if (showActivtyLoading) {
                    LoadingHelper.getInstance().dismiss(OtpVerifier.this.mContext);
                }
                if (mCallback != null) {
                    mCallback.onResponseFinished();
                }
            }
        });

    }

    /**
     * Hook for subclasses; it runs after the callback's onVerifyInfoFailure.
     */
    protected void onGetOTPParamsMappFailed(ResponseInfo responseInfo) {

    }

    /**
     * Builds a timer only for the channels mSupportDynamicType allows, each with its own length.
     * Seconds are converted to milliseconds with a one-second tick, so 60 gives a 60000 ms timer.
     */
    private void initCountDown(int smsSecond, int voiceSecond) {
        if (mSupportDynamicType == DynamicCodeType.SMS || mSupportDynamicType == DynamicCodeType.BOTH)
            mCountDownTimerSms = new CountDownTimer(smsSecond * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 42700 ms left shows 42.
                    int time = (int) (millisUntilFinished / 1000);
                    countDown(time);//还在计时
                }

                @Override
                public void onFinish() {
                    countDown(-1);//-1就是完成
                }
            };
        if (mSupportDynamicType == DynamicCodeType.VOICE || mSupportDynamicType == DynamicCodeType.BOTH)
            mCountDownTimerVoice = new CountDownTimer(voiceSecond * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    int time = (int) (millisUntilFinished / 1000);
                    countDown(time);//还在计时
                }

                @Override
                public void onFinish() {
                    countDown(-1);//-1就是完成
                }
            };
    }

    /**
     * Passes ticks to the Handler instead of touching views directly, so the on-top check runs for
     * every tick; Message.obtain reuses pooled messages.
     */
    private void countDown(int second) {
        Message msg = Message.obtain();
        msg.arg1 = second;
        countdownHandler.sendMessage(msg);
    }

    //本类方法内部是否需要继续执行倒计时任务
    protected boolean needContinueCountDownTimer() {
        boolean shouldSetTimer = true;
        // The timer keeps running while the lock screen or the login screen is on top, so
        // returning from either resumes the countdown; the classes are matched by simple name
        // only. Otherwise it runs only while mContext is the top activity and, for
        // GarriraBaseActivityV2 with a fragment manager, while the fragment captured when the code
        // was requested is still the top fragment.
        if ((GlobalApp.topActivity != null
                && (GlobalApp.topActivity.getClass().getSimpleName().equals(LockActivity.class.getSimpleName()) ||
                GlobalApp.topActivity.getClass().getSimpleName().equals(LoginActivity.class.getSimpleName())))) {
            //go back or login

            //这个情况可以接着设置
        } else {
            // A null mContext gives false.
            shouldSetTimer = mContext != null && mContext == GlobalApp.topActivity;
            if (mContext instanceof GarriraBaseActivityV2) {
                GarriraBaseActivityV2 currentActivity = (GarriraBaseActivityV2) mContext;
                // An activity without a fragment manager relies only on the top-activity check
                // above.
                if (currentActivity.getFragMgr() != null) {
                    Fragment topFragment = currentActivity.getFragMgr().getTopFragment();
                    //如果不包括动作发生时的那个fragment，自然失效
                    if (mCurrentFragmentRef == null || mCurrentFragmentRef.get() == null
                            || mCurrentFragmentRef.get() != topFragment) {
                        shouldSetTimer = false;
                    }
                }
            }

        }
        return shouldSetTimer;
    }

    /**
     * otpUnableFormat must hold one integer placeholder. Enabled and clickable are switched off
     * only on the first tick; later ticks just update the text.
     */
    private void btnOtpDisable(int second) {
        mOTPViewHolder.countDownButton.setText(String.format(mOTPViewHolder.otpUnableFormat, second));
        if (mOTPViewHolder.countDownButton.isEnabled()) {
            mOTPViewHolder.countDownButton.setEnabled(false);
            mOTPViewHolder.countDownButton.setClickable(false);
        }
    }

    /**
     * When both channels are offered and voice was in use, a finished countdown switches back to
     * SMS and hides the tip, so the next press requests an SMS code.
     */
    private void btnOtpEnable() {
        mOTPViewHolder.countDownButton.setClickable(true);
        mOTPViewHolder.countDownButton.setEnabled(true);
        mOTPViewHolder.countDownButton.setText(mOTPViewHolder.otpEnableText);
        if (mSupportDynamicType == DynamicCodeType.BOTH
                && mCurrentDynamicType == DynamicCodeType.VOICE) {
            mCurrentDynamicType = DynamicCodeType.SMS;
            mOTPViewHolder.codeDescRoot.setVisibility(View.GONE);
            mOTPViewHolder.codeDesc.setText("");
        }
    }

    /**
     * Builds every view reference the other methods use. The views with ids code and countdown_btn
     * must exist under view, or construction fails with a null dereference.
     */
    private void initView(Activity context, View view, boolean needTopBottomLine, boolean needBottomMargin) {

        mOTPViewHolder = new OtpViewHolder();
        mOTPViewHolder.rootView = view;
        mContext = context;

        if (context != null && context.getWindow() != null) {
            // FLAG_SECURE applies to the whole host window, so screenshots and recent-task
            // previews of that activity are blocked, not only this block.
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        mOTPViewHolder.otpEnableText = mContext.getString(R.string.register_otp_enable);
        mOTPViewHolder.otpUnableFormat = mContext.getString(R.string.register_otp_unable);
        mOTPViewHolder.codeItem = (BasicEditItem) mOTPViewHolder.rootView.findViewById(R.id.code);
        // These three fields alias the same BasicEditItem as codeItem, and sendOTPView below
        // aliases codeDesc, so a change made through one shows through all.
        mOTPViewHolder.otpInput = mOTPViewHolder.codeItem;
        mOTPViewHolder.otpCodeItem = mOTPViewHolder.codeItem;
        mOTPViewHolder.otpInputItem = mOTPViewHolder.codeItem;
        mOTPViewHolder.countDownButton = (CountDownButton) mOTPViewHolder.rootView.findViewById(R.id.countdown_btn);
        mOTPViewHolder.countDownButton.setOnClickListener(this);
        mOTPViewHolder.codeDesc = (LinkClickSpanTextView) mOTPViewHolder.rootView.findViewById(R.id.code_desc);
        mOTPViewHolder.sendOTPView = mOTPViewHolder.codeDesc;
        mOTPViewHolder.codeDescRoot = mOTPViewHolder.rootView.findViewById(R.id.root_code_desc);
        mOTPViewHolder.lineTop = mOTPViewHolder.rootView.findViewById(R.id.otp_line_top);
        mOTPViewHolder.lineBottom = mOTPViewHolder.rootView.findViewById(R.id.otp_line_bottom);
        mOTPViewHolder.lineBottomMargin = mOTPViewHolder.rootView.findViewById(R.id.otp_line_bottom_margin);
        if (needTopBottomLine) {
            mOTPViewHolder.lineTop.setVisibility(View.VISIBLE);
            mOTPViewHolder.lineBottom.setVisibility(View.VISIBLE);
        }

        if (needBottomMargin) {
            mOTPViewHolder.lineBottomMargin.setVisibility(View.VISIBLE);
        }

        mOTPViewHolder.dynamicCodeLayout = mOTPViewHolder.rootView.findViewById(R.id.otp_dynamic_code_layout);
        mOTPViewHolder.tokenIcon = (TextView) mOTPViewHolder.rootView.findViewById(R.id.otp_mobile_token_icon);
        // maxTitleWordNumber and editTextInputType are overridable and run from the constructor,
        // before a subclass's own field initialisers, so overrides must not depend on subclass
        // fields.
        if (maxTitleWordNumber() > DEFAULT_WORD_NUMBER) {
            ViewUtils.padTextToLength(mOTPViewHolder.codeItem.getTitleView(), maxTitleWordNumber());
        }

        mOTPViewHolder.codeItem.getEditText().setInputType(editTextInputType());
    }

    /**
     * Clears the input, cancels the other channel's timer and restarts the current one from its
     * full length. With mCurrentDynamicType null, or a timer that was never built, nothing starts.
     */
    protected void startCountDown() {
        mOTPViewHolder.codeItem.setEditText("");
        if (mCurrentDynamicType == DynamicCodeType.SMS) {
            countDownCancel(mCountDownTimerVoice);
            countDownStart(mCountDownTimerSms);
        } else if (mCurrentDynamicType == DynamicCodeType.VOICE) {//变成语音，则短信停止
            countDownCancel(mCountDownTimerSms);
            countDownStart(mCountDownTimerVoice);
        }
    }

    /**
     * Without a live captured fragment this returns, so auto-fill is neither bound nor stopped.
     * The stop uses that fragment's activity.
     */
    private void bindSmsReceiver(EditText et, boolean doListen) {
        if (mCurrentFragmentRef == null || mCurrentFragmentRef.get() == null) {
            return;
        }
        if (doListen) {//开启监听，停止其上的
            if (mSmsListener != null) {
                mSmsListener.stopMonitor(mCurrentFragmentRef.get().getActivity());
            }
            mSmsListener = new OtpAutoFiller().bindInput(et, 0);
        } else if (mSmsListener != null) {
            mSmsListener.stopMonitor(mCurrentFragmentRef.get().getActivity());
            mSmsListener = null;
        }
    }

    /**
     * Only the SMS timer has an auto-filler bound to it, so only cancelling that timer unbinds
     * one.
     */
    private void countDownCancel(CountDownTimer cdt) {
        if (cdt != null) {
            cdt.cancel();
            if (cdt == mCountDownTimerSms) {
                bindSmsReceiver(null, false);
            }
        }
    }

    /**
     * Cancelling before start makes a repeated call restart the full duration instead of running
     * two countdowns; binding the auto-filler needs the code item.
     */
    private void countDownStart(CountDownTimer cdt) {
        if (cdt != null) {
            cdt.cancel();
            cdt.start();
            if (cdt == mCountDownTimerSms && mOTPViewHolder != null && mOTPViewHolder.codeItem != null) {
                bindSmsReceiver(mOTPViewHolder.codeItem.getEditText(), true);
            }
        }
    }

    /**
     * Shows the description row and fills it for the supported channel. With both channels, it
     * shows the voice tip after a voice request; otherwise it shows an SMS prompt whose link
     * switches to voice.
     */
    private void visibleDynamicTypeTip() {
        if (mSupportDynamicType == null) {
            return;
        }
        if (mOTPViewHolder.codeDescRoot.getVisibility() != View.VISIBLE) {
            mOTPViewHolder.codeDescRoot.setVisibility(View.VISIBLE);
        }
        switch (mSupportDynamicType) {
            case BOTH:
                if (mCurrentDynamicType == DynamicCodeType.VOICE) {
                    mOTPViewHolder.codeDesc.setText(mVoiceTip);
                } else {
                    String txt = "收不到短信？您可语音获取";
                    String link = "语音获取";
                    mOTPViewHolder.codeDesc.setTextWithLinks(txt, link);
                    mOTPViewHolder.codeDesc.setOnLinkClickListener(new LinkClickSpanTextView.OnLinkClickListener() {
                                @Override
                                public void onLinkClick(LinkClickSpanTextView linkClickSpanTextView, int position) {
                                    //设置当前语音
                                    mCurrentDynamicType = DynamicCodeType.VOICE;
                                    sendGetDynamicCode();//发送验证码
                                }
                            }).applyLinks();
                }
                break;
            case SMS:
                mOTPViewHolder.codeDesc.setText(mSMSTipPre);
                break;
            case VOICE:
                mOTPViewHolder.codeDesc.setText(mVoiceTip);
                break;
            default:
                break;
        }
    }

    /**
     * Trace hooks bracket the handler; only the countdown button id triggers an action.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.countdown_btn) {
            countDownClick();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Captures the top fragment only when no live one is held, so the fragment from an earlier
     * click stays the owner. The description padding is aligned once, then the subclass sends the
     * request.
     */
    protected void countDownClick() {
        if (mCurrentFragmentRef == null || mCurrentFragmentRef.get() == null) {//当前关联的fragment
            if (mContext != null) {
                if (mContext instanceof GarriraBaseActivityV2) {
                    FragmentExchanger mgr = ((GarriraBaseActivityV2) mContext).getFragMgr();
                    if (mgr != null) {
                        mCurrentFragmentRef = new WeakReference<>(mgr.getTopFragment());
                    }
                }
            }
        }

        adjustOTPDescPadding(mOTPViewHolder.rootView);
        sendGetDynamicCode();
    }

    public void changeOTPAppearance() {
    }

    public void parseJsonData(JSONObject data) {
    }

    /**
     * retCode "021" with ruleType "0" still shows the tip and starts the countdown. Any other
     * failure goes to the shared error handler when responseInfo is present; if it is null,
     * nothing happens.
     */
    protected void handleGetDynamicCodeFail(OTPDynamicCodeDataModel result, ResponseInfo responseInfo) {
        if (result != null
                && result.retCode != null
                && "021".equals(result.retCode)
                && result.retMap != null
                && result.retMap.ruleType != null
                && "0".equals(result.retMap.ruleType)) {
            visibleTipAndStart();
        } else {
            if (responseInfo != null) {
                HttpErrorHandler.handleResultCode(mContext, responseInfo.getResultCode(), responseInfo.getResultMessage(), true);
            }
        }
    }

    /**
     * The tip is set first, so the voice link is in place before the countdown starts.
     */
    protected void visibleTipAndStart() {
        visibleDynamicTypeTip();
        startCountDown();
    }

    /**
     * Returns "" when no type is known or when SMS is switched off by flag "0". SMS returns the
     * typed text; TOKEN with status "1" returns the device token, and any other status returns the
     * typed token.
     */
    public String getOtpCode() {
        String otpCode = "";
        if (mOTPType != null) {
            if (StringUtils.isNotEmpty(mOtpSwitchFlag) && "0".equals(mOtpSwitchFlag) && mOTPType == OtpType.SMS) {
                otpCode = "";
            } else {
                OtpType currentType = mOTPType;
                switch (currentType) {
                    case SMS:
                        otpCode = mOTPViewHolder.codeItem.getEditString();
                        break;
                    case TOKEN:
                        if ("1".equals(mTokenStatus)) {
                            otpCode = DeviceIdUtil.getDeviceToken();
                        } else if (mOTPViewHolder.codeItem != null) {
                            otpCode = mOTPViewHolder.codeItem.getEditString();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return otpCode;
    }

    /**
     * Follows the same branches as getOtpCode: a switched-off SMS check passes at once, a null
     * type fails, and each failing check shows a toast.
     */
    public boolean validateOTPCode() {
        boolean isValid = false;
        if (StringUtils.isNotEmpty(mOtpSwitchFlag) && "0".equals(mOtpSwitchFlag) && mOTPType == OtpType.SMS) {
            isValid = true;
        } else if (mOTPType != null) {
            switch (mOTPType) {
                case TOKEN:
                    //验证获得手机令牌码原因 失败，如服务未成功，则不通过
                    if ("1".equals(mTokenStatus)) {
                        String mobileToken = DeviceIdUtil.getDeviceToken();
                        isValid = validateMobileTokenEnable(mobileToken);
                    } else if (mOTPViewHolder.codeItem != null) {
                        String mobileToken = mOTPViewHolder.codeItem.getEditString();
                        isValid = validateMobileTokenDisable(mOTPViewHolder.codeItem, mobileToken);
                    }
                    break;
                case SMS:
                    String dynamicCode = mOTPViewHolder.codeItem.getEditString();
                    isValid = validateMobileDynamicCode(mOTPViewHolder.codeItem, dynamicCode);
                    break;
                default:
                    break;
            }
        }
        return isValid;
    }

    /**
     * Returns the wire value that matches mOTPType, or "" before any verify response has set a
     * type.
     */
    public String getOtpType() {
        String otpType = "";
        if (mOTPType != null) {
            switch (mOTPType) {
                case TOKEN:
                    otpType = OTPTYPE_TOKEN;
                    break;
                case SMS:
                    otpType = OTPTYPE_SMS;
                    break;
                default:
                    break;
            }
        }
        return otpType;
    }

    /**
     * Accepts exactly seven digits, for example "1234567". An empty value, "123456" or "12a4567"
     * shows a toast and moves focus back to the field.
     */
    private boolean validateMobileDynamicCode(BasicEditItem field, String value) {
        if (StringUtils.isEmpty(value)) {
            AlertHelper.showToast("请输入手机动态码");
            field.requestFocus();
        } else if (!value.matches("\\d{7}")) {
            field.requestFocus();
            AlertHelper.showToast("手机动态码为7位数字");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Only checks that the device produced a token; its content is not examined.
     */
    private boolean validateMobileTokenEnable(String value) {
        if (StringUtils.isEmpty(value)) {
            Toasts.showText("手机令牌码生成失败");
            return false;
        }
        return true;
    }

    /**
     * Only the length is checked, so a six-character value passes; the numeric input type set in
     * initView limits what is typed.
     */
    private boolean validateMobileTokenDisable(BasicEditItem field, String value) {
        boolean validate = false;
        if (StringUtils.isEmpty(value)) {
            Toasts.showText("请输入手机令牌码");
        } else if (value.length() != 6) {
            Toasts.showText("手机令牌码为6位数");
        } else {
            validate = true;
        }

        if (!validate) {
            field.requestFocus();
        }

        return validate;
    }

    /**
     * Hides the dividers and the dynamic code row, and shows the protected message with token
     * drawn in the icon font. The left padding is reset to the form item padding, replacing any
     * value adjustOTPDescPadding set.
     */
    protected void showMobileTokenViewEnable(String token, int tokenColor) {
        if (mOTPViewHolder.codeDescRoot.getVisibility() != View.VISIBLE) {
            mOTPViewHolder.codeDescRoot.setVisibility(View.VISIBLE);
        }

        int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.luform_item_padding);
        mOTPViewHolder.codeDescRoot.setPadding(padding, mOTPViewHolder.codeDescRoot.getPaddingTop(), mOTPViewHolder.codeDescRoot.getPaddingRight(), mOTPViewHolder.codeDescRoot.getPaddingBottom());

        if (mOTPViewHolder.lineTop.getVisibility() != View.GONE)
            mOTPViewHolder.lineTop.setVisibility(View.GONE);
        if (mOTPViewHolder.lineBottom.getVisibility() != View.GONE)
            mOTPViewHolder.lineBottom.setVisibility(View.GONE);
        if (mOTPViewHolder.dynamicCodeLayout.getVisibility() != View.GONE)
            mOTPViewHolder.dynamicCodeLayout.setVisibility(View.GONE);
        mOTPViewHolder.codeDesc.setText("手机令牌保护，无需验证手机动态码");
        mOTPViewHolder.codeDesc.setTextColor(GlobalApp.getApp().getResources().getColor(R.color.color_13334d));
        mOTPViewHolder.tokenIcon.setVisibility(View.VISIBLE);
        mOTPViewHolder.tokenIcon.setTypeface(GlobalApp.iconFont);
        mOTPViewHolder.tokenIcon.setText(token);
        mOTPViewHolder.tokenIcon.setTextColor(tokenColor);
        if (mCallback != null)
            mCallback.onMobileTokenEnabled();
    }

    /**
     * Keeps the code row but hides the countdown button and relabels the input for a six-digit
     * token. Status "3" shows a plain message, "2" adds a link to reopen the token on this device,
     * and any other status keeps the current text.
     */
    private void showMobileTokenViewDisable(String token, int tokenColor, String tokenStatus) {
        if (mOTPViewHolder.codeDescRoot.getVisibility() != View.VISIBLE) {
            mOTPViewHolder.codeDescRoot.setVisibility(View.VISIBLE);
        }

        if (mOTPViewHolder.lineTop.getVisibility() != View.GONE)
            mOTPViewHolder.lineTop.setVisibility(View.GONE);
        if (mOTPViewHolder.lineBottom.getVisibility() != View.GONE)
            mOTPViewHolder.lineBottom.setVisibility(View.GONE);

        int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.luform_item_padding);
        mOTPViewHolder.codeDescRoot.setPadding(padding, mOTPViewHolder.codeDescRoot.getPaddingTop(), mOTPViewHolder.codeDescRoot.getPaddingRight(), mOTPViewHolder.codeDescRoot.getPaddingBottom());

        if ("3".equals(tokenStatus)) {
            mOTPViewHolder.codeDesc.setText("您未在本机开启令牌，请至开启令牌的手机查看令牌码");
        } else if ("2".equals(tokenStatus)) {
            String txt = "您未在本机开启令牌，请至开启令牌的手机查看令牌码或在本机重新开启";
            String link = "在本机重新开启";
            mOTPViewHolder.codeDesc.setTextWithLinks(txt, link);
            mOTPViewHolder.codeDesc.setLinkColor(GlobalApp.getApp().getResources().getColor(R.color.color_55acee));
            mOTPViewHolder.codeDesc.setOnLinkClickListener(new LinkClickSpanTextView.OnLinkClickListener() {
                        @Override
                        public void onLinkClick(LinkClickSpanTextView linkClickSpanTextView, int position) {
                            // 重开
                            NavigationFacade.dispatchTokenEntry(mContext, "1");
                            logReOpen();
                        }
                    }).applyLinks();
        }

        // The bottom line hidden above is shown again here, once the description is in place.
        mOTPViewHolder.lineBottom.setVisibility(View.VISIBLE);
        mOTPViewHolder.lineBottom.setVisibility(View.VISIBLE);
        mOTPViewHolder.countDownButton.setVisibility(View.GONE);
        mOTPViewHolder.codeItem.getTitleView().setText("手机令牌");
        mOTPViewHolder.codeItem.getEditText().setHint("6位数字");
        mOTPViewHolder.tokenIcon.setVisibility(View.GONE);
        if (mCallback != null)
            mCallback.onMobileTokenDisabled();
    }

    /**
     * Hook for subclasses; logReOpen reads it as the category.
     */
    public String getLogCategory(){
        return "";
    }

    public void logReOpen() {
        Map<String, String> props = new HashMap<String, String>();
        String category = getLogCategory();
        props.put("category", category);
        props.put("title", "reopen_token");
    }

    /**
     * Runs once per instance. It reads the on-screen x of s_edit and, if positive, left-pads the
     * description row by that x plus s_edit's own left padding, for example 120 + 16 gives 136.
     * isInit is set before measuring, so a zero x is not retried.
     */
    private void adjustOTPDescPadding(View view) {
        if (!isInit) {
            isInit = true;
            View s_edit = view.findViewById(R.id.s_edit);//竖线位置
            if (s_edit != null) {
                int[] value = new int[2];
                s_edit.getLocationOnScreen(value);
                int mLineLeftPaddingLeft = value[0];
                if (mLineLeftPaddingLeft > 0) {
                    int distance = mLineLeftPaddingLeft + s_edit.getPaddingLeft();
                    //然后设置描述文字的距左边界
                    View root_code_desc = view.findViewById(R.id.root_code_desc);
                    if (root_code_desc != null && distance > 0) {
                        root_code_desc.setPadding(distance, root_code_desc.getPaddingTop(), root_code_desc.getPaddingRight(), root_code_desc.getPaddingBottom());
                    }
                }
            }
        }
    }

    /**
     * Switches the block to token mode and records the clock offset. The handleOtpEnable hook runs
     * after either token view is shown.
     */
    private void handleOtpTypeToken(OTPUserVerifyDataModel result) {
        mTokenStatus = result.tokenStatus;
        mOTPType = OtpType.TOKEN;
        mOTPViewHolder.rootView.setVisibility(View.VISIBLE);
        if (StringUtils.isNotEmpty(result.time)) {
            // result.time must be a decimal integer or parseLong throws NumberFormatException. It
            // is subtracted from System.currentTimeMillis, so device 1000500 and server 1000000
            // store an offset of 500.
            long serverTime = Long.parseLong(result.time);
            long deviceTime = System.currentTimeMillis();
            long serverDiff = deviceTime - serverTime;
            //记录本机与服务器的时间差
            ServerTimeUtil.storeTimeSpan(serverDiff);
            UserCache.getInstance().getMobileDynCode().setTimeOffset(serverDiff);
        }

        // Only "1" counts as enabled; any other status, null included, gets the disabled view.
        if ("1".equals(result.tokenStatus)) {
            showMobileTokenViewEnable(mContext.getResources().getString(R.string.otp_token_valid), mContext.getResources().getColor(R.color.color_weak_4));
        } else {
            String otpReason = result.tokenStatus;
            showMobileTokenViewDisable(mContext.getResources().getString(R.string.otpdanger), mContext.getResources().getColor(R.color.color_otp_mobile_token_disable), otpReason);
        }
        handleOtpEnable();
    }

    /**
     * Sets SMS mode, then either hands over to the disable hook or builds the tips and timers.
     */
    protected void handleOtpTypeSMS(OTPUserVerifyDataModel result) {
        mOTPType = OtpType.SMS;

        // Under flag "0" the root visibility is left as it was and no timers are built.
        if (result.otpSwitchFlag != null && "0".equals(result.otpSwitchFlag)) {
            handleOtpDisable();
        } else { //otpSwitchFlag不为0，即使不存在，也默认执行
            mOTPViewHolder.rootView.setVisibility(View.VISIBLE);//验证OTP是否支持短信的，支持了，则显示
            // "1" offers both channels starting with SMS, "2" SMS only, "3" voice only. Any other
            // value keeps the previous settings, which are null on the first response.
            if (StringUtils.isNotEmpty(result.dynamicType)) {
                if ("1".equals(result.dynamicType)) {
                    mSupportDynamicType = DynamicCodeType.BOTH;
                    mCurrentDynamicType = DynamicCodeType.SMS;
                } else if ("2".equals(result.dynamicType)) {

                    mSupportDynamicType = DynamicCodeType.SMS;
                    mCurrentDynamicType = DynamicCodeType.SMS;
                } else if ("3".equals(result.dynamicType)) {
                    mSupportDynamicType = DynamicCodeType.VOICE;
                    mCurrentDynamicType = DynamicCodeType.VOICE;
                }
            }

            // Cuts waitTime at the first 秒, so "60秒" becomes "60".
            if (StringUtils.isNotEmpty(result.waitTime) && result.waitTime.contains("秒")) {
                result.waitTime = result.waitTime.substring(0, result.waitTime.indexOf("秒"));
            }
            int smsCountDownSecond = StringUtils.toInt(result.countdownSeconds);
            int voiceCountDownSecond = StringUtils.toInt(result.waitTime);

            // A non-positive length falls back to the larger of the two, so 0 and 90 give 90 to
            // both timers, while 60 and 90 keep 60 and 90.
            int smsDefaultSecond = Math.max(smsCountDownSecond, voiceCountDownSecond);
            int smsSecond = smsCountDownSecond > 0 ? smsCountDownSecond : smsDefaultSecond;
            int voiceSecond = voiceCountDownSecond > 0 ? voiceCountDownSecond : smsDefaultSecond;
            phoneNo = result.phoneNo != null ? result.phoneNo : "";

            mSMSTipPre = "动态码已发送至您的手机，请注意查收";
            String voice = "示例平台将用电话%s拨打您的手机告知动态码";
            String txt = String.format(voice, phoneNo);
            mVoiceTip = new SpannableString(txt);
            // With an empty number, start equals end and no span is added.
            int start = txt.indexOf(phoneNo);
            int end = start + phoneNo.length();
            if (end > start) {
                mVoiceTip.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_btn_origin_normal)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Timers are rebuilt on every SMS response; none starts until startCountDown.
            initCountDown(smsSecond, voiceSecond);
            handleOtpEnable();
        }
    }

    /**
     * The next SMS response overwrites this value with its default text.
     */
    public void setSMSTipPre(String SMSTipPre) {
        mSMSTipPre = SMSTipPre;
    }

    public String getSMSTipPre() {
        return mSMSTipPre;
    }

    /**
     * Hook that runs after the token view or the SMS timers are set up.
     */
    protected void handleOtpEnable() {

    }

    /**
     * Hook that runs only when an SMS response carries switch flag "0".
     */
    protected void handleOtpDisable() {

    }

    /**
     * Called from the constructor; returning more than three pads the code item's title.
     */
    protected int maxTitleWordNumber() {
        return DEFAULT_WORD_NUMBER;
    }

    /**
     * Called from the constructor; the default allows only numbers.
     */
    protected int editTextInputType() {
        return InputType.TYPE_CLASS_NUMBER;
    }

    /**
     * Stops both timers, which also unbinds auto-fill, and re-enables the button; with both
     * channels offered this moves a voice selection back to SMS. It clears the input and hides the
     * tip. mOTPType, the switch flag and the token status are kept.
     */
    public void reset() {
        countDownCancel(mCountDownTimerSms);
        countDownCancel(mCountDownTimerVoice);
        btnOtpEnable();
        if (mOTPViewHolder.codeItem != null) {
            mOTPViewHolder.codeItem.getEditText().setText("");
        }
        if (mOTPViewHolder.codeDescRoot != null) {
            mOTPViewHolder.codeDescRoot.setVisibility(View.GONE);
        }
        if (mOTPViewHolder.codeDesc != null) {
            mOTPViewHolder.codeDesc.setText("");
        }
    }

    public OtpViewHolder getOTPViewHolder() {
        return mOTPViewHolder;
    }

    /**
     * Replaces any earlier callback; null turns notifications off.
     */
    public void setVerifyInfoCallback(VerifyInfoCallback callback) {
        mCallback = callback;
    }

    /**
     * getOtpType maps these to the wire values "1" and "2".
     */
    public enum OtpType {
        SMS, TOKEN
    }

    /**
     * BOTH is only used for the supported set; the current channel is always SMS or VOICE.
     */
    public enum DynamicCodeType {
        BOTH, SMS, VOICE
    }

    /**
     * Each constant needs a case in sendGetOTPVerifyInfo, or its requests send an empty page name.
     */
    public enum OtpPage {
        //可以在这里增加动态码验证参数的值
        RECHARGE, LOGINPWDRETRIEVE, TRADINGPWDRETRIEVE, CHANGECARD, PAY, PE,
        KYCCHECK, MERGELOGIN, RedeemToBank, LJBCHECK, REGISTER, QUICK_REGISTER,
        LBOPURCHASE, CHANGEPHONENUM, SETTRADEPWD,
        OPENMOBILETOKEN, UPGRADEBANK, SECURITYAUTH
    }

    /**
     * Public so callers can reach the views through getOTPViewHolder; several fields alias the
     * same view.
     */
    public static class OtpViewHolder {
        public LinkClickSpanTextView codeDesc;
        public String otpEnableText;
        public String otpUnableFormat;
        public BasicEditItem codeItem;
        public BasicEditItem otpInput;
        public BasicEditItem otpCodeItem;
        public BasicEditItem otpInputItem;
        public LinkClickSpanTextView sendOTPView;
        public CountDownButton countDownButton;
        public View rootView;
        public View codeDescRoot;
        public View dynamicCodeLayout;
        public TextView tokenIcon;
        public View lineTop;
        public View lineBottom;
        public View lineBottomMargin;
    }

    /**
     * Every method is a no-op, so callers override only the events they need; onResponseFinished
     * comes from afterResponse whether the verify succeeded or failed.
     */
    public abstract static class VerifyInfoCallback {
        public void onVerifyInfoSuccess(OTPUserVerifyDataModel result) {
        }

        public void onVerifyInfoFailure(OTPUserVerifyDataModel result, ResponseCallback.ResponseInfo responseInfo) {
        }

        public void onResponseFinished() {
        }

        public void onMobileTokenEnabled() {
        }

        public void onMobileTokenDisabled() {
        }
    }
}
