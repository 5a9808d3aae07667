/*
 * Drives the shared part of the bank-card binding screen: onCreate copies the card and routing
 * values out of the fragment arguments, picks channelType by the concrete subclass and asks for
 * the other verification channels, and ensureUI builds the card header and the combined body view.
 * onSubClick posts the card data, then either hands a server message to AuthHttpCodeHandler or
 * launches the payment plugin with a signed XML order. onResume reads the plugin's result and, on
 * success, requests the final binding result and routes back by skipIntoPayCard. channelModel,
 * forwardUnionPayModel and payResultFailed carry state between these steps, and refreshBottomView
 * is the empty hook subclasses override after each failure.
 */
package com.garrira.android.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hxcr.chinapay.activity.Initialize;
import com.hxcr.chinapay.util.CPGlobaInfo;
import com.hxcr.chinapay.util.Utils;
import com.garrira.android.DebugConfig;
import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.http.GarriraJsonObject;
import com.garrira.android.http.GarriraMappJson;
import com.garrira.android.ui.BankLogoView;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.url.xml.XmlElement;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBusinessModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.model.ProductCategory;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.myaccount.ui.fragment.PABankEAccountOpenFragment;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.loading.LoadingHelper;

import jv.framework.model.JVRequestModel;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.xml.sax.SAXException;

import service.garrira.controller.LuwaViewController;
import service.garrira.model.LuJson;
import service.garrira.model.LuwaRequestModel;
import service.garrira.model.LuwaViewModel;

/**
 * 绑定银行卡界面公共部分
 */
public class AuthenticationController extends LuwaViewController implements ResponseHandler.ResponseListener {

    // 快捷绑卡
    protected final String typeQuickBind = "0";
    // 直连绑卡
    protected final String typeDirect = "1";
    // 密码验证
    protected final String typePasswordVerify = "2";
    // 转账绑卡
    protected final String typeTransfer = "3";
    protected final String typeNone = "-1";

    //是否跳转到新手标
    protected boolean skipIntoNewInvestor;
    /**
     * Set by onResume from the plugin's respCode; while true, a later channel-info reply also
     * calls refreshBottomView, as it always does for the transfer subclass.
     */
    protected boolean payResultFailed;
    protected String isQuickPay;
    protected String checkBankAccountId;
    protected String bankAccountId;
    protected String cardPurposeList;
    protected String skipIntoPayCard;
    protected String recordId;
    protected String preChannel;

    // 统计用
    protected String statusTitle;

    protected ViewStub bodyViewStub;
    protected BankLogoView bankLogoView;

    // "其他认证方式"的控件定义
    protected LinearLayout otherChannelLayout;
    protected TextView channelTextView;
    protected TextView channelDescView;

    protected TextView yinlianTextView;

    protected View financeTipLayout;
    private Button confirmButton;

    //获取的数据
    protected GarriraJsonObject requestModel;
    protected String bankAccount;
    protected String bankCode;
    protected String bankName;
    /**
     * One of the type codes above, chosen by subclass in onCreate; stays null when requestModel is
     * missing or no subclass matches, and then request bodies fall back to channelModel's
     * adviceChannel.
     */
    protected String channelType;
    /**
     * Reply of the channel-info request or of an M3009 refresh; its data supplies adviceChannel
     * and quickBankLimitAmount, and every reader checks it and its data for null because the reply
     * may not have arrived yet.
     */
    protected AuthenticationChannelModel channelModel;
    /**
     * Signed order returned for the payment plugin; written by onSubClick or an M3012 refresh,
     * read by forwardToUnionPay and, for its recordId, by fetchCombinedAuthenticationResult after
     * the plugin returns.
     */
    private AuthenticationForwardUnionPayModel forwardUnionPayModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments Bundle is dereferenced directly, so it must be set; a missing request
        // model only leaves all the card fields null.
        Bundle bundle = getArguments();
        //获取基本参数
        requestModel = bundle.getParcelable("authenticationrequestmodel");

