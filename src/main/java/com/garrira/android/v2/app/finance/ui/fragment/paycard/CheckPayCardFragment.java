/*
 * Verifies a savings card by sending the user through the ChinaPay SDK and then reporting the
 * outcome to the server. buildArguments packs the card fields into a Bundle, onCreate reads them
 * back, and ensureUI shows the card with its step labels. Tapping the button logs an event and
 * calls startBankAuth, which asks the server for order data; on resultId "00" it keeps that model
 * in payUnionModel and opens the SDK's Initialize activity. On the next resume, a respCode of
 * "0000" in the SDK result triggers submitCardCheck, which sends the stored recordId back. An HTTP
 * code of 32 passed to onPreHandleHttpCode then either routes to AddBankCardFragment or returns
 * through the back stack.
 */
package com.garrira.android.v2.app.finance.ui.fragment.paycard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.hxcr.chinapay.activity.Initialize;
import com.hxcr.chinapay.util.CPGlobaInfo;
import com.hxcr.chinapay.util.Utils;
import com.garrira.android.DebugConfig;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.url.xml.XmlElement;
import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.PayUnionJsonModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.model.paycard.BankCardInfo;
import com.garrira.android.v2.app.finance.ui.widget.paycard.BankCardView;
import com.garrira.android.v2.app.finance.util.BankCode;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper;
import com.garrira.android.v2.app.user.remote.BankCardApi;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;

import org.xml.sax.SAXException;

public class CheckPayCardFragment extends GarriraBaseUIFragment implements View.OnClickListener, ResponseHandler.ResponseListener {
    /**
     * Bundle keys shared by buildArguments and onCreate; a key changed in one place must change in
     * both, or onCreate reads null.
     */
    private static final String BANK_ACCOUNT_KEY = "bankAccount";
    private static final String BANK_CODE_KEY = "bankCode";
    private static final String BANK_ACCOUNT_ID_KEY = "bankAccountId";
    private static final String CHECK_BANK_ACCOUNT_ID_KEY = "checkBankAccountId";
    private static final String CREDIT_CARD_KEY = "creditCard";
    private static final String PAY_CARD_KEY = "payCard";
    private static final String FINANCE_CARD_KEY = "financeCard";
    private BankCardView bankCardView;
    private Button yinlianButton;
    private View stepLine;
    private View stepOneView;
    private View stepTwoView;
    private String bankAccount;
    private String bankCode;
    private String bankAccountId;
    private String checkBankAccountId;
    private String creditCard;
    private String payCard;
    private String financeCard;
    /**
     * Null until startBankAuth receives resultId "00". While it or its data is null,
     * submitCardCheck and onPreHandleHttpCode use an empty recordId.
     */
    private PayUnionJsonModel payUnionModel;

    /**
     * cardInfo must be non-null. cardInfo.cardId is stored as checkBankAccountId, while
     * bankAccountId comes from the separate parameter and may be null.
     */
    public static Bundle buildArguments(BankCardInfo cardInfo, String bankAccountId) {
        Bundle argument = new Bundle();
        argument.putString(BANK_ACCOUNT_KEY, cardInfo.bankAccount);
        argument.putString(BANK_CODE_KEY, cardInfo.bankCode);
        argument.putString(BANK_ACCOUNT_ID_KEY, bankAccountId);
        argument.putString(CHECK_BANK_ACCOUNT_ID_KEY, cardInfo.cardId);
        argument.putString(CREDIT_CARD_KEY, cardInfo.repayLabel);
        argument.putString(PAY_CARD_KEY, cardInfo.workLabel);
        argument.putString(FINANCE_CARD_KEY, cardInfo.financeLabel);
        return argument;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        // Without arguments every field stays null. ensureUI then shows the step line, and the
        // card is drawn from null values.
        if (argument != null) {
            bankAccount = argument.getString(BANK_ACCOUNT_KEY);
            bankCode = argument.getString(BANK_CODE_KEY);
            bankAccountId = argument.getString(BANK_ACCOUNT_ID_KEY);
            checkBankAccountId = argument.getString(CHECK_BANK_ACCOUNT_ID_KEY);
            creditCard = argument.getString(CREDIT_CARD_KEY);
            payCard = argument.getString(PAY_CARD_KEY);
            financeCard = argument.getString(FINANCE_CARD_KEY);
        }
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        View baseLayout = inflater.inflate(R.layout.fragment_add_repayment_card_one, container);
        stepLine = baseLayout.findViewById(R.id.step_line);
        // The step line is shown only when no bankAccountId was passed. An empty string still
        // hides it, because only null is tested.
        stepLine.setVisibility(bankAccountId == null ? View.VISIBLE : View.GONE);
        bankCardView = (BankCardView) baseLayout.findViewById(R.id.bank_card);
        yinlianButton = (Button) baseLayout.findViewById(R.id.to_yinlian_btn);
        yinlianButton.setOnClickListener(this);
        stepOneView = baseLayout.findViewById(R.id.one);
        stepTwoView = baseLayout.findViewById(R.id.two);
        titleView.setTitle("添加新还款卡");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);

