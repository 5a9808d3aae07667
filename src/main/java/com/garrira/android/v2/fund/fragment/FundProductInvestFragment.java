/*
 * Runs a fund purchase. requestSingleInvest builds a request key from productCategory and
 * salesArea and hands the order to InvestActions. startPayment fills a ProductInvestParams from
 * inherited fields and drives an InvestPaymentController, whose interceptor sends both the
 * pay-info query and the final submit through FundApi2. handlePromo supplies fundInvestMethod and
 * bridgeProductId from the fragment arguments, and every request posts both. requestKey is shared
 * state: only requestSingleInvest writes it and both interceptor requests read it, and a
 * successful submit closes the payment dialog and routes to FundProductApplySuccessFragment2
 * through openSuccessPage.
 */
package com.garrira.android.v2.fund.fragment;

import android.os.Bundle;
import android.view.ViewGroup;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.finance.ui.fragment.ProductInvestFragment;
import com.garrira.android.v2.app.finance.util.InvestPaymentController;
import com.garrira.android.v2.app.finance.util.InvestPaymentController.PaymentCallback;
import com.garrira.android.v2.app.finance.util.InvestPaymentController.PaymentInterceptor;
import com.garrira.android.v2.app.finance.util.InvestPaymentController.PaymentRequest;
import com.garrira.android.v2.app.finance.util.InvestPaymentController.ProductInvestParams;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.fund.api.FundApi2;
import com.garrira.android.v2.fund.biz.InvestActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 基金投资 */
public class FundProductInvestFragment extends ProductInvestFragment {

    /**
     * Both values come only from handlePromo's arguments and are posted with the pay-info query,
     * the submit and the success-page bundle; they stay null when no arguments bundle was given.
     */
    private String fundInvestMethod;
    private String bridgeProductId;

    /**
     * Key shared by InvestActions and both FundApi2 calls; it is assigned only in
     * requestSingleInvest, so the payment requests use whatever key the last call there built.
     */
    private String requestKey;

    @Override
    protected void handlePromo(Bundle fragmentArgument) {
        // A missing key yields an empty string, while a null bundle leaves both fields unchanged.
        if (fragmentArgument != null) {
            fundInvestMethod = fragmentArgument.getString("fundInvestMethod", "");
            bridgeProductId = fragmentArgument.getString("bridgeProductId", "");
        }
    }

    @Override
    protected void requestSingleInvest() {

        // For example productCategory "A" with salesArea "B" gives "A$$B". An empty, null or
        // literal "null" salesArea leaves the key as "A", and an empty category never gets the
        // suffix.
        requestKey = productCategory;
        if (StringUtils.isNotEmpty(requestKey) && StringUtils.isNotEmpty(salesArea) && !"null".equals(salesArea)) {
            requestKey += ("$$" + salesArea);
        }

        // Each call creates a new InvestActions, which replaces the one held in investPresenter2.
        investPresenter2 = new InvestActions(this, getActivity());
        investPresenter2.invest(requestKey, productId, amount, sid, fundInvestMethod, bridgeProductId);
    }

    private InvestActions investPresenter2;

