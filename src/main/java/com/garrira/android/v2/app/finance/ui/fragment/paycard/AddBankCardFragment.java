/*
 * Bank-card binding screen that combines native input with a local H5 page. The next button is
 * enabled only while the card field has text. Submit and photo flows are delegated to BusFacade
 * and report back through pageHandler, which stores the card's account, code and name and passes
 * them to the page's requestBankCardBin_api. The page calls back through the "Android" bridge into
 * SkipInto to show an alert, confirm the bank or proxy HTTP requests. Proxied responses go through
 * resultHandler to named JavaScript callbacks. A successful login or a back navigation with
 * refresh model 1 clears the form.
 */
package com.garrira.android.v2.app.finance.ui.fragment.paycard;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.finance.R;
import com.garrira.android.http.GarriraJsonObject;
import com.garrira.android.ui.CustomEditItem;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.Android;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.DynamicUrlApi;
import com.garrira.android.v2.app.api.entity.finance.paycard.TransferBindDataModel;
import com.garrira.android.v2.app.api.entity.user.SupportBankDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.h5.GarriraWebView;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.app.h5.bridge.AndroidBridgeOld;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.remote.BankCardApi;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.callback.RequestCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import extra.view.IconFontTextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.LoginConstants;
import service.garrira.common.PageHandler;

