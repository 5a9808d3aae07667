/*
 * Runs the insurance purchase pre-check through InvestPresenter. When the server returns an
 * InsuranceInvestPreCheckJsonDataModel, checkAndInvest opens AccountInsuranceInvestFragment inside
 * RootControllerActivity. It builds the request JSON from InsuranceInvestParams, shows and
 * dismisses the shared loading indicator from the presenter callbacks, and passes the product
 * fields plus the returned sid to openInvestFragment in a Bundle. preCheck only starts the status
 * load and leaves every result to the caller's callback.
 */
package com.garrira.android.v2.app.finance.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garrira.android.v2.app.api.entity.insurance.InsuranceInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.invest.InvestPresenter;
import com.garrira.android.v2.app.finance.ui.fragment.AccountInsuranceInvestFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;

/**
 * 功能描述 保险产品购买帮助类
 */
public class InsuranceInvestHelper {

    /**
     * 只进行预检，不会跳转
     */
    public static void preCheck(Activity activity, LoadCallback callback) {
        InvestPresenter investPresenter = new InvestPresenter(callback, activity);
        investPresenter.loadAccountInsuranceStatus(null);
    }

    public static void checkAndInvest(
            final Activity activity,
            final InsuranceInvestParams params
    ) {
        // A missing activity or params ends the flow before any request is made or loading
        // indicator shown.
        if (params == null || activity == null) {
            return;
        }

        InvestPresenter investPresenter = new InvestPresenter(new LoadCallback() {
            @Override
            public void onFinished(boolean success, String msg) {
                LoadingHelper.getInstance().show(activity, msg, success);
            }

            @Override
            public void onComplete() {
                LoadingHelper.getInstance().dismiss(activity);
            }

            @Override
            public void onSuccess(JsonModel result) {
                // Replies of any other type are ignored, and onFailure2 is empty, so a failed
                // pre-check never navigates; only onFinished reports it through the loading
                // indicator.
                if (result instanceof InsuranceInvestPreCheckJsonDataModel) {
                    InsuranceInvestPreCheckJsonDataModel dataModel = (InsuranceInvestPreCheckJsonDataModel) result;
                    if (dataModel == null || params == null) {
                        return;
                    }
                    // skuCode travels only in the Bundle, not in the pre-check request, while sid
                    // comes from the server reply.
                    Bundle bundle = new Bundle();
                    bundle.putString("productId", params.productId);
                    bundle.putString("productCategory", params.productCategory);
                    bundle.putString("amount", params.amount);
                    bundle.putString("skuCode", params.skuCode);
                    bundle.putString("sid", dataModel.sid);
                    openInvestFragment(activity, bundle);
                }
            }

            @Override
            public void onFailure2(JsonModel result) {
            }
        }, activity);
        JSONObject jsonObject = new JSONObject();
        // ver, source and isCheckSQ are fixed values sent with every pre-check. A JSONException is
        // only logged, and the request below is still sent with the fields put before the failure.
        try {
            jsonObject.put("ver", "1.0");
            jsonObject.put("source", "2");
            jsonObject.put("isCheckSQ", "0");
            jsonObject.put("productId", params.productId);
            jsonObject.put("amount", params.amount);
            jsonObject.put("productCategory", params.productCategory);
        } catch (JSONException jsonExp) {
            jsonExp.printStackTrace();
        }
        investPresenter.investPreCheck(jsonObject, null);
    }

    /**
     * 跳转到保险产品购买页
     */
    public static void openInvestFragment(Activity activity, Bundle bundle) {
        if (activity == null) {
            return;
        }
        // bundle must be non-null because it is written to directly. "fragment_instace" names the
        // fragment the root activity should host.
        bundle.putString("fragment_instace",
                AccountInsuranceInvestFragment.class.getName()); // 目标卡片
        // CLEAR_TOP together with SINGLE_TOP reuses an existing RootControllerActivity in the task
        // and finishes the activities above it, instead of stacking a new copy.
        JumpRouter.from(activity).withBundle(bundle)
                .withFragment(AccountInsuranceInvestFragment.class).startWithFlags(RootControllerActivity.class,
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    public static class InsuranceInvestParams {
        public String productId;
        public String productCategory;
        public String amount;
        public String skuCode;
    }

}