        if (requestModel != null) {
            checkBankAccountId = requestModel.getString("checkBankAccountId");
            bankAccountId = requestModel.getString("bankAccountId");
            cardPurposeList = requestModel.getString("cardPurposeList");

            bankAccount = requestModel.getString("bankAccount");
            bankCode = requestModel.getString("bankCode");
            bankName = requestModel.getString("bankName");
            isQuickPay = requestModel.getString("isQuickPay");
            skipIntoNewInvestor = requestModel.getBoolean("SkipIntoNewInvestor");
            skipIntoPayCard = requestModel.getString("skipIntoPayCard");
            recordId = requestModel.getString("recordId");
            preChannel = requestModel.getString("preChannel");

            // The checks run in this order and the first match wins; the combined and
            // quick-payment variants both send channel code "2". statusTitle serves only as the
            // analytics category.
            if (this instanceof TransferAuthenticationController) {
                statusTitle = "转账绑卡中";
                channelType = typeTransfer;
            } else if (this instanceof CombinedAuthenticationController) {
                statusTitle = "5要素鉴权绑卡中";
                channelType = typePasswordVerify;
            } else if (this instanceof DirectAuthenticationController) {
                statusTitle = "直连绑卡中";
                channelType = typeDirect;
            } else if (this instanceof QuickPaymentAuthenticationController) {
                statusTitle = "快捷支付绑卡中";
                channelType = typePasswordVerify;
            }
        }
        //请求获取其他验证通道信息
        fetchChannelInfo();
    }

    /**
     * 获取验证通道信息请求的参数
     */
    public String extractJsonStr() {
        // Example: bankCode "B", bankAccount "6222", and null cardPurposeList and
        // checkBankAccountId give {"terminal":"2" , "bankCode":"B" , "bankAccount":"6222",
        // "cardPurposeList":"1", "checkBankAccountId":""}; a null bankCode or bankAccount is
        // written as the text null.
        return String.format("{\"terminal\":\"2\" , \"bankCode\":\"%s\" , \"bankAccount\":\"%s\", \"cardPurposeList\":\"%s\", \"checkBankAccountId\":\"%s\"}",
                bankCode, bankAccount, cardPurposeList != null ? cardPurposeList : "1", checkBankAccountId != null ? checkBankAccountId : "");
    }

    @Override
    public String getIocString(String urlScheme) {
        // Describes the screen to the base controller: title, pullMode "-1" and one empty request
        // method, serialised as JSON.
        LuwaViewModel vm = new LuwaViewModel();
        vm.naviBarTitle = "绑定银行卡";
        LuwaRequestModel rm = new LuwaRequestModel();
        vm.pullMode = "-1";
        vm.addRequestMethod(rm);
        return vm.toControllerJsonString();
    }

    @Override
    public void ensureUI(ViewGroup uiContainer) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View root = inflater.inflate(R.layout.fragment_authentication, null);
        bodyViewStub = (ViewStub) root.findViewById(R.id.authentication_body);
        bankLogoView = (BankLogoView) root.findViewById(R.id.authentication_header);
        // A ViewStub can be inflated only once, so ensureUI must run once per controller instance.
        constructViewStub();
        setBankLogoView(bankName, bankCode, bankAccount);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        uiContainer.addView(root);
    }

    protected void setBankLogoView(String bankName, String code, String bankNum) {
        bankLogoView.setBankName(bankName);
        bankLogoView.setLogo(code);
        bankLogoView.setBgLogo(code);
        bankLogoView.setBankNo(FinanceUtils.formatCardNumber(bankNum));
        setChangeCardBtn();
    }

    protected void setChangeCardBtn() {
        // 快捷支付绑卡时不显示换卡按钮
        if (!"1".equals(isQuickPay)) {
            // Opens the change-card flow with the original requestModel and logs the tap under
            // statusTitle; the button is not added when isQuickPay is "1".
            bankLogoView.setActionButton("更换银行卡", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AuthenticationRouter.navigateToChangeBankCard(AuthenticationController.this, true, requestModel);
                    AnalyticsTracker.sendEvent(statusTitle, "换卡", null, null);
                    EventTracker.trackEvent(getScreenName(), "change");
                }
            });
        }
    }

    private void constructViewStub() {

        // Every subclass shares this combined body layout; the other-channel row starts hidden
        // until showOtherChannel reveals it.
        bodyViewStub.setLayoutResource(R.layout.authentication_combined_bodyview);
        View root = bodyViewStub.inflate();

        // The confirm button's clicks go to this controller, which implements
        // View.OnClickListener.
        confirmButton = (Button) root.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        financeTipLayout = root.findViewById(R.id.layout_finance_tip);
        yinlianTextView = (TextView) root.findViewById(R.id.text_to_yinlian);

        otherChannelLayout = (LinearLayout) root.findViewById(R.id.other_channel);
        channelTextView = (TextView) root.findViewById(R.id.channel_tv);
        channelDescView = (TextView) root.findViewById(R.id.channel_desc);
        otherChannelLayout.setVisibility(View.GONE);
    }

    @Override
    public void refreshData(LuJson data, String code) {
        // Dispatches base-controller replies by request code: M3009 stores channel data, M3012
        // carries the plugin order, M3013 and M3017 only report messages; any other code is
        // ignored.
        if (UrlBuilder.codeM3009.equals(code)) {
            channelModel = (AuthenticationChannelModel) data;
        } else if (UrlBuilder.codeM3012.equals(code)) {
            forwardUnionPayModel = (AuthenticationForwardUnionPayModel) data;

            // Same branching as onSubClick: a non-empty message is handled through
            // AuthHttpCodeHandler and the bottom view refreshed; only an empty message starts the
            // plugin.
            if (StringUtils.isNotEmpty(forwardUnionPayModel.message)) {
                ResponseHandler.create(getActivity(), 1).setListener(new AuthHttpCodeHandler(this, requestModel))
                        .handleFields(forwardUnionPayModel.message);
                refreshBottomView();
            } else {
                forwardToUnionPay();
            }
        } else if (UrlBuilder.codeM3013.equals(code)) {
            // An M3013 reply with a detail message only refreshes the bottom view; the message
            // itself is not shown here.
            GarriraMappJson result = data.toMappJson();
            if (StringUtils.isNotEmpty(result.getDetailMessage())) {
                refreshBottomView();
            }


        } else if (UrlBuilder.codeM3017.equals(code)) {
            GarriraMappJson result = data.toMappJson();
            if (StringUtils.isNotEmpty(result.getDetailMessage())) {
                // Reply to startDirectAuthentication; when requestModel is null the handler gets
                // the reply's data object instead.
                ResponseHandler.create(getActivity(), 1).setListener(new AuthHttpCodeHandler(this, requestModel != null ? requestModel : result.getOrSelf("data")))
                        .handleFields(result.getDetailMessage());
                refreshBottomView();
            }

        }
    }

    @Override
    public void requestDidFailed(String url, int errorCode, String errorMessage, JVRequestModel requestModel) {
        // The base class handles the error first; the three binding codes then get the same
        // refreshBottomView call as a message-bearing reply. The requestModel parameter is the
        // failed request and hides the field of the same name.
        super.requestDidFailed(url, errorCode, errorMessage, requestModel);
        String code = ((LuwaRequestModel) requestModel).methodName;

        if (UrlBuilder.codeM3012.equals(code)) {
            refreshBottomView();
        } else if (UrlBuilder.codeM3013.equals(code)) {
            refreshBottomView();
        } else if (UrlBuilder.codeM3017.equals(code)) {
            refreshBottomView();
        }
    }

    @Override
    protected void callErrorByRequestModel(JVRequestModel requestModel) {
        // Mirrors requestDidFailed for errors reported through the request model, so each failure
        // path of M3012, M3013 and M3017 ends in refreshBottomView.
        super.callErrorByRequestModel(requestModel);
        String code = ((LuwaRequestModel) requestModel).methodName;

        if (UrlBuilder.codeM3012.equals(code)) {
            refreshBottomView();
        } else if (UrlBuilder.codeM3013.equals(code)) {
            refreshBottomView();
        } else if (UrlBuilder.codeM3017.equals(code)) {
            refreshBottomView();
        }
    }

    /**
     * Empty hook called after every failed or message-bearing step; subclasses override it to
     * redraw their own bottom area.
     */
    protected void refreshBottomView() {
    }

    @Override
    public void pullFromEndData(LuJson data, String code) {
    }

    private void forwardToUnionPay() {
        // The plugin is given the host package before it starts. forwardUnionPayModel and its data
        // must be non-null here; both callers reach this only after a reply with an empty message.
        Utils.setPackageName(GarriraApplication.getApp().getPackageName());
        Intent intent = new Intent(getActivity(), Initialize.class);
        // Order fields are concatenated straight into the plugin's request XML; env is TEST when
        // DebugConfig.unusedFlagD is set, PRODUCT otherwise.
        intent.putExtra("xml",
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                        "<CpPay application=\"LunchPay.Req\">" +
                        "<env>" + (DebugConfig.unusedFlagD ? "TEST" : "PRODUCT") + "</env>" +
                        "<merchantId>" + forwardUnionPayModel.data.merchantId + "</merchantId>" +
                        "<merchantOrderId>" + forwardUnionPayModel.data.merchantOrderId + "</merchantOrderId>" +
                        "<merchantOrderTime>" + forwardUnionPayModel.data.merchantOrderTime + "</merchantOrderTime>" +
                        "<orderKey>" + forwardUnionPayModel.data.orderKey + "</orderKey>" +
                        "<sign>" + forwardUnionPayModel.data.sign + "</sign>" +
                        "</CpPay>");
        // No callback receives the plugin's result; onResume picks it up when the screen comes
        // back.
        IntentUtils.start(getActivity(), intent, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so a result from the arguments is removed from the JSON after
        // reading to process it once; CPGlobaInfo.init() is called at the end of each resume
        // whether or not a result was found.
        String xml;
        // 优先使用请求参数中带回的银联鉴权结果
        if (requestModel != null
                && requestModel.hasKey("authUnionPayResult")) {
            xml = requestModel.getString("authUnionPayResult");
            requestModel.getJson().remove("authUnionPayResult");
        } else {
            xml = Utils.getPayResult();
        }
        if (StringUtils.isNotEmpty(xml)) {
            try {
                // Wrapping in <xml> gives the result fragment a single root so XmlElement can
                // parse it; a parse error is only printed and nothing else happens.
                XmlElement xmlElement = new XmlElement("<xml>" + xml + "</xml>");
                String respCode = xmlElement.getChildText("respCode");
                // Only respCode "0000" counts as success and leads to
                // fetchCombinedAuthenticationResult; any other code, or none, sets payResultFailed
                // and refreshes the bottom view.
                if (StringUtils.isNotEmpty(respCode) && "0000".equals(respCode)) {
                    payResultFailed = false;
                    fetchCombinedAuthenticationResult();
                } else {
                    payResultFailed = true;
                    refreshBottomView();
                }
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
        CPGlobaInfo.init();
    }

    protected void showOtherChannel(String channel, final View.OnClickListener onClickListener) {
        // Direct binding ("1") never reveals the row; transfer ("3") and quick bind ("0") fill it
        // and tag channelTextView with their code. The quick-bind description is set only when a
        // limit is known, e.g. a limit of 5000 shows an account asset limit of 5000 yuan.
        if (!typeDirect.equals(channel)) {
            if (typeTransfer.equals(channel)) {
                channelTextView.setText("转账绑卡");
                channelDescView.setText("需用网银向陆金所小额转账验证 ");
                otherChannelLayout.setVisibility(View.VISIBLE);
                channelTextView.setTag(typeTransfer);
            } else if (typeQuickBind.equals(channel)) {
                channelTextView.setText("快捷绑卡");
                if (channelModel != null && channelModel.data != null
                        && StringUtils.isNotEmpty(channelModel.data.quickBankLimitAmount)) {
                    channelDescView.setText("仅验证银行预留手机号，陆金所账户资产限额" +
                            channelModel.data.quickBankLimitAmount +
                            "元\n后续可补充验证取消限额");
                }
                otherChannelLayout.setVisibility(View.VISIBLE);
                channelTextView.setTag(typeQuickBind);
            }
        }

        // The listener is attached whatever the channel; the tag set above decides where it
        // routes.
        channelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String tag = (String) v.getTag();
                // Without a tag, because the row was never filled, the click does nothing.
                if (StringUtils.isEmpty(tag)) {
                    return;
                }
                if ("2".equals(tag)) {
                    AnalyticsTracker.sendEvent(statusTitle, "切换密码验证", null, null);
                    EventTracker.trackEvent(getScreenName(), "psw_verify");
                } else if ("3".equals(tag)) {
                    AnalyticsTracker.sendEvent(statusTitle, "切换转账", null, null);
                    EventTracker.trackEvent(getScreenName(), "transfer_accounts");
                } else if ("0".equals(tag)) {
                    EventTracker.trackClick(getScreenName(), "fast_bind", null);
                }

                // Carries the card and routing values into the next verification screen;
                // preChannel and quickBankLimitAmount are added only once the channel reply has
                // arrived.
                Bundle bundle = new Bundle();
                bundle.putBoolean("SkipIntoNewInvestor", skipIntoNewInvestor);
                bundle.putString("skipIntoPayCard", skipIntoPayCard);
                bundle.putString("bankAccountId", bankAccountId);
                bundle.putString("checkBankAccountId", checkBankAccountId);
                bundle.putString("cardPurposeList", cardPurposeList);
                bundle.putString("bankAccount", bankAccount);

                if (channelModel != null && channelModel.data != null) {
                    bundle.putString("preChannel", channelModel.data.adviceChannel);
                    bundle.putString("quickBankLimitAmount", channelModel.data.quickBankLimitAmount);
                }
                AuthenticationRouter.verifyBankCard(AuthenticationController.this, tag,
                        "切换绑卡方式中", getActivity(), null, bundle);

            }
        });
    }

    private String extractPostData() {

        // Same fallback as fetchCombinedAuthenticationResult: channelType wins, else the server's
        // adviceChannel; if both are missing the body carries the text null.
        String authChannel = channelType;
        if (StringUtils.isEmpty(authChannel)
                && channelModel != null
                && channelModel.data != null
                && channelModel.data.adviceChannel != null) {
            authChannel = channelModel.data.adviceChannel;

        }
        // terminal is fixed to "2" and cardPurposeList defaults to "1", matching extractJsonStr;
        // the mobile number is read from GarriraApplication.user, which must therefore be set.
        return String.format("{\"mobileNo\":\"%s\"," +
                "\"bankAccount\":\"%s\" , " +
                "\"bankCode\":\"%s\" , " +
                "\"authChannel\":\"%s\" , " +
                "\"cardPurposeList\":\"%s\", " +
                "\"terminal\":\"%s\", " +
                "\"bankAccountId\":\"%s\", " +
                "\"checkBankAccountId\":\"%s\"" +
                "}",
                GarriraApplication.user.getMobileNo(),
                bankAccount != null ? bankAccount : "",
                bankCode != null ? bankCode : "",
                authChannel,
                cardPurposeList != null ? cardPurposeList : "1",
                "2",
                bankAccountId != null ? bankAccountId : "",
                checkBankAccountId != null ? checkBankAccountId : "");
    }

    /**
     * 绑卡直连接口
     */
    protected void startDirectAuthentication() {
        // Direct binding goes through the base request client; its reply arrives in refreshData or
        // the failure hooks under code M3017.
        LuwaRequestModel rm = new LuwaRequestModel();
        rm.url = "/mapp/service/private";
        rm.methodName = UrlBuilder.codeM3017;
        rm.beanName = LuJson.class.getName();
        rm.method = "POST";
        rm.setPostData(rm.methodName, extractPostData());
        requestClient.requestByRequestModel(rm);
    }

    /**
     * 取银联鉴权结果接口
     */
    protected void fetchCombinedAuthenticationResult() {
        String authChannel = channelType;
        if (StringUtils.isEmpty(authChannel) && channelModel != null &&
                channelModel.data != null && channelModel.data.adviceChannel != null) {
            authChannel = channelModel.data.adviceChannel;
        }

        // recordId comes from the order issued before the plugin started; without that order it is
        // sent empty.
        String recordIdStr = "";
        if (forwardUnionPayModel != null && forwardUnionPayModel.data != null) {
            recordIdStr = forwardUnionPayModel.data.recordId;
        }

        // isRegister is the text of skipIntoNewInvestor, "true" or "false"; cardPurpose defaults
        // to empty here, unlike the "1" default of the other request bodies.
        String del = String.format("{" +
                        "\"bankAccountId\":\"%s\", " +
                        "\"authChannel\":\"%s\" , " +
                        "\"terminal\":\"%s\", " +
                        "\"recordId\":\"%s\", " +
                        "\"cardPurpose\":\"%s\", " +
                        "\"isRegister\":\"%s\"" +
                        "}",
                bankAccountId != null ? bankAccountId : "",
                authChannel, "2", recordIdStr == null ? "" : recordIdStr,
                cardPurposeList != null ? cardPurposeList : "",
                String.valueOf(skipIntoNewInvestor));

        // The loading dialog is dismissed first thing in the callback, before any branch.
        LoadingHelper.getInstance().show(getActivity());

        IdentityAuthController.getInstance(getActivity()).request(del, "resultId", new AuthBase.ResultCallback() {

            @Override
            public void onResult(String s, GarriraMappJson jsData, String data) {
                LoadingHelper.getInstance().dismiss(getActivity());
                // Only resultId "00" continues; any other value just refreshes the bottom view.
                if ("00".equals(jsData.getResultId())) {
                    // An empty or "1" card purpose records the card as bound before the reply's
                    // details are checked.
                    if (StringUtils.isEmpty(cardPurposeList) || "1".equals(cardPurposeList)) {
                        CardBindStatusUpdater.saveCardBindStatus("1");
                    }
                    if (StringUtils.isNotEmpty(data)) {
                        // If the code is "0000" and data.result holds a pingAnAccDTO object, its
                        // fields are copied into a DTO shown as a dialog fragment, and the return
                        // skips the success alert below. Any parse or cast failure is logged and
                        // the flow goes on to the alert check.
                        JSONTokener tokener = new JSONTokener(data);
                        try {
                            JSONObject json = (JSONObject) tokener.nextValue();
                            if (json != null) {
                                JSONObject result = json.optJSONObject("result");
                                if ("0000".equals(jsData.getCode()) && result.has("pingAnAccDTO")) {
                                    JSONObject path = result.optJSONObject("pingAnAccDTO");
                                    if (path != null) {
                                        final PABankEAccountOpenFragment pinganAccJdk = new PABankEAccountOpenFragment();
                                        Bundle bundle = new Bundle();
                                        AccountBusinessModel.PingAnAccDTO pinganAccError = new AccountBusinessModel.PingAnAccDTO();
                                        pinganAccError.isForce = path.optBoolean("isForce");
                                        pinganAccError.buttonLabel = path.optString("buttonLabel");
                                        pinganAccError.content = path.optString("content");
                                        pinganAccError.delayTime = path.optString("delayTime");
                                        pinganAccError.detailTitle = path.optString("detailTitle");
                                        pinganAccError.detailUrl = path.optString("detailUrl");
                                        pinganAccError.linkName = path.optString("linkName");
                                        pinganAccError.mark = path.optString("mark");
                                        pinganAccError.pinganAccSchema = path.optString("pinganAccSchema");
                                        pinganAccError.title = path.optString("title");
                                        pinganAccError.promoteDesc = path.optString("promoteDesc");
                                        bundle.putSerializable("model", pinganAccError);
                                        pinganAccJdk.setArguments(bundle);
                                        pinganAccJdk.showDialog(getActivity().getSupportFragmentManager(),
                                                pinganAccJdk.getClass().getName());
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.e("GarriraMappJson", e.getLocalizedMessage());
                        }
                    }

                    // Code "0000" plus an id updates bankAccountId and shows an auto-dismissing
                    // success alert; after "00" without either, nothing more happens.
                    if ("0000".equals(jsData.getCode()) && jsData.hasKey("id")) {
                        String tips = "绑卡成功";
                        bankAccountId = jsData.getString("id");
                        AlertHelper.newBuilder(getActivity())
                                .setMessage(tips)
                                .setAutoDismiss(true)
                                .setButtons("确定")
                                .setListener(new AlertHelper.AlertActionListener() {
                                    @Override
                                    public void onAlertAction(AlertBuilder alertBuilder, int i) {
                                        // Action 8 skips routing; any other action goes back by
                                        // skipIntoPayCard: "2" and "3" return the full card data
                                        // to different back tags, "4" returns only the success
                                        // key, other values stay on this screen.
                                        if (i != 8) {
                                            if ("2".equals(skipIntoPayCard)) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("checkBankAccountId", checkBankAccountId);
                                                bundle.putString("bankAccountId", bankAccountId);
                                                bundle.putString("cardPurposeList", cardPurposeList);
                                                bundle.putString("bankAccount", bankAccount);
                                                bundle.putString("bankCode", bankCode);
                                                bundle.putString("bankName", bankName);
                                                bundle.putString("bankCardStatus", "1");
                                                bundle.putString("KEY_BACK_KEY", "KEY_BACK_AUTH_SUCCESS");
                                                BackStackManager.handleBack(getActivity(), new BackModel().setArgument(bundle).setCustomTag(true).setBackTag("AUTH_BACK_STORAGE_SALARY").setRefreshModel(1));
                                            } else if ("3".equals(skipIntoPayCard)) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("checkBankAccountId", checkBankAccountId);
                                                bundle.putString("bankAccountId", bankAccountId);
                                                bundle.putString("cardPurposeList", cardPurposeList);
                                                bundle.putString("bankAccount", bankAccount);
                                                bundle.putString("bankCode", bankCode);
                                                bundle.putString("bankName", bankName);
                                                bundle.putString("bankCardStatus", "1");
                                                bundle.putString("KEY_BACK_KEY", "KEY_BACK_AUTH_SUCCESS");
                                                BackStackManager.handleBack(getActivity(), new BackModel().setArgument(bundle).setCustomTag(true).setBackTag(FinanceTextHelper.BACK_TAG).setRefreshModel(1));
                                            } else if (TextUtils.equals("4", skipIntoPayCard)) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("KEY_BACK_KEY", "KEY_BACK_AUTH_SUCCESS");
                                                final BackModel backModel = new BackModel("AUTH_BACK_PLAN_DETAIL").setArgument(bundle).setCustomTag(true);
                                                BackStackManager.handleBack(getActivity(), backModel);
                                            }
                                        }
                                    }
                                }).show();
                    }
                } else {
                    refreshBottomView();
                }
            }
        }, true);
    }

    /**
     * 请求获取其他验证通道信息
     */
    protected void fetchChannelInfo() {
        // The reply is stored whatever its status; the transfer subclass, or a screen whose plugin
        // attempt failed, redraws its bottom view at once, while the others read channelModel
        // later.
        SmsAuthController.getInstanceWithFlag(getActivity(), false).request(extractJsonStr(), "data", new AuthBase.ResultCallback() {
            @Override
            public void onResult(String s, GarriraMappJson jsData, String data) {
                channelModel = jsData.asModel(AuthenticationChannelModel.class);
                if (AuthenticationController.this instanceof TransferAuthenticationController
                        || payResultFailed) {
                    refreshBottomView();
                }
            }
        }, true);
    }

    public void onSubClick(View view) {
        AnalyticsTracker.sendEvent(statusTitle, "下一步", null, null);
        EventTracker.trackEvent(getScreenName(), "next_step");
        // The progress dialog stays up while the order is requested and is dismissed at the top of
        // the callback.
        LoadingHelper.getInstance().showDialog(getActivity(), "连接到银联", false);

        QuickPaySmsController.getInstance(getActivity()).request(extractPostData(), "resultId", new AuthBase.ResultCallback() {
            @Override
            public void onResult(String s, GarriraMappJson jsData, String data) {
                LoadingHelper.getInstance().dismiss(getActivity());
                // On failure the bottom view is refreshed; on success the branch matches the M3012
                // path of refreshData: a message goes to AuthHttpCodeHandler, an empty one
                // launches the plugin.
                if (!jsData.isSuccess()) {
                    refreshBottomView();
                } else {
                    forwardUnionPayModel = jsData.asModel(AuthenticationForwardUnionPayModel.class);

                    if (StringUtils.isNotEmpty(forwardUnionPayModel.message)) {
                        ResponseHandler.create(getActivity(), 1).setListener(new AuthHttpCodeHandler(AuthenticationController.this, requestModel))
                                .handleFields(forwardUnionPayModel.message);
                        refreshBottomView();
                    } else {
                        forwardToUnionPay();
                    }
                }
            }
        }, true);
    }

    @Override
    public boolean onKeyBack(boolean timeout) {
        // With an activity, back always broadcasts the InvestPrepareActivityV2.finishself action,
        // finishes the activity and reports the key as handled; the base handling runs only
        // without an activity.
        if (getActivity() != null) {
            getActivity().sendBroadcast(new Intent("InvestPrepareActivityV2.finishself"));
            getActivity().finish();
            return true;
        }
        return super.onKeyBack(timeout);
    }

    @Override
    public boolean onPreHandleHttpCode(int httpCode, ResponseContext context) {

        // Only HTTP code 32 gets extra handling: a new-investor flow opens the finance product
        // list, otherwise skipIntoPayCard "0" goes back to the bank-card screen. The method
        // returns false in every case.
        if (httpCode == 32) {
            if (skipIntoNewInvestor) {
                EventTracker.trackPage(getScreenName());
                FinanceAppFacade.gotoSlideFinanceList(getActivity(), ProductCategory.findByType(1, true).getKey(), null, null, null, null);
            } else if ("0".equals(skipIntoPayCard)) {
                BackStackManager.handleBack(getActivity(), new BackModel().setCustomTag(true).setBackTag("my_bank_card_framgent").setRefreshModel(1));
            }
        }

        return false;
    }

    /**
     * Nothing to do after the handler has run.
     */
    @Override
    public void onAfterHandleHttpCode(int httpCode, ResponseContext context, boolean postBack) {
    }

}
