/*
 * Binds a bank card by checking the card details against the phone number the bank holds, using an
 * SMS code. The host calls onCreate, which reads the request model from the arguments, and then
 * ensureUI, which builds the form and asynchronously learns whether transfer binding (channel "3")
 * is offered. Sending the code stores the returned bankAccountId. Confirm needs that id and then
 * either launches the card-payment SDK's Initialize activity or, when adviceChannel is "1" and
 * bankCode is "307", opens a partner H5 page. Results come back through onResume or
 * onBackToTarget. Any failure may reveal the transfer-binding option.
 */
package com.garrira.android.authentication;

import com.garrira.android.v2.app.common.analytics.EventTracker;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hxcr.chinapay.activity.Initialize;
import com.hxcr.chinapay.util.CPGlobaInfo;
import com.hxcr.chinapay.util.Utils;
import com.garrira.android.DebugConfig;
import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.http.GarriraJsonObject;
import com.garrira.android.http.GarriraMappJson;
import com.garrira.android.ui.BankLogoView;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.CountDownButton;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.myaccount.PingAnAuthModel;
import com.garrira.android.v2.app.finance.util.ChinaPayHelper;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.uiplugin.PingAnDirectAuthUiPlugin;
import com.garrira.android.v2.app.myaccount.request.PartnerAuthRequests;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.net.URLDecoder;

import jv.framework.model.JVRequestModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.LuwaViewController;
import service.garrira.model.LuJson;
import service.garrira.model.LuwaRequestModel;
import service.garrira.model.LuwaViewModel;

/**
 * 五要素鉴权页
 */

public class BindBankCardFragment extends LuwaViewController {
    /**
     * Shows the bank code, card number and bank name from authenticationRequestModel; updateView
     * fills it.
     */
    BankLogoView bankLogoView;
    /**
     * Both edit items accept digits only; getPostData reads them through getEditString.
     */
    BasicEditItem phoneEdit;
    BasicEditItem codeEdit;
    /**
     * Clicking it requests an SMS code. A countdown starts only after the M3010 response succeeds,
     * not on the click itself.
     */
    CountDownButton countDownButton;
    /**
     * Hidden in ensureUI and shown only when a countdown finishes, through countDownListener.
     */
    TextView codeDesc;

    /**
     * Gets different text on the direct partner-bank path (adviceChannel "1", bankCode "307").
     */
    TextView textToYinlian;

    // 其他渠道验证兼容逻辑
    LinearLayout otherTypeLayout;
    /**
     * refreshOtherTypeView fills in these labels and sets the click listener that starts transfer
     * binding.
     */
    TextView channelTv;
    TextView channelDesc;

    /**
     * Stays null until a successful M3010 response sets it in onReceiveData. getPostData rejects
     * verification while it is empty, which is what makes sending the code a precondition of Next.
     */
    String bankAccountId;

    /**
     * These two are copied once in onCreate. Together they choose the direct partner-bank path
     * wherever adviceChannel "1" and bankCode "307" are tested.
     */
    String adviceChannel;
    String bankCode;

    /**
     * Written by the otherAvailableChannels callback. It is true when the response's adviceChannel
     * is "3" or "3" appears in otherAvailableChannels. Until that callback runs it is false, so
     * refreshOtherTypeView keeps the alternative hidden.
     */
    boolean hasOtherChannel;

    /**
     * Passed in under "authenticationrequestmodel" and changed in place as the flow goes on.
     * bankAccountId, isFromAuthed, authUnionPayResult and pingan_direct_auth_success are written
     * into it before it is handed to the next controller.
     */
    GarriraJsonObject authenticationRequestModel;

