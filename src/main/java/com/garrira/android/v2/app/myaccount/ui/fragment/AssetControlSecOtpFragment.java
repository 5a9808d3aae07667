/*
 * Collects the second factors a sensitive account operation requires and submits them for
 * verification. The channel argument picks which factors appear: a one-time code, a
 * security-question answer, a trading password, an ID number, or a mix of these. ensureUI builds
 * the inputs through setupVerifyViews, and the same channel groups are checked again in the OTP
 * callback, validateInput, ButtonStateWatcher, buildRequestParams and getScreenName, so a channel
 * added to one must be added to all. Trading-password channels encrypt the password through a
 * WebView bridge whose callback calls submitVerify; other channels call submitVerify(null)
 * directly. A successful commit returns a flowId, which goToNextStep routes by entry, in some
 * channels only after a face-check activity returns.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.fragment.inforetrieve.TradePwdResetFragment;
import com.garrira.android.myaccount.R;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.ClearEditText;
import com.garrira.android.ui.PwdInputLayout;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.AssetControlSecCommitModel;
import com.garrira.android.v2.app.api.entity.user.SafeQuestionDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.util.otp.AssetControlOTPHelper;
import com.garrira.android.v2.app.finance.ui.fragment.SetTradePwdFragment;
import com.garrira.android.v2.app.myaccount.security.AssetControlChannel;
import com.garrira.android.v2.app.myaccount.service.AssetControlFaceCheckFlow;
import com.garrira.android.v2.app.myaccount.service.AssetControlManager;
import com.garrira.android.v2.app.other.request.SafeQuestionRequests;
import com.garrira.android.v2.app.user.db.UserDatabase;
import com.garrira.android.v2.app.user.util.FaceCheckType;
import com.garrira.android.v2.app.user.navigation2.NavigationFacade;
import com.garrira.android.v2.app.user.ui.activity.ManualServiceActivity;
import com.garrira.android.v2.app.user.ui.fragment.facecheck.FaceCheckActivity;
import com.garrira.android.v2.app.user.ui.fragment.manualservice.ManualServiceSelectFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.cache.AppStateCache;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

import static com.garrira.android.v2.app.myaccount.security.AssetControlChannel.*;

/**
 * 敏感操作 动态密码模块
 */
public class AssetControlSecOtpFragment extends GarriraBaseUIFragment implements View.OnClickListener {

    /**
     * Each input's EditText gets one of these tags under its own view-id key. The shared
     * ButtonStateWatcher reads the tag back to tell which field fired, since getTag with a
     * different key returns null.
     */
    private static final String TAG_SAFE_QUESTION = "TAG_SAFE_QUESTION";
    private static final String TAG_CODE = "TAG_CODE";
    private static final String TAG_TRADE_PWD = "TAG_TRADE_PWD";
    private static final String TAG_ID_NO = "TAG_ID_NO";

    /**
     * Read from the arguments in onCreate; decides which inputs are built, validated, sent and
     * tracked.
     */
    private String channel;
    /**
     * Operation name, such as "createTradePwd" or "modifyPhoneNo". Picks the title, the face-check
     * type, the next screen and the screen name.
     */
    private String entry;
    /**
     * Sent unchanged with every commit; the flowId that comes back is handed to the next screen,
     * not stored here.
     */
    private String flowId;
    /**
     * Stays null until showQuestion receives a complete question. After that, requestSafeQuestion
     * sends it with flag "1" and it goes out as "questionId" on commit.
     */
    private String questionId;
    /**
     * Together with the OTP type and entry, decides whether the "forgot" tip is offered in
     * onOtpEnable.
     */
    private boolean nameAuthentication;
    /**
     * Set only in onOtpEnable when the tip is shown, and passed to the manual-service screen on a
     * tip click.
     */
    private String verifyType;

    private LinearLayout container;
    private LinearLayout otpLayout;
    private LinearLayout tradePwdLayout;
    private LinearLayout safeQuestionLayout;
    private LinearLayout idNoLayout;
    private BasicEditItem otpItem;
    private BasicEditItem idNoItem;

    private TextView questionTextView;

    /**
     * Hidden or shown by onOtpEnable, or hidden directly by setupVerifyViews for channels without
     * a code. A click opens manual service.
     */
    private View tipLayout;

    private TextView tipContent;

    private TextView questionIconView;

    private ClearEditText answerEditText;

    private WebView webView;
    /**
     * Created only in addTradePwdView, so it exists exactly for the channels whose confirm click
     * calls encrypt.
     */
    private JsBridge rsaHelper;
    private PwdInputLayout tradePwdInput;

    private Button confirmButton;

    /**
     * Created in initOtpView; stays null for the password-only and question-plus-password
     * channels, which isOtpValid and buildRequestParams allow for.
     */
    private AssetControlOTPHelper otpHelper;

    /**
     * Created in onCreate and used only by submitVerify to commit the collected fields.
     */
    private AssetControlManager presenter;

    /**
     * Delegates to newArguments so both factories write the same keys that onCreate reads back,
     * including the mixed-case "isNameauthentication".
     */
    public static Bundle createArguments(String channel, String entry, String flowId, boolean nameAuthentication) {
        return newArguments(channel, entry, flowId, nameAuthentication);
    }