    @Override
    protected void startPayment() {
        // Several inherited values travel in params slots with other names: the amount sits in
        // productName, recommenderCode in protocolTitle, coinNumList in protocolUrl, fromSource in
        // userId and productCategory in productSubType. The interceptor below reads them back from
        // those slots, so both sides must change together.
        final ProductInvestParams params = new ProductInvestParams();
        params.amount = investTotalView.getText().toString().trim();
        params.productName = amount;
        // subtitle stays unset when salesArea is empty, which also keeps "salesArea" out of both
        // posted bodies.
        if (StringUtils.isNotEmpty(salesArea)) {
            params.subtitle = salesArea;
        }
        // Address data is attached only when it is flagged valid and is non-null.
        if (addressValid && addressJson != null) {
            params.productStatus = addressJson;
        }
        // coinNums is wrapped as a JSONArray and later posted as "coins" in the pay-info query.
        params.extraItems = new JSONArray(coinNums);
        params.protocolUrl = coinNumList;
        params.protocolTitle = recommenderCode;
        params.productSubType = productCategory;
        params.productId = productId;
        params.bankCardId = productName;
        params.userId = fromSource;
        params.sid = sid;
        params.needRiskCheck = hasSplitOrders;
        params.supportedMethods = splitSids;
        params.requestCode = multiIndex;
        // httpHandler must hold this controller before any submit response arrives, because the
        // submit success handler reaches the payment dialog through this field.
        httpHandler = new InvestPaymentController(getActivity(), (ViewGroup)addressContainer,
                params, new PaymentInterceptor() {

            // Returning true means this interceptor sends the pay-info request itself. The
            // callback is invoked on success with the parsed model, and on failure with null.
            @Override
            public boolean interceptPayInfo(boolean isTrust, final PaymentCallback callback) {
                // The local sid holds the stored device id and shadows the fragment field, which
                // is why the field is read below as FundProductInvestFragment.this.sid.
                final String sid = DeviceIdUtil.getStoredDeviceId();

                JSONObject postObject = new JSONObject();
                try {
                    postObject.put("ver", "1.0");
                    postObject.put("source", "2");
                    postObject.put("deviceId", sid);
                    postObject.put("fundInvestMethod", fundInvestMethod );
                    postObject.put("bridgeProductId", bridgeProductId );
                    postObject.put("sid", FundProductInvestFragment.this.sid );
                    postObject.put("productId", productId );
                    postObject.put("amount", params.productName );
                    postObject.put("coins", params.extraItems );
                    postObject.put("externalInfo", params.protocolTitle );
                    postObject.put("productCategory", params.productSubType );
                    if (StringUtils.isNotEmpty(params.productName)) {
                        postObject.put("amount", params.productName);
                    }
                    if (StringUtils.isNotEmpty(params.subtitle)) {
                        postObject.put("salesArea", params.subtitle);
                    }
                } catch (JSONException e) {
                }

                // The JSON body is turned into request parameters by UrlBuilder.buildParams and
                // sent under requestKey.
                FundApi2.queryProductPayment(requestKey , UrlBuilder.buildParams(postObject.toString()),
                        new ResponseCallback(getActivity()) {

                            // A server-side failure and a transport failure both reach
                            // handleFailure, so the controller's callback receives null in either
                            // case.
                            @Override
                            public void onMappFailure(JsonModel model, ResponseInfo info) {
                                handleFailure((ProductInvestPaymentJsonDataModel) model, info);
                            }

                            @Override
                            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                                handleSuccess((ProductInvestPaymentJsonDataModel) model, info);
                            }

                            public void handleSuccess(ProductInvestPaymentJsonDataModel json, ResponseInfo info) {
                                if (callback != null) {
                                    callback.onPayInfoLoaded(json);
                                }
                            }

                            @Override
                            public void onFailure(NetResponse response) {
                                handleFailure(null, null);
                            }

                            public void handleFailure(ProductInvestPaymentJsonDataModel json, ResponseInfo info) {
                                if (callback != null) {
                                    callback.onPayInfoLoaded(null);
                                }
                            }
                        });
                return true;
            }

            @Override
            public boolean interceptSubmit(PaymentRequest request) {

                // Password and OTP values come from the controller's PaymentRequest; the rest is
                // read back from params.
                JSONObject postObject = new JSONObject();
                try {
                    postObject.put("from", params.userId);
                    postObject.put("productId", params.productId);
                    postObject.put("sid", params.sid);
                    postObject.put("coinString", params.protocolUrl);
                    postObject.put("productCategory", params.productSubType);
                    if (StringUtils.isNotEmpty(params.subtitle)) {
                        postObject.put("salesArea", params.subtitle);
                    }
                    postObject.put("fundInvestMethod", fundInvestMethod);
                    postObject.put("bridgeProductId", bridgeProductId);
                    postObject.put("password", request.verifyCodeRaw);
                    postObject.put("otpType", request.otpType);
                    postObject.put("otpValidationCode", request.otpCode);
                    if(request!=null && request.payment!=null && StringUtils.isNotEmpty(request.payment.paymentMethod)) {
                        postObject.put("paymentMethod",  request.payment.paymentMethod);
                        // needWithholding is true only when paymentMethod equals "2".
                        postObject.put("needWithholding",  "2".equals(request.payment.paymentMethod));
                    }
                    if (request != null) {
                        postObject.put("isSetPassword", request.isSetPassword);
                        postObject.put("supportedMethods", request.supportedMethodsList);
                    }
                    // When a payment is present, its paymentMethod is written again here, along
                    // with payMmfProductId.
                    ProductInvestPaymentJsonDataModel.Payment payment = request.payment;
                    if (payment != null) {
                        postObject.put("paymentMethod", payment.paymentMethod);
                        postObject.put("payMmfProductId", payment.payMmfProductId);
                    }
                } catch (JSONException e) {
                }

                // Submits the order under the same requestKey used for the pay-info query.
                FundApi2.queryProductInvest(requestKey, UrlBuilder.buildParams(postObject.toString()), new ResponseCallback(getActivity()) {

                            @Override
                            public void onMappFailure(JsonModel model, ResponseInfo info) {
                                handleFailure((ProductInvestJsonDataModel) model, info);
                            }

                            @Override
                            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                                handleSuccess((ProductInvestJsonDataModel) model, info);
                            }

                            // The loading overlay closes on every success; with a null model the
                            // payment dialog stays open and no navigation happens.
                            public void handleSuccess(ProductInvestJsonDataModel json, ResponseInfo info) {
                                LoadingHelper.getInstance().dismiss(getActivity());
                                if (json != null) {
                                    if (httpHandler.getPaymentDialog() != null) {
                                        httpHandler.getPaymentDialog().dismiss();
                                    }
                                    openSuccessPage(json);
                                }
                            }

                            @Override
                            public void onFailure(NetResponse response) {
                                handleFailure(null, null);
                            }

                            // A failure only closes the loading overlay and leaves the payment
                            // dialog as it is.
                            public void handleFailure(ProductInvestJsonDataModel json, ResponseInfo info) {
                                LoadingHelper.getInstance().dismiss(getActivity());
                            }
                        });
                // The overlay is shown after the request is issued, and whichever response handler
                // runs closes it.
                LoadingHelper.getInstance().show(getActivity(), "", false);
                return true;
            }
        });
        // Starts the flow only after the controller has been stored in httpHandler.
        httpHandler.startFlow();
    }

    @Override
    protected void openSuccessPage(ProductInvestJsonDataModel submitInvestPaymentJsonDataModel) {
        // trxId, productType, investmentRequestId, productCategory and salesArea come from the
        // submit response, while productId, productName, from and fundInvestMethod come from this
        // fragment.
        Bundle bundle = new Bundle();
        bundle.putString("trxId", submitInvestPaymentJsonDataModel.trxId);
        bundle.putString("productId", productId);
        bundle.putString("productType", submitInvestPaymentJsonDataModel.productType);
        bundle.putString("productName", productName);
        bundle.putString("investmentRequestId", submitInvestPaymentJsonDataModel.investmentRequestId);
        bundle.putString("productCategory", submitInvestPaymentJsonDataModel.productCategory);
        bundle.putString("salesArea", submitInvestPaymentJsonDataModel.salesArea);
        bundle.putString("from", fromSource);
        bundle.putString("fundInvestMethod", fundInvestMethod);
        JumpRouter.from(this)
                .withArgs(bundle)
                .to(FundProductApplySuccessFragment2.class);
    }
}
