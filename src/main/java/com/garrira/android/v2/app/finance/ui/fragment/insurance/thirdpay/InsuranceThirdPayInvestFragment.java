/*
 * Collects insurance proposal data from a promo bundle, sends one investment-detail request that
 * carries it, and on success passes every id on to ThirdPayProductApplySuccessFragment2.
 * handlePromo must run before requestSingleInvest, because the request reads proposalNo and
 * insuranceType. openSuccessPage then forwards the four promo values along with the product fields
 * inherited from ProductInvestFragment, under the same keys the success page reads in
 * onCreateView.
 */
package com.garrira.android.v2.app.finance.ui.fragment.insurance.thirdpay;

import android.os.Bundle;

import com.garrira.android.v2.app.api.entity.finance.ProductInvestJsonDataModel;
import com.garrira.android.v2.app.finance.invest.InvestPresenter2;
import com.garrira.android.v2.app.finance.ui.fragment.ProductInvestFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceThirdPayInvestFragment extends ProductInvestFragment {

    /**
     * Promo values stay null when no promo bundle arrives; proposalNos holds the comma-separated
     * list that the success page splits.
     */
    private String proposalNo;
    private String insuranceType;
    private String proposalNos;
    private String orderId;
    private InvestPresenter2 investRequester;

    @Override
    protected void handlePromo(Bundle promoData) {
        if (promoData != null) {
            proposalNo = promoData.getString("proposalNo");
            insuranceType = promoData.getString("insuranceType");
            proposalNos = promoData.getString("proposalNos");
            orderId = promoData.getString("orderId");
        }
    }

    @Override
    protected void requestSingleInvest() {
        // A new presenter is created on each call, and the field keeps only the latest one.
        investRequester = new InvestPresenter2(this, getActivity());
        JSONObject json = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a missing proposalNo or
            // insuranceType is simply absent from the request.
            json.put("ver", "1.0");
            json.put("source", "2");
            json.put("productId", productId);
            json.put("amount", amount);
            json.put("sid", sid);
            json.put("proposalNo", proposalNo);
            json.put("insuranceType", insuranceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        investRequester.getInvestDetail(json);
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
        bundle.putString("orderId",orderId);
        JumpRouter.from(this).withArguments(bundle).to(ThirdPayProductApplySuccessFragment2.class);
    }
}