public class AddBankCardFragment extends GarriraBaseUIFragment implements
        View.OnClickListener, Android {

    /**
     * Shows the step indicator and chooses the user row's top padding: 30dp when shown, 20dp when
     * not.
     */
    private boolean isNeedStepLine;
    private String title;
    private String checkBankAccountId;
    /**
     * Set only from a transfer-bind response that carries a non-null
     * bankAccountInfo.bankAccountId. It stays null until then, yet it is already passed to the
     * camera flow and to confirmBank.
     */
    private String bankAccountId;
    /**
     * Passed twice to several BusFacade calls: once in a positional slot and again as the last
     * argument.
     */
    private String cardPurposeList;
    private String recordId;
    /**
     * JavaScript function name taken from the latest http_request. resultHandler reads it when a
     * response arrives, so the field always holds the name from the most recent request.
     */
    private String callbackName;
    private Button nextBtn;
    private CustomEditItem editItem;
    private IconFontTextView cameraIcon;
    private View supportBank;
    private View stepLine;
    private View userLayout;
    private TextView userName;
    private GarriraWebView webView;
    /**
     * Start empty rather than null because they are formatted into the transfer-bind JSON string.
     * They are filled by pageHandler's confirm branch or by an authentication-preview request.
     */
    private String bankAccount = "";
    private String bankCode = "";
    private String bankName;

    /**
     * Same as createArguments with recordId null. A null recordId is later sent as an empty string
     * in the transfer-bind request.
     */
    public static Bundle buildBundle(boolean isNeedStepLine, String title,
            String checkBankAccountId, String cardPurposeList) {
        return createArguments(isNeedStepLine, title, checkBankAccountId, cardPurposeList, null);
    }

    public static Bundle createArguments(boolean isNeedStepLine, String title,
            String checkBankAccountId, String cardPurposeList, String recordId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNeedStepLine", isNeedStepLine);
        bundle.putString("title", title);
        bundle.putString("checkBankAccountId", checkBankAccountId);
        bundle.putString("cardPurposeList", cardPurposeList);
        bundle.putString("recordId", recordId);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        // Arguments are optional; without them isNeedStepLine stays false and all string fields
        // stay null.
        if (arguments != null) {
            this.isNeedStepLine = arguments.getBoolean("isNeedStepLine",
                    false);
            this.title = arguments.getString("title");
            this.checkBankAccountId = arguments.getString("checkBankAccountId");
            this.cardPurposeList = arguments.getString("cardPurposeList");
            this.recordId = arguments.getString("recordId");
        }

        // Only resultCode 1 clears the form; any other login result leaves the typed card number
        // in place.
        registerChannel(LoginConstants.loginType, new LoginStateListener() {
            @Override
            public void onLoginResult(LoginResult t) {
                if (t.resultCode == 1) {
                    resetForm();
                }
            }

            @Override
            public String getKey() {
                return AddBankCardFragment.class.getName();
            }
        });

        // Tag that back navigation uses to return to this screen; onBackToTarget then decides
        // whether to reset.
        setBackCustomTag("add_bank_card_fragment");
    }


    /**
     * Builds the views; must run before initWebView, resetForm or pageHandler touch them, since
     * those use the fields assigned here.
     */
    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        final View view = inflater.inflate(R.layout.fragment_add_repayment_card_two, container);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Tapping the background drops the card field's focus and hides the keyboard. Returning
        // false lets the touch continue to normal handling.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity().getCurrentFocus() != null) {
                    if (editItem != null) {
                        if (editItem.hasFocus()) {
                            editItem.clearFocus();
                            InputMethodUtil.hideSoftInput(editItem
                                    .getEditText());
                        }
                    }
                }
                return false;
            }
        });
        stepLine = view.findViewById(R.id.step_line);
        stepLine.setVisibility(isNeedStepLine ? View.VISIBLE : View.GONE);
        nextBtn = (Button) view.findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);
        // Starts disabled and is toggled on every text change: typing one digit enables it, and
        // deleting that digit disables it again.
        nextBtn.setEnabled(false);
        editItem = (CustomEditItem) view.findViewById(R.id.edit_text);
        editItem.requestFocus();
        editItem.getEditText().addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                            int before, int count) {
                        if (s.length() > 0) {
                            nextBtn.setEnabled(true);
                        } else {
                            nextBtn.setEnabled(false);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
        cameraIcon = (IconFontTextView) view.findViewById(R.id.camera);
        cameraIcon.setOnClickListener(this);
        supportBank = view.findViewById(R.id.support_bank);
        supportBank.setOnClickListener(this);
        userLayout = view.findViewById(R.id.user_layout);
        if (!isNeedStepLine) {
            userLayout.setPadding(0, DensityUtil.dp2px(getActivity(), 20.0F), 0, 0);
        } else {
            userLayout.setPadding(0, DensityUtil.dp2px(getActivity(), 30.0F), 0, 0);
        }
        userName = (TextView) view.findViewById(R.id.user_name);
        userName.setText(GlobalApp.user.getUserName());
        // A missing or empty title argument falls back to a fixed default title.
        if (StringUtils.isNotEmpty((CharSequence) title)) {
            titleView.setTitle(title);
        } else {
            titleView.setTitle("绑定银行卡");
        }
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);

        this.webView = (GarriraWebView) view.findViewById(R.id.webview);
        // Called only after webView is assigned, because it loads the page and installs the bridge
        // on this instance.
        initWebView();
    }

    /**
     * Clears the card number and disables next. The null checks let it run from a login or back
     * callback before ensureUI has built the views. nextBtn is assigned before editItem in
     * ensureUI, so a non-null editItem implies nextBtn exists.
     */
    private void resetForm() {
        if (userName != null) {
            userName.setText(GlobalApp.user.getRealName());
        }
        if (editItem != null) {
            editItem.setEditText("");
            nextBtn.setEnabled(false);
        }
    }

    @Override
    public void onBackToTarget(BackModel backModel) {
        // Only a back navigation carrying refresh model 1 resets the form; a null model or any
        // other value keeps it as is.
        if (backModel != null && backModel.getRefreshModel() == 1) {
            resetForm();
        }
    }

    /**
     * Shows the loading indicator and fetches the supported banks. A non-null result opens
     * BusFacade's support-bank dialog. Failures show nothing here, and afterResponse dismisses the
     * indicator.
     */
    private void requestSupportBanks() {
        LoadingHelper.getInstance().show(getActivity());
        BankCardApi.getSupportBanks(new ResponseCallback(getActivity()) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo responseInfo) {
                handleFailure((SupportBankDataModel) model, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo responseInfo) {
                handleSuccess((SupportBankDataModel) model, responseInfo);
            }

            public void handleSuccess(SupportBankDataModel response, ResponseInfo responseInfo) {
                if (response != null) {
                    BusFacade.showSupportBankDialog(AddBankCardFragment.this.getActivity(), response, null);
                }
            }

            public void handleFailure(SupportBankDataModel response, ResponseInfo responseInfo) {}

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(AddBankCardFragment.this.getActivity());
            }
        });
    }

    /**
     * Enables JavaScript and loads r16.html from the local web app. It then registers an
     * AndroidBridgeOld built with this fragment under the name "Android"; the fragment implements
     * the Android interface that declares SkipInto and GetJsFuncCallBack.
     */
    private void initWebView() {
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(HybridUpdateManager.getLocalWebappUrl() + "/z/r16.html");
        webView.addJavascriptInterface(new AndroidBridgeOld(this), "Android");
        GarriraUtils.fixedWebViewInnerBug(webView);
    }

    @Override
    public void onClick(View v) {
        // The tracing enter and exit calls bracket the whole handler; no branch returns early, so
        // the exit is reached for every id.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Any click first drops focus from the card field and hides the keyboard.
        if (editItem != null) {
            if (editItem.hasFocus()) {
                editItem.clearFocus();
                InputMethodUtil
                        .hideSoftInput(editItem.getEditText());
            }
        }
        int id = v.getId();
        // Next submits the typed number, the camera icon starts the photo flow, and the
        // support-bank link loads the bank list. The first two hand pageHandler to BusFacade, so a
        // confirm result comes back there.
        if (id == R.id.next_btn) {
            trackCardBindEvent();

            BusFacade.submitBankCardNumber(getActivity(), editItem.getEditString(),
                    checkBankAccountId, cardPurposeList,
                    recordId, pageHandler,
                    cardPurposeList);
        } else if (id == R.id.camera) {
            BusFacade.takePicForBankCard(getActivity(), GlobalApp.user.getRealName(),
                    checkBankAccountId, bankAccountId,
                    cardPurposeList, recordId,
                    pageHandler,
                    cardPurposeList);
        } else if (id == R.id.support_bank) {
            requestSupportBanks();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void trackCardBindEvent() {
        // Attributes mark a next-step press in the card_bind category.
        HashMap<String, Object> attrs = new HashMap<>();
        attrs.put("category", "card_bind");
        attrs.put("title", "next_step");
        EventTracker.trackEvent("category", "title", null, null, attrs);
    }

    /**
     * Handles tasks sent by the page as a JSON string with a "task" field. "alert_view" shows a
     * native alert whose handler requests a transfer bind. "confirmBank" passes the stored card
     * details to BusFacade.confirmBank. "http_request" is proxied by handleHttpRequest. Unknown
     * tasks are ignored, and malformed JSON or a missing key is only printed.
     */
    @Override
    public void SkipInto(String param) {
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(param);
            String task = jsonObject.getString("task");
            if ("alert_view".equals(task)) {
                final String alertContent = jsonObject.getString("alertContent");
                BusFacade.alertViewForBindCard(getActivity(), alertContent, new PageHandler() {
                    @Override
                    public boolean handleArguments(Bundle bundle) {
                        // Requests a transfer bind using the values stored by earlier confirm or
                        // preview steps. A null checkBankAccountId or recordId becomes an empty
                        // string, so a null recordId yields "recordId":"".
                        LoadingHelper.getInstance().show(getActivity());
                        BankCardApi.getTransferBind(UrlBuilder.buildParams(String.format(
                                "{\"cardPurposeList\":\"%s\",\"checkBankAccountId\":\"%s\"," +
                                        "\"bankAccount\":\"%s\",\"bankCode\":\"%s\",\"recordId\":\"%s\"}",
                                AddBankCardFragment.this.cardPurposeList,
                                AddBankCardFragment.this.checkBankAccountId != null ? AddBankCardFragment.this.checkBankAccountId : "",
                                AddBankCardFragment.this.bankAccount,
                                AddBankCardFragment.this.bankCode,
                                AddBankCardFragment.this.recordId != null ? AddBankCardFragment.this.recordId : "")),
                                new ResponseCallback(AddBankCardFragment.this.getActivity()) {
                                    @Override
                                    public void onMappFailure(JsonModel model, ResponseInfo responseInfo) {
                                        handleFailure((TransferBindDataModel) model, responseInfo);
                                    }

                                    @Override
                                    public void onMappSuccess(JsonModel model, ResponseInfo responseInfo) {
                                        handleSuccess((TransferBindDataModel) model, responseInfo);
                                    }

                                    public void handleSuccess(TransferBindDataModel result, ResponseInfo responseInfo) {
                                        if (result == null) {
                                            return;
                                        }
                                        // Keeps the returned bankAccountId only when present, so a
                                        // response without one leaves any earlier value in place.
                                        if (result.bankAccountInfo != null && result.bankAccountInfo.bankAccountId != null) {
                                            AddBankCardFragment.this.bankAccountId = result.bankAccountInfo.bankAccountId;
                                        }
                                        String getJsonStr = result.getRawJsonString();
                                        // The raw response JSON becomes the argument to the page's
                                        // confirmBankCB.
                                        webView.loadUrl("javascript:confirmBankCB(" + getJsonStr + ")");
                                    }

                                    public void handleFailure(TransferBindDataModel result, ResponseInfo responseInfo) {}

                                    @Override
                                    public void afterResponse() {
                                        LoadingHelper.getInstance().dismiss(AddBankCardFragment.this.getActivity());
                                    }
                                });
                        return false;
                    }

                    @Override
                    public String getPageName() {
                        return "add_bank_card_fragment_alert_view";
                    }
                });
            } else if ("confirmBank".equals(task)) {
                BusFacade.confirmBank(getActivity(), bankAccount, bankCode, bankName,
                        checkBankAccountId,
                        cardPurposeList, bankAccountId,
                        recordId,
                        cardPurposeList);
            } else if ("http_request".equals(task)) {
                handleHttpRequest(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives results from the submit and photo flows. Only tag "confirm" is handled: it reads
     * bankAccount, bankCode and bankName from the parcelable "bankInfo" and stores them for later
     * transfer-bind and confirmBank calls. It then calls the page's requestBankCardBin_api. A null
     * bundle or any other tag returns false.
     */
    private PageHandler pageHandler = new PageHandler() {
        @Override
        public boolean handleArguments(Bundle arguments) {
            if (arguments == null) {
                return false;
            } else {
                GarriraJsonObject jsonObject = arguments
                        .getParcelable("bankInfo");
                String tag = arguments.getString("tag");
                if ("confirm".equals(tag)) {
                    bankAccount = jsonObject.getString("bankAccount");
                    bankCode = jsonObject.getString("bankCode");
                    bankName = jsonObject.getString("bankName");
                    // Read under the key "alerContent"; an empty value is passed to the page as an
                    // empty string.
                    String alertContent = jsonObject.getString("alerContent");
                    // values are quoted so they stay string literals in the script
                    webView.loadUrl("javascript:window.requestBankCardBin_api"
                            + "(" + JSONObject.quote(bankAccount) + ","
                            + JSONObject.quote(bankCode) + ","
                            + JSONObject.quote(bankName) + ","
                            + JSONObject.quote(StringUtils.isEmpty((CharSequence) alertContent) ? "" : alertContent) + ")");
                    return true;
                } else {
                    return false;
                }
            }
        }

        @Override
        public String getPageName() {
            return "add_bank_card_fragment_confirm";
        }
    };

    /**
     * Required by the Android bridge interface; this screen takes no action for it.
     */
    @Override
    public void GetJsFuncCallBack(String param) {

    }

    /**
     * Proxies a page request through DynamicUrlApi at the root URL. "GET" uses getByUrl; any other
     * method, including a missing one, posts params. callbackName is stored first so resultHandler
     * can route the response.
     */
    private void handleHttpRequest(JSONObject json) {
        try {
            String url = json.optString("url");
            callbackName = json.optString("callback");
            Logger.debug("add_bank_card_fragment", "callback function name = " + callbackName);
            String method = json.optString("method");
            HashMap<String, String> params = new HashMap<>();
            // Params are filled only for the authentication preview path, which also stores
            // bankAccount and bankCode for later alert and confirm tasks. bankCode is sent only
            // when non-empty. A missing bankAccount in postData throws, and no request is sent.
            if (url.equals("mobile/service/bank/authentication/preview")) {
                JSONObject postData = NBSJSONObjectInstrumentation.init(json.optString("postData"));
                String bankAccount = postData.getString("bankAccount");
                String bankCode = postData.optString("bankCode");
                AddBankCardFragment.this.bankCode = bankCode;
                AddBankCardFragment.this.bankAccount = bankAccount;
                params.put("bankAccount", bankAccount);
                if (StringUtils.isNotEmpty((CharSequence) bankCode)) {
                    params.put("bankCode", bankCode);
                }
            }
            DynamicUrlApi api = ApiClient.requestAt(UrlBuilder.rootUrl, DynamicUrlApi.class);
            // -101 gets a connection toast and nothing else. A 401 shows the login-expired dialog
            // and then also enters the non-200 branch. A 200 body is handed to resultHandler as a
            // Message rather than run as JavaScript here. Every branch closes the progress
            // indicator.
            RequestCallback responseCallback = new RequestCallback() {
                @Override
                public void callback(String url, String data, NetResponse netResponse) {
                    if (netResponse.getCode() == -101) {
                        closeProgress();
                        Toasts.showText("网络连接有问题，请检查手机是否联网");
                    } else {
                        if (netResponse.getCode() == 401) {
                            HttpErrorHandler.showLoginExpiredDialog(getActivity(), netResponse.getCode(), netResponse.getMessage());
                            closeProgress();
                        }
                        if (netResponse.getCode() != 200) {
                            Toasts.showText("暂时出了些状况，请稍后再试");
                            closeProgress();
                        } else {
                            Logger.debug("add_bank_card_fragment", "post result = " + data);
                            Message msg = Message.obtain();
                            msg.obj = data;
                            resultHandler.sendMessage(msg);
                            closeProgress();
                        }
                    }
                }
            };
            // Started only after all JSON parsing above, so a JSONException never leaves the
            // indicator open.
            startProgress();

            if ("GET".equals(method)) {
                Logger.debug("add_bank_card_fragment", "Get Request Url = " + url);
                api.getByUrl(url, responseCallback);
            } else {
                api.postByUrl(url, params, responseCallback);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the fragment. The six listed names receive callbackName(result), so bankPreviewCB
     * with body {...} runs javascript:bankPreviewCB({...}). otp_cb receives an extra empty-string
     * argument. Any other name drops the response.
     */
    protected Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            Logger.debug("add_bank_card_fragment", "CertificateResultHandler callback function name = " + callbackName);
            if (callbackName.equals("confirmNew_cb") ||
                    callbackName.equals("confirm_cb") ||
                    callbackName.equals("bankPreviewCB") ||
                    callbackName.equals("confirmBankCB") ||
                    callbackName.equals("getBankInfo") ||
                    callbackName.equals("getOtpInfo")) {
                String javaScriptFn = "javascript:" + callbackName + "(" + result + ")";
                webView.loadUrl(javaScriptFn);
            } else if (callbackName.equals("otp_cb")) {
                String javaScriptFn = "javascript:" + callbackName + "(" + result + ",\"\")";
                webView.loadUrl(javaScriptFn);
            }
        }
    };

    @Override
    public String getScreenName() {
        return "card_bind";
    }
}