    public static Bundle newArguments(String channel, String entry, String flowId, boolean nameAuthentication) {
        Bundle args = new Bundle();
        args.putString("channel", channel);
        args.putString("entry", entry);
        args.putString("flowId", flowId);
        args.putBoolean("isNameauthentication", nameAuthentication);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With no arguments, channel stays null, no branch in setupVerifyViews adds inputs, and
        // validateInput returns true.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            channel = args.getString("channel");
            entry = args.getString("entry");
            flowId = args.getString("flowId");
            nameAuthentication = args.getBoolean("isNameauthentication", false);
        }
        presenter = new AssetControlManager();
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        // The title depends on entry, so onCreate must have read the arguments first.
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        AssetControlManager.setTitleForAction(titleView, entry);

        // inflate with a non-null parent attaches the layout and returns that parent, so the
        // lookups below search the whole parent view.
        View root = inflater.inflate(R.layout.fragment_otp_security, container);
        // Tapping empty background hides the soft keyboard of whichever view has focus; the trace
        // enter and exit calls bracket the handler.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Assigns the field, not the ensureUI parameter of the same name; the add*View methods
        // append their inputs to this layout.
        this.container = (LinearLayout) root.findViewById(R.id.container);
        tipLayout = root.findViewById(R.id.tip_layout);
        tipContent = (TextView)root.findViewById(R.id.tip_content);
        confirmButton = (Button) root.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        // Must run after confirmButton and tipLayout are assigned, because several channel
        // branches touch them during setup.
        setupVerifyViews(inflater);
    }

    /**
     * JavaScript must be enabled for the bridge to run. The callback hands the encrypted password
     * to submitVerify, so the commit happens asynchronously after encrypt.
     */
    public void initWebView(View root) {
        webView = (WebView) root.findViewById(R.id.wv_tp_rsawebview);
        // The WebView is only used to run encryption.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        //等web 通过jsbridge 加密返回结果
        rsaHelper = new JsBridge(webView, new JsBridge.JsCallback() {
            @Override
            public void onResult(String value, String exception) {
                submitVerify(value);
            }
        });
    }

    private void initOtpView(View v, boolean isDefault) {
        // The helper receives channel and entry and drives the code input inside otp_root_view.
        // Its callback fires once OTP info is available and sets up the tip and button state per
        // channel group.
        otpHelper = new AssetControlOTPHelper(getActivity(), v.findViewById(R.id.otp_root_view),
                isDefault, channel,entry,new AssetControlOTPHelper.OtpEnableCallback() {
            @Override
            public void onOtpEnable() {
                // OTP type "1" is the only case that ties the tip to a phone change. In the
                // security-answer group, for example, nameAuthentication true, entry
                // "resetTradePwd" and type "1" give verifyType "changePhoneNum|findSecQuestion";
                // any other type gives "findSecQuestion".
                boolean isOtpType = "1".equals(otpHelper.getOtpType());
                boolean isModifyPhone = "modifyPhoneNo".equals(entry);
                if (CHANNEL_OTP.getValue().equals(channel)
                        || CHANNEL_OTP_FACE.getValue().equals(channel)
                        || CHANNEL_TOKEN.getValue().equals(channel)) {
                    if(isOtpType && nameAuthentication && !isModifyPhone){
                        verifyType = "changePhoneNum";
                        tipLayout.setVisibility(View.VISIBLE);
                        tipLayout.setOnClickListener(AssetControlSecOtpFragment.this);
                        tipContent.setText(getString(R.string.forget_phone_no));
                    }else {
                        tipLayout.setVisibility(View.GONE);
                        // With OTP type "1" the button starts disabled until ButtonStateWatcher
                        // sees a code; other types enable it at once.
                        confirmButton.setEnabled(isOtpType ? false : true);
                    }
                } else if (CHANNEL_OTP_SEC_ANSWER.getValue().equals(channel)
                        || CHANNEL_TOKEN_SEC_ANSWER.getValue().equals(channel)
                        || CHANNEL_VOICE_OTP_SEC_ANSWER.getValue().equals(channel)) {
                    // The security-answer group offers the tip whatever the OTP type, as long as
                    // the user is name-authenticated and the entry isn't a phone change.
                    if(nameAuthentication && !isModifyPhone){
                        verifyType = isOtpType ? "changePhoneNum|findSecQuestion" : "findSecQuestion";
                        tipLayout.setVisibility(View.VISIBLE);
                        tipLayout.setOnClickListener(AssetControlSecOtpFragment.this);
                        tipContent.setText(isOtpType ? getString(R.string.forget_phone_or_security):getString(R.string.forget_security));
                    }else{
                        tipLayout.setVisibility(View.GONE);
                    }
                }else if (CHANNEL_OTP_TRADING_PASSWORD.getValue().equals(channel)
                        || CHANNEL_TOKEN_TRADING_PASSWORD.getValue().equals(channel)
                        || CHANNEL_VOICE_OTP_TRADING_PASSWORD.getValue().equals(channel)) {
                    if(isOtpType && nameAuthentication && !isModifyPhone){
                        verifyType = "changePhoneNum";
                        tipLayout.setVisibility(View.VISIBLE);
                        tipLayout.setOnClickListener(AssetControlSecOtpFragment.this);
                        tipContent.setText(getString(R.string.forget_phone_no));
                    }else{
                        tipLayout.setVisibility(View.GONE);
                    }
                }else if (CHANNEL_VOICE_OTP_IDNO_FACE.getValue().equals(channel)
                        || CHANNEL_TOKEN_IDNO_FACE.getValue().equals(channel)
                        || CHANNEL_OTP_IDNO.getValue().equals(channel)
                        || CHANNEL_TOKEN_IDNO.getValue().equals(channel)) {
                    if(isOtpType && nameAuthentication && !isModifyPhone){
                        tipLayout.setVisibility(View.VISIBLE);
                        tipLayout.setOnClickListener(AssetControlSecOtpFragment.this);
                        tipContent.setText(getString(R.string.forget_phone_no));
                        verifyType = "changePhoneNum";
                    }else {
                        tipLayout.setVisibility(View.GONE);
                        // When a visible ID-number field exists, ButtonStateWatcher alone decides
                        // the button state; this branch sets it only without that field.
                        if(idNoItem == null || idNoItem.getVisibility() != View.VISIBLE){
                            confirmButton.setEnabled(isOtpType ? false : true);
                        }
                    }
                }
            }
        });

        // Asks for OTP verify info right away with channelType; the catch can only be reached
        // through put.
        JSONObject params = new JSONObject();
        try {
            params.put("channelType", channel);
            otpHelper.sendGetOTPVerifyInfo(true, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addOtpView(LayoutInflater inflater) {

        // Inflated with no parent, then added. The LayoutParams cast works because otp_root_view
        // already has LinearLayout params from its parent inside this layout, and 10dp is
        // converted to pixels for its top margin.
        otpLayout = (LinearLayout) inflater.inflate(R.layout.view_safeverify_otp, null);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) otpLayout.findViewById(R.id.otp_root_view).getLayoutParams();
        lp.topMargin = DensityUtil.dip2px(10.0F);
        container.addView(otpLayout);

        // Must come before reading otpItem, because initOtpView is what creates otpHelper.
        initOtpView(otpLayout, true);
        otpItem = otpHelper.getOTPViewHolder().codeItem;
        // The tag is stored under the R.id.code key, the same key the watcher reads.
        otpItem.getEditText().setTag(R.id.code, TAG_CODE);
        otpItem.getEditText().addTextChangedListener(new ButtonStateWatcher(otpItem.getEditText()));
    }

    private void addTradePwdView(LayoutInflater inflater) {
        // Built for every channel that carries a trading password. initWebView runs here so
        // rsaHelper exists whenever onClick takes the encrypt branch.
        tradePwdLayout = (LinearLayout) inflater.inflate(R.layout.view_safeverify_tradepwd, null);
        container.addView(tradePwdLayout);
        tradePwdInput = (PwdInputLayout) tradePwdLayout.findViewById(R.id.pwd_retrieve_current);
        tradePwdInput.getEditText().addTextChangedListener(new ButtonStateWatcher(tradePwdInput.getEditText()));
        tradePwdInput.getEditText().setTag(R.id.pwd_retrieve_current, TAG_TRADE_PWD);
        initWebView(tradePwdLayout);
    }

    /**
     * Starts hidden; showQuestion makes it visible only once a question with both id and
     * description arrives.
     */
    private void addSafeQuestionView(LayoutInflater inflater) {
        safeQuestionLayout = (LinearLayout) inflater.inflate(R.layout.view_safeverify_safequestion, null);
        safeQuestionLayout.setVisibility(View.GONE);

        questionTextView = (TextView) safeQuestionLayout.findViewById(R.id.otp_question_tv);

        questionIconView = (TextView) safeQuestionLayout.findViewById(R.id.otp_question_iconfont);
        // The icon requests a different question; submitVerify makes it visible again after a
        // wrong-answer result.
        questionIconView.setOnClickListener(this);

        answerEditText = (ClearEditText) safeQuestionLayout.findViewById(R.id.otp_answer_et);
        answerEditText.addTextChangedListener(new ButtonStateWatcher(answerEditText));
        answerEditText.setTag(R.id.otp_answer_et, TAG_SAFE_QUESTION);
        container.addView(safeQuestionLayout);
    }

    /**
     * Chooses the input set by channel group. Every group with a code adds the OTP view first,
     * since the other views and callbacks read otpHelper. Groups with no code hide the tip
     * themselves, because no OTP callback will run for them.
     */
    private void setupVerifyViews(LayoutInflater inflater) {
        if (CHANNEL_OTP.getValue().equals(channel) || CHANNEL_TOKEN.getValue().equals(channel) || CHANNEL_OTP_FACE.getValue().equals(channel)) {
            addOtpView(inflater);
        } else if (CHANNEL_OTP_SEC_ANSWER.getValue().equals(channel) || CHANNEL_TOKEN_SEC_ANSWER.getValue().equals(channel)
                || CHANNEL_VOICE_OTP_SEC_ANSWER.getValue().equals(channel)) {
            addOtpView(inflater);
            addSafeQuestionView(inflater);
            requestSafeQuestion();
        } else if (CHANNEL_OTP_TRADING_PASSWORD.getValue().equals(channel)
                || CHANNEL_TOKEN_TRADING_PASSWORD.getValue().equals(channel)
                || CHANNEL_VOICE_OTP_TRADING_PASSWORD.getValue().equals(channel)) {
            addOtpView(inflater);
            addTradePwdView(inflater);
        }else if(CHANNEL_VOICE_OTP_IDNO_FACE.getValue().equals(channel)
                || CHANNEL_TOKEN_IDNO_FACE.getValue().equals(channel)
                || CHANNEL_OTP_IDNO.getValue().equals(channel)
                || CHANNEL_TOKEN_IDNO.getValue().equals(channel)){
            // The ID-number field appears only when the current user's auth info reports status
            // "1"; otherwise these channels show the code input alone.
            boolean result = false;
            if(GlobalApp.user != null && GlobalApp.user.getAuthInfo() != null
                    && "1".equals(GlobalApp.user.getAuthInfo().getStatus())){
                result = true;
            }
            addOtpView(inflater);
            if(result){
                idNoLayout = (LinearLayout) inflater.inflate(R.layout.view_safeverify_idno, null);
                container.addView(idNoLayout);
                idNoItem = (BasicEditItem) idNoLayout.findViewById(R.id.id_no);
                idNoItem.getEditText().setTag(R.id.id_no, TAG_ID_NO);
                idNoItem.getEditText().addTextChangedListener(new ButtonStateWatcher(idNoItem.getEditText()));
            }
        }else if (CHANNEL_TRADING_PASSWORD.getValue().equals(channel)) {
            tipLayout.setVisibility(View.GONE);
            addTradePwdView(inflater);
        } else if(CHANNEL_SEC_ANSWER_TRADING_PASSWORD.getValue().equals(channel)){
            tipLayout.setVisibility(View.GONE);
            addTradePwdView(inflater);
            addSafeQuestionView(inflater);
            requestSafeQuestion();
        }
        // Shown for every channel, including an unknown one that added no inputs.
        confirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * The first call sends an empty flag and id. Once questionId is set, it sends "1" with that
     * id, which is how the refresh icon asks for another question. Progress starts here and closes
     * in afterResponse.
     */
    private void requestSafeQuestion() {
        startProgress();
        LoadingOptions option = new LoadingOptions(getActivity());
        String flag = StringUtils.isNotEmpty(questionId) ? "1" : "";
        String id = StringUtils.isNotEmpty(questionId) ? String.valueOf(questionId) : "";
        SafeQuestionRequests.verifySafeQuestion(flag, id, new ResponseCallback(option) {
            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo info) {
                SafeQuestionDataModel dataModel = (SafeQuestionDataModel) jsonModel;
                onQuestionFailure(dataModel, info);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo responseInfo) {
                SafeQuestionDataModel model1 = (SafeQuestionDataModel) model;
                showQuestion(model1, responseInfo);
            }

            public void showQuestion(SafeQuestionDataModel model, ResponseInfo responseInfo) {
                // An incomplete model leaves the layout hidden and questionId unchanged.
                if (model == null || model.id == null || model.questionDesc == null) {
                    return;
                }
                questionId = model.id;
                safeQuestionLayout.setVisibility(View.VISIBLE);
                if (questionTextView == null) {
                    return;
                }
                //设置问题
                questionTextView.setText(model.questionDesc);
                //设置答案
                answerEditText.setText("");

                // Fetches OTP info again after a question loads. In security-answer channels this
                // is a second call, after the one in initOtpView.
                if (otpHelper == null) {
                    return;
                }
                try {
                    JSONObject params = new JSONObject();
                    params.put("channelType", channel);
                    otpHelper.sendGetOTPVerifyInfo(true, params);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onQuestionFailure(SafeQuestionDataModel model, ResponseInfo info) {
            }

            @Override
            public void afterResponse() {
                closeProgress();
            }
        });
    }

    /**
     * Shared click handler for the confirm button, the question-refresh icon and the tip. The
     * keyboard is hidden first in every case.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (getActivity().getCurrentFocus() != null) {
            InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
        }
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            EventTracker.trackEvent(getScreenName(), "next", null);
            // validateInput shows its own toast on failure, so an invalid input simply returns
            // here.
            if (validateInput()) {
                if (CHANNEL_OTP_TRADING_PASSWORD.getValue().equals(channel)
                        || CHANNEL_TRADING_PASSWORD.getValue().equals(channel)
                        || CHANNEL_SEC_ANSWER_TRADING_PASSWORD.getValue().equals(channel)
                        ||CHANNEL_VOICE_OTP_TRADING_PASSWORD.getValue().equals(channel)
                        ||CHANNEL_TOKEN_TRADING_PASSWORD.getValue().equals(channel)) {
                    // The trimmed password goes to the bridge. submitVerify then runs from the
                    // bridge callback with the encrypted value instead of here.
                    rsaHelper.encrypt(tradePwdInput.getEditTextString().trim());//密码走RSA
                } else {
                    submitVerify(null);
                }
            }
        } else if (id == R.id.otp_question_iconfont) {
            EventTracker.trackEvent(getScreenName(), "change_question", null);
            // The icon stays hidden until a wrong-answer result shows it again, which stops
            // repeated refreshes while a request is pending.
            questionIconView.setVisibility(View.GONE);
            answerEditText.setText("");
            requestSafeQuestion();
        } else if (id == R.id.tip_layout) {
            EventTracker.trackEvent(getScreenName(), "refix_manual", null);
            // Needs a logged-in GlobalApp.user for the user name. verifyType is null unless
            // onOtpEnable showed the tip.
            JumpRouter.from(getActivity())
                    .withArguments(ManualServiceSelectFragment.createArguments(entry, verifyType, GlobalApp.user.getUserName()))
                    .fragment(ManualServiceSelectFragment.class)
                    .startActivity(ManualServiceActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void startFaceCheck(String flowId) {
        // Hands the face-check activity the flowId from the commit, the face-check type derived
        // from entry, and the channel flags. The result comes back through onActivityResult.
        Intent intent = new Intent(getActivity(), FaceCheckActivity.class);
        intent.putExtra("flowId", flowId);
        intent.putExtra("type", getVerifyType());
        intent.putExtra("channel", channel);
        intent.putExtra("isNameauthentication", nameAuthentication);
        intent.putExtra("face_check_type", FaceCheckType.FACE_CHECK_FOR_ASSET_CONTROL.getCode());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        JumpRouter.from(this).startActivityForResult(intent, 258);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked. RESULT_OK with a non-empty flowId continues the flow; a
        // cancel, missing data or empty flowId leaves the user on this screen.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (data != null) {
                    String flowId = data.getStringExtra("flowId");
                    if (StringUtils.isNotEmpty(flowId)) {
                        goToNextStep(flowId);
                    }
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
        }
    }

    /**
     * Maps the five known entry values to face-check types; any other entry gives "", which is
     * also sent as "type" in buildRequestParams.
     */
    private String getVerifyType() {
        if ("createTradePwd".equals(entry)) {
            return AssetControlFaceCheckFlow.TYPE_SET_TRADE_PWD;
        } else if ("resetTradePwd".equals(entry)) {
            return AssetControlFaceCheckFlow.TYPE_RESET_TRADE_PWD;
        } else if ("createSecQuestion".equals(entry)) {
            return AssetControlFaceCheckFlow.TYPE_SET_SEC_QUESTION;
        } else if ("resetSecQuestion".equals(entry)) {
            return AssetControlFaceCheckFlow.TYPE_RESET_SEC_QUESTION;
        } else if ("modifyPhoneNo".equals(entry)) {
            return AssetControlFaceCheckFlow.TYPE_MODIFY_PHONE;
        }
        return "";
    }

    /**
     * The only caller passes the field channel, while the branches below read this.channel. For
     * CHANNEL_SEC_ANSWER_TRADING_PASSWORD, for example, the body gets type, device and token
     * fields, flowId, channel, the encrypted tradingPassword, questionId and the trimmed
     * secAnswer, but no OTP fields because otpHelper is null.
     */
    private String buildRequestParams(String channel, String value) {
        String type = getVerifyType();
        String deviceId = DeviceIdUtil.getStoredDeviceId();
        String uniqueKey = AppStateCache.getInstance().getDeviceUniqueKey();
        // Needs GlobalApp.user to be non-null; the token id is read per user from the local user
        // database.
        String tokenId = UserDatabase.getInstance()
                .getValue(GlobalApp.user.getUserId(), "token_id");

        JSONObject params = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so a null tokenId, flowId or
            // questionId is simply missing from the body.
            params.put("type", type);
            params.put("deviceId", deviceId);
            params.put("uniqueKey", uniqueKey);
            params.put("tokenId", tokenId);
            if (otpHelper != null) {
                params.put("otpType", otpHelper.getOtpType());
                params.put("otpCode", otpHelper.getOtpCode());
            }
            params.put("flowId", flowId);
            params.put("channel", channel);

            //安全问题校验
            if (CHANNEL_OTP_SEC_ANSWER.getValue().equals(this.channel)
                    || CHANNEL_TOKEN_SEC_ANSWER.getValue().equals(this.channel)
                    || CHANNEL_VOICE_OTP_SEC_ANSWER.getValue().equals(this.channel)) {
                params.put("questionId", questionId);
                params.put("secAnswer", answerEditText.getEditableText().toString().trim());
            } else if (CHANNEL_OTP_TRADING_PASSWORD.getValue().equals(this.channel)
                    || CHANNEL_TOKEN_TRADING_PASSWORD.getValue().equals(this.channel)
                    || CHANNEL_TRADING_PASSWORD.getValue().equals(this.channel)
                    ||CHANNEL_VOICE_OTP_TRADING_PASSWORD.getValue().equals(this.channel)) {
                params.put("tradingPassword", value);
            }else if(CHANNEL_VOICE_OTP_IDNO_FACE.getValue().equals(this.channel)
                    || CHANNEL_TOKEN_IDNO_FACE.getValue().equals(this.channel)
                    || CHANNEL_OTP_IDNO.getValue().equals(this.channel)
                    || CHANNEL_TOKEN_IDNO.getValue().equals(this.channel)){
                // The ID field exists only for authenticated users (see setupVerifyViews), so
                // otherwise no idNo is sent.
                if (idNoItem != null) {
                    params.put("idNo", idNoItem.getEditString());
                }
            }else if (CHANNEL_SEC_ANSWER_TRADING_PASSWORD.getValue().equals(this.channel)){//仅问题和交易密码
                params.put("tradingPassword", value);
                params.put("questionId", questionId);
                params.put("secAnswer", answerEditText.getEditableText().toString().trim());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Serializes the object to the JSON string that commitSecChannel receives.
        return NBSJSONObjectInstrumentation.toString(params);
    }

    /**
     * value is the encrypted trading password from the bridge, or null for channels without one.
     * Face channels must pass a face check with the returned flowId before moving on; all others
     * go straight to goToNextStep.
     */
    private void submitVerify(String value) {
        AssetControlManager.ResultCallback<AssetControlSecCommitModel, Activity> callback
                = new AssetControlManager.ResultCallback<AssetControlSecCommitModel, Activity>() {
            @Override
            public void deliverResult(AssetControlSecCommitModel data, boolean isSuccess) {
                if (isSuccess) {
                    if (CHANNEL_OTP_FACE.getValue().equals(channel) || CHANNEL_VOICE_OTP_IDNO_FACE.getValue().equals(channel)
                            || CHANNEL_TOKEN_IDNO_FACE.getValue().equals(channel)) {
                        startFaceCheck(data.flowId);
                    } else {
                        goToNextStep(data.flowId);
                    }
                } else if (data.secQuestionAnswerWrong && questionIconView != null) {
                    questionIconView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public Activity getActivity() {
                return AssetControlSecOtpFragment.this.getActivity();
            }
        };

        presenter.commitSecChannel(buildRequestParams(channel, value), callback);
    }

    /**
     * Routes the new flowId by entry: trading-password setup or reset, security-question setup or
     * reset through a start index of 0 or 2, or phone change. An unknown entry does nothing.
     */
    private void goToNextStep(String newFlowId) {
        if ("createTradePwd".equals(entry)) {
            JumpRouter.from(getActivity())
                    .withArguments(SetTradePwdFragment.createArguments(false, newFlowId, false, true, nameAuthentication))
                    .startFragment(SetTradePwdFragment.class);
        } else if ("resetTradePwd".equals(entry)) {
            JumpRouter.from(getActivity()).withArguments(TradePwdResetFragment.createArguments(newFlowId, false))
                    .startFragment(TradePwdResetFragment.class);
        } else if ("createSecQuestion".equals(entry)) {
            Bundle args = new Bundle();
            args.putInt("SkipIntoIndex", 0);
            args.putString("flowId", newFlowId);
            NavigationFacade.startSafeQuestion(getActivity(), args, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if ("resetSecQuestion".equals(entry)) {
            Bundle args = new Bundle();
            args.putString("flowId", newFlowId);
            args.putInt("SkipIntoIndex", 2);
            NavigationFacade.startSafeQuestion(getActivity(), args, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if ("modifyPhoneNo".equals(entry)) {
            JumpRouter.from(getActivity()).withArguments(ModifyPhoneNumFragment.createArguments(newFlowId)).startFragment(ModifyPhoneNumFragment.class);
        }
    }

    private boolean isOtpValid() {
        // With no OTP view there is nothing to check, so it counts as valid.
        if (otpHelper == null) {
            return true;
        }
        return otpHelper.validateOTPCode();
    }

    private boolean isTradePwdValid() {
        if (tradePwdInput == null) {
            return true;
        }
        // Checks run in order and stop at the first failure with a toast: a space, then a length
        // outside 6 to 16, then the strength rule. "ab12" fails on length (4); "abc 12" fails on
        // the space first.
        String pwd = tradePwdInput.getEditTextString();
        if (pwd.contains(" ")) {
            AlertHelper.showToast("交易密码不能包含空格");
            return false;
        }
        if (pwd.length() < 6 || pwd.length() > 16) {
            AlertHelper.showToast("交易密码必须为6~16位字符");
            return false;
        }
        if (!StringUtils.isStrongPassword(pwd)) {
            AlertHelper.showToast("交易密码至少包含数字、字母（区分大小写）、符号中的2种");
            return false;
        }
        return true;
    }

    private boolean isSafeAnswerValid() {
        //为空不做验证
        if (answerEditText != null && (answerEditText.getEditableText().toString().trim().length() < 2
                || answerEditText.getEditableText().toString().trim().length() > 30)) {
            AlertHelper.showToast("答案2～30个字");
            return false;
        }
        return true;
    }

    /**
     * Mirrors the groups in setupVerifyViews and checks fields in order, so only the first
     * failure's toast shows. The ID-number group checks just the code here, and an unknown channel
     * passes.
     */
    private boolean validateInput() {
        boolean isValid = false;
        if (CHANNEL_OTP.getValue().equals(channel) || CHANNEL_OTP_FACE.getValue().equals(channel) || CHANNEL_TOKEN.getValue().equals(channel)) {
            isValid = isOtpValid();
        } else if (CHANNEL_OTP_SEC_ANSWER.getValue().equals(channel) || CHANNEL_TOKEN_SEC_ANSWER.getValue().equals(channel)
                || CHANNEL_VOICE_OTP_SEC_ANSWER.getValue().equals(channel)) {
            if (isOtpValid()) {
                isValid = isSafeAnswerValid();
            }
        } else if (CHANNEL_OTP_TRADING_PASSWORD.getValue().equals(channel)
                || CHANNEL_TOKEN_TRADING_PASSWORD.getValue().equals(channel)
                || CHANNEL_VOICE_OTP_TRADING_PASSWORD.getValue().equals(channel)) {
            if (isOtpValid()) {
                isValid = isTradePwdValid();
            }
        } else if(CHANNEL_VOICE_OTP_IDNO_FACE.getValue().equals(channel)
                || CHANNEL_TOKEN_IDNO_FACE.getValue().equals(channel)
                || CHANNEL_OTP_IDNO.getValue().equals(channel)
                || CHANNEL_TOKEN_IDNO.getValue().equals(channel)){
            isValid = isOtpValid();
        } else if (CHANNEL_TRADING_PASSWORD.getValue().equals(channel)) {
            isValid = isTradePwdValid();
        } else if(CHANNEL_SEC_ANSWER_TRADING_PASSWORD.getValue().equals(channel)){
            if(isTradePwdValid()){
                isValid = isSafeAnswerValid();
            }
        }else{
            isValid = true;
        }
        return isValid;
    }

    /**
     * Builds the analytics name from the entry and channel pair; pairs not listed fall back to the
     * base screen name.
     */
    @Override
    public String getScreenName() {
        if ("createTradePwd".equals(entry)) {
            if (AssetControlChannel.CHANNEL_OTP_SEC_ANSWER.getValue().equals(channel)) {
                return "set_trading_pwd_OTP_SQ";
            } else if (AssetControlChannel.CHANNEL_OTP_FACE.getValue().equals(channel)) {
                return "set_trading_pwd_OTP_face_step1";
            }
        } else if ("resetTradePwd".equals(entry)) {
            if (AssetControlChannel.CHANNEL_OTP.getValue().equals(channel)) {
                return "myaccount_pws_refix_OTP";
            } else if (AssetControlChannel.CHANNEL_TOKEN.getValue().equals(channel)) {
                return "myaccount_pws_refix_token";
            } else if (AssetControlChannel.CHANNEL_OTP_SEC_ANSWER.getValue().equals(channel)) {
                return "myaccount_pws_refix_OTP_SQ";
            } else if (AssetControlChannel.CHANNEL_TOKEN_SEC_ANSWER.getValue().equals(channel)) {
                return "myaccount_pws_refix_token_SQ";
            } else if (AssetControlChannel.CHANNEL_VOICE_OTP_SEC_ANSWER.getValue().equals(channel)) {
                return "myaccount_pws_refix_VoiceOTP_SQ";
            } else if (AssetControlChannel.CHANNEL_VOICE_OTP_IDNO_FACE.getValue().equals(channel)) {
                return "myaccount_pws_refix_VoiceOTP_ID_face_step1";
            } else if (AssetControlChannel.CHANNEL_TOKEN_IDNO_FACE.getValue().equals(channel)) {
                return "myaccount_pws_refix_token_ID_face_step1";
            }
        } else if ("createSecQuestion".equals(entry)) {
            if (AssetControlChannel.CHANNEL_OTP.getValue().equals(channel)) {
                return "security_question_OTP";
            } else if (AssetControlChannel.CHANNEL_OTP_TRADING_PASSWORD.getValue().equals(channel)) {
                return "security_question_OTP_trading_pwd";
            } else if (AssetControlChannel.CHANNEL_VOICE_OTP_TRADING_PASSWORD.getValue().equals(channel)) {
                return "security_question_VoiceOTP_trading_pwd";
            }
        } else if ("resetSecQuestion".equals(entry)) {
            if (AssetControlChannel.CHANNEL_OTP.getValue().equals(channel)) {
                return "security_question_refix_OTP";
            } else if (AssetControlChannel.CHANNEL_OTP_TRADING_PASSWORD.getValue().equals(channel)) {
                return "security_question_refix_OTP_trading_pwd";
            } else if (AssetControlChannel.CHANNEL_VOICE_OTP_TRADING_PASSWORD.getValue().equals(channel)) {
                return "security_question_refix_VoiceOTP_trading_pwd";
            }
        } else if ("modifyPhoneNo".equals(entry)) {
            if (AssetControlChannel.CHANNEL_OTP.getValue().equals(channel)) {
                return "change_tel_OTP";
            } else if (AssetControlChannel.CHANNEL_TRADING_PASSWORD.getValue().equals(channel)) {
                return "change_tel_trading_pwd";
            } else if (AssetControlChannel.CHANNEL_OTP_TRADING_PASSWORD.getValue().equals(channel)) {
                return "change_tel_OTP_trading_pwd";
            } else if (AssetControlChannel.CHANNEL_TOKEN_TRADING_PASSWORD.getValue().equals(channel)) {
                return "change_tel_token_trading_pwd";
            } else if (AssetControlChannel.CHANNEL_VOICE_OTP_TRADING_PASSWORD.getValue().equals(channel)) {
                return "change_tel_VoiceOTP_trading_pwd";
            } else if (AssetControlChannel.CHANNEL_OTP_SEC_ANSWER.getValue().equals(channel)) {
                return "change_tel_OTP_SQ";
            } else if (AssetControlChannel.CHANNEL_TOKEN_SEC_ANSWER.getValue().equals(channel)) {
                return "change_tel_token_SQ";
            } else if (AssetControlChannel.CHANNEL_SEC_ANSWER_TRADING_PASSWORD.getValue().equals(channel)) {
                return "change_tel_trading_pwd_SQ";
            }
        }
        return super.getScreenName();
    }

    /**
     * One instance per input, holding the EditText it watches. After each change it enables
     * confirm only when this field and its partner field are both non-empty.
     */
    private class ButtonStateWatcher implements TextWatcher {

        private EditText editText;

        public ButtonStateWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // For these two channels only the OTP code matters, whichever field fired.
            // CHANNEL_TOKEN isn't listed, so its button state comes only from onOtpEnable.
            if (CHANNEL_OTP.getValue().equals(channel) || CHANNEL_OTP_FACE.getValue().equals(channel)) {
                if (StringUtils.isNotEmpty(otpHelper.getOtpCode())) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            } else if (CHANNEL_OTP_SEC_ANSWER.getValue().equals(channel)
                    || CHANNEL_TOKEN_SEC_ANSWER.getValue().equals(channel)
                    || CHANNEL_VOICE_OTP_SEC_ANSWER.getValue().equals(channel)) {
                // When the code changes, the answer must also be non-empty; when the answer
                // changes, the code must be. Typing a code while the answer is empty keeps confirm
                // disabled.
                if (TAG_CODE.equals(editText.getTag(R.id.code))) {
                    if (s != null && s.length() > 0 && answerEditText != null && answerEditText.getText().length() > 0) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                } else if (TAG_SAFE_QUESTION.equals(editText.getTag(R.id.otp_answer_et))) {
                    if (s != null && s.length() > 0 && otpHelper.getOtpCode().length() > 0) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }
            } else if (CHANNEL_OTP_TRADING_PASSWORD.getValue().equals(channel)
                    || CHANNEL_TOKEN_TRADING_PASSWORD.getValue().equals(channel)
                    || CHANNEL_VOICE_OTP_TRADING_PASSWORD.getValue().equals(channel)) {
                if (TAG_CODE.equals(editText.getTag(R.id.code))) {
                    if (s != null && s.length() > 0 && tradePwdInput != null && tradePwdInput.getEditTextString().length() > 0) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                } else if (TAG_TRADE_PWD.equals(editText.getTag(R.id.pwd_retrieve_current))) {
                    if (s != null && s.length() > 0 && otpHelper.getOtpCode().length() > 0) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }
            } else if(CHANNEL_VOICE_OTP_IDNO_FACE.getValue().equals(channel)
                    || CHANNEL_TOKEN_IDNO_FACE.getValue().equals(channel)
                    || CHANNEL_OTP_IDNO.getValue().equals(channel)
                    || CHANNEL_TOKEN_IDNO.getValue().equals(channel)){
                if (TAG_CODE.equals(editText.getTag(R.id.code))) {
                    // The code field also needs the ID field, if one was added. Without an ID
                    // field this stays disabled, and onOtpEnable sets the initial state instead.
                    if (s != null && s.length() > 0 && idNoItem != null && idNoItem.getEditString().length() > 0) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }else if(TAG_ID_NO.equals(editText.getTag(R.id.id_no))){
                    if (s != null && s.length() > 0 && otpHelper.getOtpCode().length() > 0) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }
            } else if (CHANNEL_TRADING_PASSWORD.getValue().equals(channel)) {
                // A single password field, so any non-empty password enables confirm.
                if (TAG_TRADE_PWD.equals(editText.getTag(R.id.pwd_retrieve_current))) {
                    if (s != null && s.length() > 0) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }
            } else if (CHANNEL_SEC_ANSWER_TRADING_PASSWORD.getValue().equals(channel)) {
                if (TAG_TRADE_PWD.equals(editText.getTag(R.id.pwd_retrieve_current))) {
                    // The question-plus-password channel has no code, so the two fields check each
                    // other: typing a password with an empty answer keeps confirm disabled.
                    if (s != null && s.length() > 0 && answerEditText != null && answerEditText.getText().length() > 0) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                } else if(TAG_SAFE_QUESTION.equals(editText.getTag(R.id.otp_answer_et))){
                    if (s != null && s.length() > 0 && tradePwdInput != null && tradePwdInput.getEditTextString().length() > 0) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }
            }
        }
    }
}
