/*
 * Connects an H5 fund investment page to the native payment flow. In onCreate it installs an
 * interceptor on the common task plugin, so a push to the "FundOnlineInvesetResult" module opens a
 * native success page instead. onCreateView reads the previous page's data into the fields these
 * requests use. When the page calls startPayFlow, the trade and product JSON is packed into
 * ProductInvestParams and handed to an InvestPaymentController. That controller's interceptor runs
 * both the payment-info query and the invest submit through FundApi2, then returns the invest
 * result to the page through the stored JavaScript callback id.
 */
package com.garrira.android.v2.fund.uiplugin;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.finance.util.InvestPaymentController;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.taskplugin.CommonH5TaskPlugin;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.h5.AbstractH5UiPlugin;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.fund.api.FundApi2;
import com.garrira.android.v2.fund.taskplugin.FundOnlineInvestSuccessH5TaskPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

/**
 * 基金 H5页面相应的 UI操作
 */
public class FundProductInvestH5UiPlugin extends AbstractH5UiPlugin {
    /**
     * Fields from here to spCategory are filled from LAST_PAGE_DATA in onCreateView and feed both
     * payment requests, so onCreateView has to run before startPayFlow.
     */
    private String productCategory;
    private String salesArea;
    private String fundInvestMethod;
    private String bridgeProductId;
    private String sid;
    private String mProductId;
    private String from;
    /**
     * Holds productCategory, suffixed with "$$" plus salesArea when both are present; it is the
     * first argument of both FundApi2 queries and is sent as "productCategory".
     */
    private String spCategory;
    private String mProductName;
    private View mRootView;
    /**
     * Name of the JavaScript function from the startPayFlow message; a successful invest response
     * is delivered by calling it with the raw response JSON.
     */
    private String mToSuccessCallbackId;
	/**
	 * Replaced on every startPayFlow call; read by the submit success handler and by onDestroy to
	 * close its payment dialog.
	 */
	private InvestPaymentController mInvestPayHelper;

    public FundProductInvestH5UiPlugin(GarriraRootViewController vc) {
        super(vc);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed in onCreate, so interception is in place before the page can ask to push a new
        // view.
        setInterceptor();
    }

    /**
     * 挂载 插件的回调 拦截器, 目前主要用于 通用插件内拦截
     */
    private void setInterceptor() {
        // If the task controller has no common task plugin, nothing is intercepted and every push
        // takes the normal path.
        CommonH5TaskPlugin commonH5TaskPlugin = getTaskVC().getCommonH5TaskPlugin();
        if (commonH5TaskPlugin != null) {
            commonH5TaskPlugin.setInterceptor(
                    new CommonH5TaskPlugin.TaskInterceptor() {

                        @Override
                        public boolean interceptPushView(JSONObject pageData) {
                            // Returning true tells the common plugin the push was handled here;
                            // false lets it carry on with its own handling.
                            boolean bTIntercept = false;

                            String toModule = pageData.optString("module");
                            // 直接跳原生页面
                            if ("FundOnlineInvesetResult".equals(toModule)) {
                                H5PageBuilder.of(getTaskVC().getActivity())
                                        .setUiPlugin(FundOnlineInvestSuccessH5UiPlugin.class)
                                        .addTaskPlugin(FundOnlineInvestSuccessH5TaskPlugin.class)
                                        .setPageData(pageData).launch();
                                bTIntercept = true;
                            }

                            return bTIntercept;
                        }
                    });
        }
    }