        String name = BankCode.getNameByCode(bankCode);
        // Keeps the last four characters: "6222021234567890" gives "7890". An account shorter than
        // four characters, or null, is used unchanged.
        String account = bankAccount != null && bankAccount.length() >= 4 ? bankAccount.substring(bankAccount.length() - 4) : bankAccount;
        bankCardView.setCardInfo(bankCode, name, "储蓄卡", "尾号" + account, financeCard, payCard, creditCard);
        // Label positions depend on measured widths, so they are set after layout rather than
        // here.
        alignCardViews();
    }

    // Centers each step label over the first and last quarter of the screen width inside the side margins
    private void alignCardViews() {
        stepOneView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first pass. The margin is therefore computed
                // once and not recomputed on later layouts.
                stepOneView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int margin = DensityUtil.dipToPx(getActivity(), 15.0F);
                int halfWidth = stepOneView.getWidth() >> 1;
                int frameWidth = AppStateCache.getInstance().getScreenWidth() - 2 * margin;
                int quarterWidth = frameWidth >> 2;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stepOneView.getLayoutParams();
                // Example: screen 1080 px, margin 45 px gives frame 990, quarter 247 (990 >> 2). A
                // label 200 px wide has half 100, so leftMargin = 45 + 247 - 100 = 192, which
                // centres the label at x = 292.
                params.leftMargin = margin + quarterWidth - halfWidth;
                stepOneView.setLayoutParams(params);
            }
        });
        stepTwoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                stepTwoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int margin = DensityUtil.dipToPx(getActivity(), 15.0F);
                int halfWidth = stepTwoView.getWidth() >> 1;
                int frameWidth = AppStateCache.getInstance().getScreenWidth() - 2 * margin;
                int quarterWidth = frameWidth >> 2;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stepTwoView.getLayoutParams();
                // Mirrors the step-one calculation from the right edge, centring step two one
                // quarter of the frame in from the right margin.
                params.rightMargin = margin + quarterWidth - halfWidth;
                stepTwoView.setLayoutParams(params);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ChinaPay SDK hands back its result as an XML fragment without a root element
        String result = Utils.getPayResult();
        if (StringUtils.isNotEmpty((CharSequence) result)) {
            try {
                String xml = "<xml>" + result + "</xml>";
                // Only the respCode child decides the outcome. Any other code, or a missing one,
                // leaves the card check unsent.
                String code = new XmlElement(xml).getChildText("respCode");
                if (StringUtils.isNotEmpty((CharSequence) code) && "0000".equals(code)) {
                    submitCardCheck();
                }
            } catch (SAXException e) {
                e.printStackTrace();
            }

        }
        // Runs on every resume, after any pay result has been read.
        CPGlobaInfo.init();
    }

    private void submitCardCheck() {
        // recordId is the empty string unless a successful startBankAuth stored a model with data.
        String recordId = payUnionModel != null && payUnionModel.data != null ? payUnionModel.data.recordId : "";
        // Values are inserted into the JSON text by String.format. A null checkBankAccountId
        // becomes the text null, and quotes in the values are not escaped.
        String params = String.format("{\"bankAccountId\":\"%s\",\"recordId\":\"%s\",\"authChannel\":\"2\",\"bankName\":\"gzcard\"}", checkBankAccountId, recordId == null ? "" : recordId);
        LoadingHelper.getInstance().show(getActivity());
        // The success and failure callbacks take no action. Only afterResponse acts, dismissing
        // the loading dialog shown before the call.
        BankCardApi.getBankCardResult(UrlBuilder.buildParams(params), new ResponseCallback<JsonModel>(getActivity()) {
            @Override
            public void onMappSuccess(JsonModel o, ResponseInfo responseInfo) {
            }

            @Override
            public void onMappFailure(JsonModel o, ResponseInfo responseInfo) {
            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(CheckPayCardFragment.this.getActivity());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The trace enter and exit calls bracket the handler, so any code added to the handler
        // belongs between them.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.to_yinlian_btn) {
            reportCardAddEvent();
            startBankAuth();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void reportCardAddEvent() {
        HashMap<String, Object> customMaps = new HashMap<>();
        customMaps.put("category", "card_add");
        customMaps.put("title", "pwd");
        // The tracked event uses the literal strings "category" and "title", with the real values
        // carried in customMaps.
        EventTracker.trackEvent("category", "title", null, null, customMaps);
    }

    @Override
    public String getScreenName() {
        return "card_add";
    }

    private void startBankAuth() {
        LoadingHelper.getInstance().showWithText(getActivity(), "连接到银联", false);
        // Nulls become empty strings. Both the bankAccountId and checkBankAccountId fields carry
        // checkBankAccountId, and terminal is fixed at "2". GlobalApp.user must be set before this
        // runs.
        String params = String.format(
                "{\"mobileNo\":\"%s\",\"bankAccount\":\"%s\" , \"bankCode\":\"%s\", " +
                        "\"bankAccountId\":\"%s\",\"checkBankAccountId\":\"%s\", " +
                        "\"terminal\":\"%s\", \"bankName\":\"gzcard\", \"authChannel\":\"2\"}",
                GlobalApp.user.getMobileNo(), bankAccount != null ? bankAccount : "",
                bankCode != null ? bankCode : "", checkBankAccountId != null ? checkBankAccountId : "",
                checkBankAccountId != null ? checkBankAccountId : "", "2");
        // A raw ResponseCallback is used, so the JsonModel passed to each callback is cast to
        // PayUnionJsonModel.
        BankCardApi.getPayUnionInfo(UrlBuilder.buildParams(params), new ResponseCallback(getActivity()) {
            @Override
            public void onMappFailure(JsonModel o, ResponseInfo responseInfo) {
                handleAuthFailure((PayUnionJsonModel) o, responseInfo);

            }

            @Override
            public void onMappSuccess(JsonModel o, ResponseInfo responseInfo) {
                handleAuthSuccess((PayUnionJsonModel) o, responseInfo);
            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(CheckPayCardFragment.this.getActivity());
            }

            public void handleAuthFailure(PayUnionJsonModel o, ResponseInfo responseInfo) {

            }

            public void handleAuthSuccess(PayUnionJsonModel o, ResponseInfo responseInfo) {
                // Any resultId other than "00", or a null model, ends here with no message. The
                // loading dialog still closes through afterResponse.
                if (o == null || !"00".equals(o.resultId)) {
                    return;
                }
                // Stored before the SDK is launched, so submitCardCheck and onPreHandleHttpCode
                // can read its recordId when the user returns.
                payUnionModel = o;
                // The host package name is handed to the SDK before its activity starts.
                Utils.setPackageName(GlobalApp.getApp().getPackageName());
                Intent intent = new Intent(CheckPayCardFragment.this.getActivity(), Initialize.class);
                // Requires o.data whenever resultId is "00". env is TEST only when
                // DebugConfig.unusedFlagD is set; the values are inserted into the XML
                // as-is.
                String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                        "<CpPay application=\"LunchPay.Req\">" +
                        "<env>" + (DebugConfig.unusedFlagD ? "TEST" : "PRODUCT") + "</env>" +
                        "<merchantId>" + o.data.merchantId + "</merchantId>" +
                        "<merchantOrderId>" + o.data.merchantOrderId + "</merchantOrderId>" +
                        "<merchantOrderTime>" + o.data.merchantOrderTime + "</merchantOrderTime>" +
                        "<orderKey>" + o.data.orderKey + "</orderKey>" +
                        "<sign>" + o.data.sign + "</sign>" +
                        "</CpPay>";
                // The SDK activity receives the whole request as one string under the "xml" extra.
                intent.putExtra("xml", xml);
                IntentUtils.start2(CheckPayCardFragment.this.getActivity(), intent);
            }

        });
    }

    @Override
    public boolean onPreHandleHttpCode(int httpCode, ResponseContext responseContext) {
        // Only code 32 is handled here. In both branches the fragment leaves this screen.
        if (httpCode == 32) {
            // Null and empty bankAccountId both take the add-card route. This is wider than the
            // null-only test used for the step line.
            if (StringUtils.isEmpty((CharSequence) bankAccountId)) {
                // Reads payUnionModel.data.recordId when a successful startBankAuth has stored
                // payUnionModel; otherwise "" is passed.
                String recordId = payUnionModel != null && payUnionModel.data != null ? payUnionModel.data.recordId : "";
                // Passes checkBankAccountId and the stored recordId on to the add-card screen,
                // together with the fixed values true and "3".
                Bundle arguments = AddBankCardFragment.createArguments(true, "添加新的还款卡", checkBankAccountId, "3", recordId);
                JumpRouter.from(getActivity()).withBundle(arguments).jump(AddBankCardFragment.class);
            } else {
                Bundle argument = new Bundle();
                argument.putString("KEY_BACK_KEY", "KEY_BACK_CHECK_CARD_SUCCESS");
                // Returns through BackStackManager carrying KEY_BACK_CHECK_CARD_SUCCESS under
                // KEY_BACK_KEY, with a custom tag and an empty back tag.
                BackStackManager.handleBack(getActivity(), new BackModel().setArgument(argument).setCustomTag(true).setBackTag(FinanceTextHelper.EMPTY_TEXT));
            }
            return true;
        }
        // Every other code returns false, so this listener does not handle it.
        return false;
    }

    /**
     * No work is done after a code has been handled.
     */
    @Override
    public void onAfterHandleHttpCode(int httpCode, ResponseContext responseContext, boolean handled) {

    }
}
