/*
 * Third-party insurance invest screen built on InsuranceInvestFragment. It reads proposal and
 * order ids from the promo bundle, requests investment detail with them, and takes over the submit
 * step of payment. readPromoArguments fills the four fields first, and setupSinglePayment sends
 * them through InvestPresenter.fetchInvestDetail. startPayment installs an InvestPaymentController
 * whose interceptor submits the investment; on an investment result it calls openSuccessPage,
 * which routes to ThirdPayProductApplySuccessFragment2 with the bundle keys that page reads.
 */
package com.garrira.android.v2.app.finance.ui.fragment.insurance.thirdpay;

import android.os.Bundle;
import android.view.ViewGroup;

import com.garrira.android.v2.app.api.entity.finance.ProductInvestJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.finance.invest.InvestPresenter;
import com.garrira.android.v2.app.finance.ui.fragment.InsuranceInvestFragment;
import com.garrira.android.v2.app.finance.util.InvestPaymentController;
import com.garrira.android.v2.app.finance.util.InvestRequestBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceThirdPayInvestFragmentV2 extends InsuranceInvestFragment  {

    /**
     * These are filled only by readPromoArguments, and a null bundle leaves them null; with
     * org.json a null value drops its key from the request built below.
     */
    private String proposalNo;
    private String insuranceType;
    private String proposalNos;
    private String orderId;

    @Override
    protected void readPromoArguments(Bundle promoData) {
        if (promoData != null) {
            proposalNo = promoData.getString("proposalNo");
            insuranceType = promoData.getString("insuranceType");
            proposalNos = promoData.getString("proposalNos");
            orderId = promoData.getString("orderId");
        }
    }

    @Override
    protected void setupSinglePayment() {
        JSONObject json = new JSONObject();
        try {
            json.put("ver", "1.0");
            json.put("source", "2");
            json.put("productId", productId);
            // The amount comes from the inherited investAmount, and this request also carries
            // orderId next to the proposal data.
            json.put("amount", investAmount);
            json.put("sid", sid);
            json.put("orderId", orderId);
            json.put("insuranceType", insuranceType);
            json.put("proposalNo", proposalNo);

            // The presenter is built only after every put succeeds, so if any put throws, no
            // detail request is sent at all.
            new InvestPresenter(this, com.garrira.android.v2.app.finance.ui.fragment.insurance.thirdpay.InsuranceThirdPayInvestFragmentV2.this.getActivity()).fetchInvestDetail(json, productCategory, getActivity());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void openSuccessPage(ProductInvestJsonDataModel successData) {
        Bundle bundle = new Bundle();
        bundle.putString("trxId", successData.trxId);
        bundle.putString("productId", productId);
        bundle.putString("productType", successData.productType);
        bundle.putString("productName", productName);
        bundle.putString("investmentRequestId", successData.investmentRequestId);
        bundle.putString("productCategory", successData.productCategory);
        bundle.putString("salesArea", successData.salesArea);
        bundle.putString("from", fromSource);
        bundle.putString("proposalNos", proposalNos);
        bundle.putString("proposalNo", proposalNo);
        bundle.putString("insuranceType", insuranceType);
        bundle.putString("orderId", orderId);
        JumpRouter.from(this).withArguments(bundle).to(ThirdPayProductApplySuccessFragment2.class);
    }

    /**
     * Builds the payment controller into the inherited httpHandler field and hooks two points of
     * its flow through the interceptor.
     */
    @Override
    protected void startPayment(final InvestPaymentController.ProductInvestParams params) {
        httpHandler = new InvestPaymentController(getActivity(), (ViewGroup) addressContainer, params, new InvestPaymentController.PaymentInterceptor() {
            @Override
            public boolean interceptPayInfo(boolean hasDefaultPayChannel, InvestPaymentController.PaymentCallback paymentCallback) {
                return false;
            }

            @Override
            public boolean interceptSubmit(InvestPaymentController.PaymentRequest data) {
                InvestRequestBuilder.submitInvestRequest(httpHandler.getPaymentDialog(), params, data, new InvestPaymentController.InvestListener() {
                    // Only onInvestResult reacts. The JSON success, JSON failure and
                    // payment-result callbacks are empty, so those outcomes show nothing from
                    // here.
                    @Override
                    public void onJsonSuccess(JSONObject jo) {
                    }

                    @Override
                    public void onPaymentResult(ProductInvestPaymentJsonDataModel jsonModel) {
                    }

                    @Override
                    public void onJsonFailure(JSONObject jo) {
                    }

                    @Override
                    public void onInvestResult(final ProductInvestJsonDataModel successData) {
                        openSuccessPage(successData);
                    }
                }, new InvestPresenter(com.garrira.android.v2.app.finance.ui.fragment.insurance.thirdpay.InsuranceThirdPayInvestFragmentV2.this, com.garrira.android.v2.app.finance.ui.fragment.insurance.thirdpay.InsuranceThirdPayInvestFragmentV2.this.getActivity()));
                // Returning true reports the submit as handled by this interceptor.
                return true;
            }
        });
    }
}