    @Override
    public View onCreateView(View root, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mRootView = super.onCreateView(root, inflater, container, savedInstanceState);

        // Expects a JSON string with a nested "lastPageData" object; a JSONException is only
        // printed, which leaves the fields null.
        String lastPageData = getTaskVC().getArguments().getString("LAST_PAGE_DATA");
        Logger.log("TAG", "FundProductInvestH5UiPlugin lastPageData = " + lastPageData);
        try {
            JSONObject jsonObject = new JSONObject(lastPageData);
            JSONObject obj = jsonObject.optJSONObject("lastPageData");
            this.productCategory = obj.optString("productCategory");
            this.salesArea = obj.optString("salesArea");
            this.fundInvestMethod = obj.optString("fundInvestMethod");
            this.bridgeProductId = obj.optString("bridgeProductId");
            this.sid = obj.optString("sid");
            this.mProductId = obj.optString("productId");
            this.from = obj.optString("from");
            // Example: productCategory "A" and salesArea "B" give "A$$B"; an empty salesArea, or
            // the literal text "null", leaves "A".
            this.spCategory = productCategory;
            if (StringUtils.isNotEmpty(this.spCategory) && StringUtils.isNotEmpty(this.salesArea)
                    && !"null".equals(this.salesArea)) {
                this.spCategory = this.spCategory + "$$" + this.salesArea;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mRootView;
    }

    public void startPayFlow(JSONObject msg) {
        // The callback id is stored before any check, so a message that returns early below still
        // replaces the previous id.
        this.mToSuccessCallbackId = msg.optString("callbackId");
        JSONObject resultData = msg.optJSONObject("resultData");
        // Missing resultData, product or trade ends the call without starting any payment UI.
        if (resultData == null) {
            return;
        }
        JSONObject product = resultData.optJSONObject("product");
        if (product == null) {
            return;
        }
        JSONObject trade = resultData.optJSONObject("trade");
        JSONObject extra = product.optJSONObject("extra");
        if (extra == null) {
            // A missing extra becomes an empty object, so the reads below give "" and the product
            // id from the previous page is kept.
            extra = new JSONObject();
        }
        if (trade == null) {
            return;
        }
        String amount = trade.optString("totalAmount");
        String amountDisplay = trade.optString("totalAmountDisplay");
        JSONArray coinDetails = trade.optJSONArray("coinDetails");
        JSONArray onlyCoins = trade.optJSONArray("onlyCoins");
        // 投资页面跳转过来的数据并未用到productCategory
        extra.optString("productCategory");
        String prodId = extra.optString("productId");
        // Overrides the product id from the previous page only when the product data carries a
        // non-empty one.
        if (StringUtils.isNotEmpty(prodId)) {
            mProductId = prodId;
        }
        mProductName = extra.optString("name");
        com.garrira.android.v2.app.finance.util.InvestPaymentController.ProductInvestParams investParams =
                new com.garrira.android.v2.app.finance.util.InvestPaymentController.ProductInvestParams();
        // The display amount is what the controller shows; the raw totalAmount travels in
        // productName, and interceptPayInfo sends it as "amount".
        investParams.amount = amountDisplay;
        investParams.productName = amount;
        // subtitle carries the sales area, and both interceptor requests send it back as
        // "salesArea" when non-empty.
        if (StringUtils.isNotEmpty(this.salesArea))
            investParams.subtitle = this.salesArea;

        List<String> coinNumList = new ArrayList<String>();
        coinNumList.clear();
        StringBuilder coinNumBuilder = new StringBuilder("");
        SparseBooleanArray hasCoinsSelect = null;
        // Coin selections are read only when coinSwitch is "0"; any other value leaves both flag
        // maps null, so no coins are collected and the coin string stays empty.
        if ("0".equals(trade.optString("coinSwitch")) && onlyCoins != null && onlyCoins.length() > 0) {
            if (hasCoinsSelect == null) {
                hasCoinsSelect = new SparseBooleanArray();
            }
            for (int index = 0; index < onlyCoins.length(); index++) {
                // Flags are keyed by array index, so the loops below can pair each flag with the
                // element at the same position.
                hasCoinsSelect.put(index, onlyCoins.optJSONObject(index)
                        .optBoolean("isSelected"));
            }
        }

        SparseBooleanArray hasCoinsDetailsSelect = null;
        if ("0".equals(trade.optString("coinSwitch")) && coinDetails != null && coinDetails.length() > 0) {
            if (hasCoinsDetailsSelect == null)
                hasCoinsDetailsSelect = new SparseBooleanArray();
            for (int index = 0; index < coinDetails.length(); index++) {
                hasCoinsDetailsSelect.put(index, coinDetails.optJSONObject(index)
                        .optBoolean("isSelected"));
            }
        }

        // coinDetails is scanned before onlyCoins, so its selected coins come first in both the
        // list and the joined string.
        if (hasCoinsDetailsSelect != null && coinDetails != null
                && coinDetails.length() > 0) {
            for (int i = 0; i < coinDetails.length(); i++) {
                if (hasCoinsDetailsSelect.get(i)) {
                    String num = coinDetails.optJSONObject(i)
                            .optString("coinNum");
                    coinNumList.add(num);
                    coinNumBuilder.append("|").append(num);
                }
            }
        }
        if (hasCoinsSelect != null && onlyCoins != null && onlyCoins.length() > 0) {
            for (int i = 0; i < onlyCoins.length(); i++) {
                if (hasCoinsSelect.get(i)) {
                    String num = onlyCoins.optJSONObject(i).optString(
                            "coinNum");
                    coinNumList.add(num);
                    coinNumBuilder.append("|").append(num);

                }
            }
        }

        // Removes the leading separator: selected coinNums "5" and "8" build "|5|8", which becomes
        // "5|8"; with no selection the builder stays empty and is left alone.
        if (coinNumBuilder != null && coinNumBuilder.length() > 0) {
            coinNumBuilder.deleteCharAt(0);
        }

        // The coin list is sent as "coins" in the payment-info query, and the joined string goes
        // as "coinString" in the submit.
        investParams.extraItems = new JSONArray(coinNumList);
        investParams.protocolUrl = coinNumBuilder.toString();
        investParams.protocolTitle = null;
        investParams.productSubType = spCategory;
        investParams.productId = mProductId;
        // These fields carry values over to the interceptor, which reads them back by the same
        // field names; bankCardId holds the product name and userId holds from.
        investParams.bankCardId = mProductName;
        investParams.userId = from;
        investParams.sid = sid;
        investParams.needRiskCheck = false;
        investParams.supportedMethods = null;
        investParams.requestCode = 0;
        startPayFlow(investParams);
    }

    /**
     * The controller calls interceptPayInfo to load payment options and interceptSubmit when the
     * user confirms. Both return true, so the requests are made here, and startFlow at the end
     * starts the sequence.
     */
    protected void startPayFlow(InvestPaymentController.ProductInvestParams investParams) {
        mInvestPayHelper = new InvestPaymentController(getTaskVC().getActivity(), (ViewGroup) mRootView, investParams,

                new InvestPaymentController.PaymentInterceptor() {
                    @Override
                    public boolean interceptSubmit(final InvestPaymentController.PaymentRequest request) {
                        JSONObject jobj = new JSONObject();

                        try {
                            jobj.put("from", investParams.userId);
                            // This second put replaces the first, so the submit always sends
                            // "list" as "from".
                            jobj.put("from", "list");
                            jobj.put("productId", investParams.productId);
                            jobj.put("sid", investParams.sid);
                            jobj.put("coinString", investParams.protocolUrl);
                            jobj.put("productCategory", investParams.productSubType);
                            if (StringUtils.isNotEmpty(investParams.subtitle)){
                                jobj.put("salesArea", investParams.subtitle);
                            }
                            jobj.put("fundInvestMethod", fundInvestMethod);
                            jobj.put("bridgeProductId", bridgeProductId);

                            // Verification data comes from the controller's request: the raw code
                            // is sent as "password", together with the OTP type and code.
                            jobj.put("password", request.verifyCodeRaw);
                            jobj.put("otpType", request.otpType);
                            jobj.put("otpValidationCode", request.otpCode);
                            if ((request != null)
									&& (request.payment != null)
									&& (StringUtils.isNotEmpty(request.payment.paymentMethod))) {
								jobj.put("paymentMethod", request.payment.paymentMethod);
								// needWithholding is true only when the chosen payment method is
								// "2".
								jobj.put("needWithholding", "2".equals(request.payment.paymentMethod));
							}

                            if (request != null) {
                                jobj.put("isSetPassword", request.isSetPassword);
                                jobj.put("supportedMethods", request.supportedMethodsList);
                            }
                            // When a payment object exists, its paymentMethod is put again here
                            // even if empty, replacing any value set above, and is sent with its
                            // money-market product id.
                            ProductInvestPaymentJsonDataModel.Payment payment = request.payment;
                            if (payment != null) {
                                jobj.put("paymentMethod", payment.paymentMethod);
                                jobj.put("payMmfProductId", payment.payMmfProductId);
                            }
                        } catch (JSONException e1) {
                        }
                        // The request JSON is encoded by UrlBuilder.buildParams, while spCategory
                        // is passed separately as the first argument.
                        FundApi2.queryProductInvest(spCategory, UrlBuilder.buildParams(jobj.toString()), new ResponseCallback(getTaskVC().getActivity()) {

                            @Override
                            public void onMappFailure(JsonModel model, ResponseInfo responseInfo) {
                                handleFailure((ProductInvestJsonDataModel) model, responseInfo);
                            }

                            @Override
                            public void onMappSuccess(JsonModel model, ResponseInfo responseInfo) {
                                handleSuccess((ProductInvestJsonDataModel) model, responseInfo);
                            }

                            public void handleSuccess(ProductInvestJsonDataModel pojo, ResponseInfo responseInfo) {
                                // Loading is dismissed on both success and failure; the payment
                                // dialog is closed and the page is called back only when a model
                                // was parsed.
                                LoadingHelper.getInstance().dismiss(getTaskVC().getActivity());
								if(pojo != null) {
                                    if (mInvestPayHelper.getPaymentDialog() != null) {
                                        mInvestPayHelper.getPaymentDialog().dismiss();
                                    }
                                    // Example: callback id "cb1" and a response body {...} run the
                                    // script cb1({...}) in the page.
                                    getTaskVC().callJs(mToSuccessCallbackId + "(" + pojo.getRawJsonString() + ")");
								}
                            }

                            @Override
                            public void onFailure(NetResponse response) {
                                handleFailure(null, null);
                            }

                            public void handleFailure(ProductInvestJsonDataModel pojo, ResponseInfo responseInfo) {
                                LoadingHelper.getInstance().dismiss(getTaskVC().getActivity());
                            }
                        });

                        // Shows a blocking loading indicator once the request is issued; both
                        // response handlers dismiss it.
                        LoadingHelper.getInstance().show(getTaskVC().getActivity(),"",false);
                        return true;
                    }

                    @Override
                    public boolean interceptPayInfo(boolean isRequest, final InvestPaymentController.PaymentCallback callback) {
                        // Builds the payment-info query from the fields parsed in onCreateView and
                        // the coin and amount values packed into investParams.
                        String deviceId = DensityUtil.getDeviceId(GlobalApp.getApp());
                        JSONObject jobj = new JSONObject();
                        try {
                            jobj.put("ver", "1.0");
                            jobj.put("source", "2");
                            jobj.put("deviceId", deviceId);
                            jobj.put("fundInvestMethod", fundInvestMethod);
                            jobj.put("bridgeProductId", bridgeProductId);
                            jobj.put("sid", sid);
                            jobj.put("productId", mProductId);
                            jobj.put("amount", investParams.productName);
                            jobj.put("coins", investParams.extraItems);
                            // protocolTitle is set to null in startPayFlow, and org.json put with
                            // a null value removes the key, so "externalInfo" is left out of this
                            // request.
                            jobj.put("externalInfo",investParams.protocolTitle);
                            jobj.put("productCategory", investParams.productSubType);
                            // Puts the same raw amount again, only when it is non-empty; an empty
                            // amount keeps the "" put above.
                            if (StringUtils.isNotEmpty(investParams.productName))
                                jobj.put("amount", investParams.productName);
                            if (StringUtils.isNotEmpty(investParams.subtitle))
                                jobj.put("salesArea", investParams.subtitle);
                        } catch (JSONException e1) {
                        }
                        FundApi2.queryProductPayment(spCategory, UrlBuilder.buildParams(jobj.toString()),
                                new ResponseCallback(getTaskVC().getActivity()) {
                            @Override
                            public void onMappFailure(JsonModel model, ResponseInfo responseInfo) {
                                handleFailure((ProductInvestPaymentJsonDataModel) model, responseInfo);
                            }

                            @Override
                            public void onMappSuccess(JsonModel model, ResponseInfo responseInfo) {
                                handleSuccess((ProductInvestPaymentJsonDataModel) model, responseInfo);
                            }

                            public void handleSuccess(ProductInvestPaymentJsonDataModel pojo, ResponseInfo responseInfo) {
                                // Success passes the parsed model on, while server errors and
                                // network failures both pass null, so the controller learns the
                                // load ended either way.
                                if (callback != null) {
                                    callback.onPayInfoLoaded(pojo);
                                }
                            }

                            @Override
                            public void onFailure(NetResponse response) {
                                handleFailure(null, null);
                            }

                            public void handleFailure(ProductInvestPaymentJsonDataModel pojo, ResponseInfo responseInfo) {
                                if (callback != null) {
                                    callback.onPayInfoLoaded(null);
                                }
                            }
                        });
                        return true;
                    }
                });
        mInvestPayHelper.startFlow();
    }

    @Override
    public void onDestroy() {
        // Closes the payment dialog if a flow was started, so it does not outlive the page.
        if (mInvestPayHelper != null && mInvestPayHelper.getPaymentDialog() != null){
            mInvestPayHelper.getPaymentDialog().dismiss();
        }
        super.onDestroy();
    }
}