    /**
     * Reads the request model and caches adviceChannel and bankCode from it. If there are no
     * arguments, or no model, the fields stay null and the direct-path checks all fail.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            authenticationRequestModel = getArguments().getParcelable(
                    "authenticationrequestmodel");
            if (authenticationRequestModel != null) {
                adviceChannel = authenticationRequestModel.getString("adviceChannel");
                bankCode = authenticationRequestModel.getString("bankCode");
            }
        }
    }

    /**
     * Returns the page configuration for the host: title bar style "1", a fixed title and pullMode
     * "-1". The myObjectName argument is not used.
     */
    @Override
    public String getIocString(String myObjectName) {
        LuwaViewModel controllerModel = new LuwaViewModel();
        controllerModel.setDefaultValue();
        controllerModel.naviBarStyle = "1";
        controllerModel.naviBarTitle = "绑定银行卡";
        controllerModel.pullMode = "-1";
        return controllerModel.toControllerJsonString();
    }

    /**
     * Inflates the form and wires the clicks to this controller's onClick. It then fires the
     * otherAvailableChannels query and fills the bank header. It reads authenticationRequestModel
     * without a null check, so it expects onCreate to have found the model.
     */
    @Override
    public void ensureUI(ViewGroup scrollHeaderView) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.bind_bank_card_fragment, scrollHeaderView, false);
        scrollHeaderView.addView(view);

        bankLogoView = (BankLogoView) view.findViewById(R.id.bank_logo);

        phoneEdit = (BasicEditItem) view.findViewById(R.id.phone);
        phoneEdit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

        codeEdit = (BasicEditItem) view.findViewById(R.id.code);
        codeEdit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

        countDownButton = (CountDownButton) view.findViewById(R.id.countdown_btn);
        countDownButton.setCountDownText("获取动态码", "重新获取(%s)").setOnClickListener(this);
        countDownButton.setOnCountDownListener(countDownListener);

        View next = view.findViewById(R.id.btn_confirm);
        next.setOnClickListener(this);

        codeDesc = (TextView) view.findViewById(R.id.code_desc);
        codeDesc.setVisibility(View.GONE);

        otherTypeLayout = (LinearLayout)view.findViewById(R.id.other_type);
        channelTv = (TextView)view.findViewById(R.id.channel_tv);
        channelDesc = (TextView)view.findViewById(R.id.channel_desc);

        otherTypeLayout.setVisibility(View.GONE);

        textToYinlian = (TextView)view.findViewById(R.id.text_to_yinlian);
        // Only on the direct partner-bank path; otherwise the layout's own text stays.
        if ("1".equals(adviceChannel) && "307".equals(bankCode)) {
            textToYinlian.setText(R.string.text_to_pingan_auth);
        }

        // 获取支持绑卡的渠道列表
        GarriraMappJson postData = new GarriraMappJson();
        // terminal "2" is sent here and in getPostData. cardPurposeList is passed through
        // unchanged from the request model.
        postData.putString("bankCode", authenticationRequestModel.getString("bankCode"))
                .putString("bankAccount", authenticationRequestModel.getString("bankAccount"))
                .putString("terminal", "2")
                .putString("cardPurposeList", authenticationRequestModel.getString("cardPurposeList"));

        SmsAuthController.getInstanceWithFlag(getActivity(), false).execute(
                postData.toJsonString(), "otherAvailableChannels", new AuthBase.ResultCallback(){
                    @Override
                    public void onResult(String orderKey, GarriraMappJson result, String codeStatus) {
                        // First checks the top-level adviceChannel. For example, if it is "1" and
                        // otherAvailableChannels is ["2","3"], the loop finds "3" at index 1 and
                        // sets the flag. If the array is null, the flag stays false.
                        hasOtherChannel = "3".equals(result.getString("adviceChannel", ""));
                        if (!hasOtherChannel) {
                            AuthenticationChannelModel channelModel =
                                    result.asModel(AuthenticationChannelModel.class);
                            JSONArray jsonArray = channelModel.data.otherAvailableChannels;
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    if ("3".equals(jsonArray.optString(i))) {
                                        hasOtherChannel = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }, true);

        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);

        // Fills the bank header once. It is not called again in this controller, so later edits to
        // bankCode in the model are not shown.
        updateView();

    }

    public void updateView() {
        bankLogoView.setBankCode(authenticationRequestModel.getString("bankCode"));
        bankLogoView.setBankNo(authenticationRequestModel.getString("bankAccount"));
        bankLogoView.setBankName(authenticationRequestModel.getString("bankName"));
    }

    /**
     * Builds the LunchPay.Req XML from the server's forward model and starts the SDK's Initialize
     * activity. setPackageName is called first so the SDK knows the host package. Field values are
     * appended as they are, without XML escaping.
     */
    private void forwardToUnionPay(AuthenticationForwardUnionPayModel forwardModel) {
        com.hxcr.chinapay.util.Utils.setPackageName(GarriraApplication.getApp().getPackageName());
        Intent intent = new Intent(getActivity(), Initialize.class);
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        builder.append("<CpPay application=\"LunchPay.Req\">");
        // DebugConfig.unusedFlagD selects TEST; otherwise PRODUCT is sent.
        builder.append("<env>").append(DebugConfig.unusedFlagD ? "TEST" : "PRODUCT").append("</env>");
        builder.append("<merchantId>").append(forwardModel.data.merchantId).append("</merchantId>");
        builder.append("<merchantOrderId>").append(forwardModel.data.merchantOrderId).append("</merchantOrderId>");
        builder.append("<merchantOrderTime>").append(forwardModel.data.merchantOrderTime).append("</merchantOrderTime>");
        builder.append("<orderKey>").append(forwardModel.data.orderKey).append("</orderKey>");
        builder.append("<sign>").append(forwardModel.data.sign).append("</sign>");
        builder.append("</CpPay>");
        intent.putExtra("xml", builder.toString());
        IntentUtils.start2(getActivity(), intent);
    }

    /**
     * Marks the model with isFromAuthed "1" and the raw SDK result, then pushes a
     * CombinedAuthenticationController with the same model. The model's toString is used as the
     * argument to getIocString.
     */
    private void gotoCombinedController(String result) {
        if (authenticationRequestModel != null) {
            authenticationRequestModel.putString("isFromAuthed", "1");
            authenticationRequestModel.putString("authUnionPayResult", result);
            AuthenticationController authenticationController = new CombinedAuthenticationController();
            Bundle bundle = new Bundle();
            bundle.putParcelable("authenticationrequestmodel", authenticationRequestModel);
            authenticationController.setArguments(bundle);
            pushSingleController(authenticationController, authenticationController.getIocString(authenticationRequestModel.toString()), null, bundle);
        }
    }

    /**
     * Records the partner-bank outcome as "1" or "0" in the model and pushes a
     * DirectAuthenticationController, which receives that flag in its arguments.
     */
    private void gotoDirectController(boolean success) {
        if (authenticationRequestModel != null) {
            authenticationRequestModel.putString("pingan_direct_auth_success", success ? "1" : "0");
            DirectAuthenticationController authenticationController = new DirectAuthenticationController();
            Bundle bundle = new Bundle();
            bundle.putParcelable("authenticationrequestmodel", authenticationRequestModel);
            authenticationController.setArguments(bundle);
            pushSingleController(authenticationController, authenticationController.getIocString(authenticationRequestModel.toString()), null, bundle);
        }
    }

    /**
     * Runs each time the screen comes back, including after the SDK activity closes. A non-empty
     * SDK result means a payment attempt finished.
     */
    @Override
    public void onResume() {
        super.onResume();
        String result = com.hxcr.chinapay.util.Utils.getPayResult();
        if (StringUtils.isNotEmpty(result)) {
            // A failed check only reveals the transfer option. gotoCombinedController is called
            // straight after checkPayResult is invoked, not from inside its callback, so
            // navigation happens whatever the outcome.
            ChinaPayHelper.checkPayResult(new ChinaPayHelper.PayResultCallback() {
                @Override
                public void onPayResult(boolean success) {
                    if (!success) {
                        refreshOtherTypeView(true);
                    }
                }
            });
            gotoCombinedController(result);
        }
        // Re-initialises the SDK's global state on every resume, whether or not a result was
        // found.
        CPGlobaInfo.init();
    }

    /**
     * Handles the return from the partner H5 page. Only the direct path, given a non-null back
     * model and argument bundle, goes on to afterPingAnAuth; anything else is ignored.
     */
    @Override
    public void onBackToTarget(BackModel backModel) {
        if ("1".equals(adviceChannel) && "307".equals(bankCode) && backModel != null) {
            Bundle bundle = backModel.getArgument();
            if (bundle != null) {
                afterPingAnAuth(bundle);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Get-code and Next are handled here; any other view goes to the superclass. Each tracked
        // click is wrapped in the trace engine's enter and exit calls.
        if (v.getId() == R.id.countdown_btn) {
            AnalyticsTracker.sendEvent("5要素鉴权", "获取动态码", "", 0L);
            getQuickMoneyOtp();
            EventTracker.track(getScreenName(), "code");
        } else if (v.getId() == R.id.btn_confirm) {
            AnalyticsTracker.sendEvent("5要素鉴权", "下一步", "", 0L);
            // The same adviceChannel/bankCode test as in ensureUI picks the partner H5 query over
            // the standard five-factor check. The keyboard is hidden in both cases.
            if ("1".equals(adviceChannel) && "307".equals(bankCode)) {
                queryPingAnDirectInfo();
            } else {
                verify5Factor();
            }
            InputMethodUtil.hideSoftInput(codeEdit.getEditText());
            EventTracker.track(getScreenName(), "next_step");
        } else {
            super.onClick(v);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Validates only the phone number, because isSendOtp is true, then posts M3010 to
     * /mapp/service/private. The response arrives through onReceiveData, and failures through
     * requestDidFailed or callErrorByRequestModel.
     */
    void getQuickMoneyOtp() {
        GarriraMappJson postData = getPostData(true);
        if (postData != null) {
            LuwaRequestModel requestModel = new LuwaRequestModel();
            requestModel.url = "/mapp/service/private";
            requestModel.methodName = UrlBuilder.codeM3010;
            requestModel.isShowLoading = "2";
            requestModel.method = "post";
            requestModel.loadingContent = "";
            requestModel.setPostData(requestModel.methodName, postData.toJsonString());
            httpRequest().requestByRequestModel(requestModel);
        }
    }

    /**
     * Needs a phone number, a code and a stored bankAccountId, then asks for the partner H5 URL. A
     * loading dialog shows until afterResponse dismisses it.
     */
    private void queryPingAnDirectInfo() {
        GarriraMappJson postData = getPostData(false);
        if (null != postData) {
            LoadingHelper.getInstance().show(getActivity());
            PartnerAuthRequests.fetchPartnerAuth(
                    UrlBuilder.buildParams(postData.toJsonString()),
                    new ResponseCallback(getActivity()) {
                        @Override
                        public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                            onPingAnAuthSuccess((PingAnAuthModel) jsonModel, responseInfo);
                        }

                        @Override
                        public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                            onPingAnAuthFailure((PingAnAuthModel) jsonModel, responseInfo);
                        }

                        public void onPingAnAuthSuccess(PingAnAuthModel model,
                                                        ResponseInfo responseInfo) {
                            // Opens the H5 page only when resultId is "00" and a pabUrl is
                            // present. Any other reply, a mapp failure or a network failure falls
                            // back to refreshOtherTypeView(true).
                            if (null != model && "00".equals(model.resultId) && null != model.data && null != model.data.pabUrl) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("webUrl", model.data.pabUrl);
                                    jsonObject.put("naviBarTitle", "平安银行账户验证");
                                    jsonObject.put("refreshType", "0");
                                    jsonObject.put("webViewLoadType", "1");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The page opens from the root activity with
                                // PingAnDirectAuthUiPlugin attached. Its result comes back later
                                // through onBackToTarget.
                                H5PageBuilder.of(BindBankCardFragment.this.getActivity())
                                        .setUiPlugin(PingAnDirectAuthUiPlugin.class)
                                        .setUseRootActivity(true)
                                        .setPageData(jsonObject)
                                        .launch();
                            } else {
                                refreshOtherTypeView(true);
                            }
                        }

                        public void onPingAnAuthFailure(PingAnAuthModel model,
                                                        ResponseInfo responseInfo) {
                            refreshOtherTypeView(true);
                        }

                        @Override
                        public void onFailure(NetResponse errorResponse) {
                            refreshOtherTypeView(true);
                        }

                        @Override
                        public void afterResponse() {
                            LoadingHelper.getInstance().dismiss(BindBankCardFragment.this.getActivity());
                        }
                    }
            );
        }
    }

    /**
     * Shows the transfer-binding row only if hasOtherChannel is set and visible is true; otherwise
     * it hides the row. Each call sets a new click listener on channelTv, replacing the earlier
     * one.
     */
    private void refreshOtherTypeView(boolean visible) {
        if (hasOtherChannel && visible) {
            otherTypeLayout.setVisibility(View.VISIBLE);
            channelTv.setText("转账绑卡");
            channelDesc.setText("需用网银向陆金所小额转账验证");
            channelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // 先检查绑卡状态是不是-1
                    String cardPurposeList = authenticationRequestModel.getString("cardPurposeList");
                    String bankAccount = authenticationRequestModel.getString("bankAccount");
                    String bankAccountId = authenticationRequestModel.getString("bankAccountId");

                    // Builds the status query by hand, with authChannel fixed to 3. Null model
                    // values become empty strings, so the JSON always has all four keys.
                    String postData = String.format("{\"authChannel\":\"%s\",\"cardPurposeList\":\"%s\",\"bankAccount\":\"%s\",\"bankAccountId\":\"%s\"}",
                            3,
                            cardPurposeList == null ? "" : cardPurposeList,
                            bankAccount == null ? "" : bankAccount,
                            bankAccountId == null ? "" : bankAccountId);

                    FaceAuthController faceAuthController = FaceAuthController.getInstance(
                            getActivity());
                    faceAuthController.execute(postData, "mappCardBindStatus", new AuthBase.ResultCallback() {
                        @Override
                        public void onResult(String orderKey, GarriraMappJson result, String codeStatus) {
                            // A status of "-1" shows the confirm-bank dialog with a formatted card
                            // number. Any other status goes straight on to channel 3.
                            if ("-1".equals(result.getString("mappCardBindStatus"))) {
                                String message = String.format("请核对需要绑定的银行卡信息\n%s(%s)",
                                        authenticationRequestModel.getString("bankName"),
                                        FinanceUtils.formatCardNumber(authenticationRequestModel.getString("bankAccount")));
                                AuthenticationRouter.showConfirmBankDialog(getActivity(), message, BindBankCardFragment.this, authenticationRequestModel);
                            } else {
                                EventTracker.track(getScreenName(), "transfer_accounts");
                                forward2AuthenticationController(3);
                            }
                        }
                    }, true);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            otherTypeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the five-factor check with the phone, code and bankAccountId from getPostData. On an
     * error message it shows that message and offers the transfer option. Otherwise it maps the
     * result to the forward model and launches the SDK.
     */
    void verify5Factor() {
        GarriraMappJson postData = getPostData(false);
        if (postData != null) {
            BankAuthController authController =
                    BankAuthController.getInstance(getActivity());
            authController.execute(postData.toJsonString(), "orderKey", new AuthBase.ResultCallback(){
                @Override
                public void onResult(String orderKey, GarriraMappJson result, String codeStatus) {
                    // The loading dialog is shown after execute is called, and it is dismissed
                    // here before either branch runs.
                    LoadingHelper.getInstance().dismiss(getActivity());
                    if (StringUtils.isNotEmpty(result.getDetailMessage())) {
                        ResponseHandler.create(getActivity(), 1)
                                .handleHttpCode(new AuthHttpCodeHandler(BindBankCardFragment.this, authenticationRequestModel))
                                .handleMessage(result.getDetailMessage());
                        refreshOtherTypeView(true);
                    } else {
                        AuthenticationForwardUnionPayModel forwardModel = result.asModel(AuthenticationForwardUnionPayModel.class);
                        forwardToUnionPay(forwardModel);
                    }
                }
            }, true);
            // Not cancellable (false), so the dialog stays until the result callback dismisses it.
            LoadingHelper.getInstance().show(getActivity(), "连接到银联验证", false);
        }
    }

    /**
     * Returns null after showing a hint or moving focus when input is missing. Checks run in
     * order: phone, then code, then bankAccountId. The last two are skipped when isSendOtp is
     * true. For example, with isSendOtp false, a phone entered, code "123456" and bankAccountId
     * still null, it shows "请先获取短信验证码" and returns null.
     */
    GarriraMappJson getPostData(boolean isSendOtp) {
        GarriraMappJson json = null;

        String phone = phoneEdit.getEditString();
        String code = codeEdit.getEditString();

        if (!validatePhone(phone)) {
            phoneEdit.getEditText().requestFocus();
        } else if (!isSendOtp && !validateCode(code)) {
            codeEdit.getEditText().requestFocus();
        } else if (!isSendOtp && StringUtils.isEmpty(bankAccountId)) {
            Toasts.showText("请先获取短信验证码");
        } else {
            json = new GarriraMappJson();
            json.putString("mobileNo", phone);
            json.putString("bankAccount", authenticationRequestModel.getString("bankAccount"));
            json.putString("bankCode", authenticationRequestModel.getString("bankCode"));
            json.putString("authChannel", "2");
            json.putString("terminal", "2");
            json.putString("cardPurposeList", authenticationRequestModel.getString("cardPurposeList"));
            json.putString("checkBankAccountId", authenticationRequestModel.getString("checkBankAccountId"));
            json.putString("recordId", authenticationRequestModel.getString("recordId"));
            if (isSendOtp) {
                // M3010号码发送短信走这里
                json.putString("actionCode", "9");
            } else {
                // 校验手机动态码
                json.putString("phoneCheckCode", code);
                // This is the id stored from the M3010 response; it ties the verification to the
                // code that was sent.
                json.putString("bankAccountId", bankAccountId);
                json.putString("otpType", "1");
            }

            // On the direct path, authChannel "2" set above is replaced by adviceChannel ("1"),
            // and the partner-bank fields are added.
            if ("1".equals(adviceChannel) && "307".equals(bankCode)) {
                // 平安银行银行卡鉴权
                json.putString("authChannel", adviceChannel);
                json.putString("bankName", "pab");
                json.putString("validType", "1");
            }
        }
        return json;
    }

    /**
     * Only checks that the code is not empty; length and format are not checked here.
     */
    public boolean validateCode(String code) {
        if (StringUtils.isEmpty(code)) {
            Toasts.showText("请输入手机动态码");
            return false;
        }
        return true;
    }

    public boolean validatePhone(String phone) {
        if (StringUtils.isEmpty(phone)) {
            Toasts.showText("请输入银行预留手机号");
            return false;
        }
        return true;
    }

    /**
     * Only M3010 responses are handled. A detail message means failure: it is shown and the
     * transfer option is offered. Otherwise bankAccountId is saved, both in the field and in the
     * model, the countdown starts and focus moves to the code box.
     */
    @Override
    public void onReceiveData(String jsonString, String url, boolean fromCache) {
        GarriraMappJson json = GarriraMappJson.parse2(url, jsonString);
        if (UrlBuilder.codeM3010.equals(url)) {
            if (StringUtils.isNotEmpty(json.getDetailMessage())) {
                ResponseHandler.create(getActivity(), 1)
                        .handleHttpCode(new AuthHttpCodeHandler(BindBankCardFragment.this, authenticationRequestModel))
                        .handleMessage(json.getDetailMessage());
                refreshOtherTypeView(true);
            } else {
                bankAccountId = json.getString("bankAccountId");
                authenticationRequestModel.putString("bankAccountId", bankAccountId);
                countDownButton.startCountDown();
                codeEdit.getEditText().requestFocus();
            }
        }
    }

    /**
     * Casts the failed request to LuwaRequestModel and matches its methodName. An M3011 failure
     * also dismisses the loading dialog. Failures of both M3011 and M3010 offer the transfer
     * option.
     */
    @Override
    public void requestDidFailed(String tag, int statusCode, String detail, JVRequestModel response) {
        super.requestDidFailed(tag, statusCode, detail, response);
        if(UrlBuilder.codeM3011.equals(((LuwaRequestModel)response).methodName)) {
            LoadingHelper.getInstance().dismiss(getActivity());
            refreshOtherTypeView(true);
        }else if (UrlBuilder.codeM3010.equals(((LuwaRequestModel)response).methodName)){
            refreshOtherTypeView(true);
        }
    }

    /**
     * Repeats the failure handling of requestDidFailed for errors reported through this hook. The
     * two must stay in step.
     */
    @Override
    protected void callErrorByRequestModel(JVRequestModel requestModel) {
        super.callErrorByRequestModel(requestModel);
        if(UrlBuilder.codeM3011.equals(((LuwaRequestModel)requestModel).methodName)) {
            LoadingHelper.getInstance().dismiss(getActivity());
            refreshOtherTypeView(true);
        }else if (UrlBuilder.codeM3010.equals(((LuwaRequestModel)requestModel).methodName)){
            refreshOtherTypeView(true);
        }
    }

    /**
     * Pull-to-refresh and load-more are left empty; getIocString sets pullMode to "-1".
     */
    @Override
    public void refreshData(LuJson pageJson, String message) {

    }

    @Override
    public void pullFromEndData(LuJson pageJson, String message) {

    }

    /**
     * Sets the channel as an int on the object returned by copy(), not on
     * authenticationRequestModel itself. AuthenticationRouter then picks the next screen from that
     * channel.
     */
    void forward2AuthenticationController(int channel) {
        GarriraJsonObject json = authenticationRequestModel.copy();
        json.putInt("adviceChannel", channel);
        AuthenticationRouter.navigateByAdviceChannel(getActivity(), this, json);
    }

    /**
     * Closes the soft keyboard tied to phoneEdit when the controller is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ViewUtils.toggleSoftInput(phoneEdit, false);
    }

    /**
     * Used as the screen name in every EventTracker.track call in this controller.
     */
    @Override
    public String getScreenName() {
        return "bind_tel_number";
    }

    /**
     * When a countdown ends, shows the hint under the code box that was hidden in ensureUI.
     */
    private CountDownButton.OnCountDownListener countDownListener = new CountDownButton.OnCountDownListener() {
        @Override
        public void onFinish() {
            codeDesc.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Works on the values returned by the partner H5 page. A null bundle or a missing signature
     * counts as failure right away. Otherwise the fields are sent to submitPartnerAuth and the
     * mapp result chooses success or failure for DirectAuthenticationController.
     */
    public void afterPingAnAuth(Bundle bundle) {
        if (null == bundle || null == bundle.getString("signature")) {
            gotoDirectController(false);
        } else {
            String verifyflag = bundle.getString("verifyflag");
            String serialno = bundle.getString("serialno");
            String authno = bundle.getString("authno");
            String verifytime = bundle.getString("verifytime");
            String errorcode = bundle.getString("errorcode");
            String partyNo = bundle.getString("partyno");
            String signature = bundle.getString("signature");
            // signature is URL-decoded before it goes into the JSON. A null bankAccountId is sent
            // as "", and the other values are inserted as they are.
            String postDataStr = String.format("{\"authChannel\":\"%s\",\"partyno\":\"%s\",\"authno\":\"%s\",\"serialno\":\"%s\",\"verifytime\":\"%s\",\"verifyflag\":\"%s\",\"signature\":\"%s\",\"errorcode\":\"%s\",\"bankAccountId\":\"%s\"}",
                    adviceChannel, partyNo, authno, serialno, verifytime, verifyflag,
                    URLDecoder.decode(signature), errorcode, bankAccountId == null ? "" : bankAccountId);
            PartnerAuthRequests.submitPartnerAuth(UrlBuilder.buildParams(postDataStr), new ResponseCallback<JsonModel>(getActivity()) {
                        @Override
                        public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                            gotoDirectController(true);
                        }

                        @Override
                        public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                            gotoDirectController(false);
                        }

                        @Override
                        public void onFailure(NetResponse errorResponse) {
                            // A network failure does not move to the direct controller; it only
                            // reveals the transfer option, which shows only if hasOtherChannel is
                            // true.
                            refreshOtherTypeView(true);
                        }

                        @Override
                        public void afterResponse() {

                        }
                    }
            );
        }
    }
}
