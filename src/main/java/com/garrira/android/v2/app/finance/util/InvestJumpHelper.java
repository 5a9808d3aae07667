/*
 * Starts a financial product purchase. JSON from the calling controller becomes an
 * InvestJumpHelper2.ProductInvestParams, and a pre-check runs through InvestPresenter3 as a single
 * or split order. The reply is turned into a Bundle targeting
 * PlatformInsuranceProductInvestFragment. On success that Bundle opens RootControllerActivity at
 * once; on a failure that still carries a reply, it is stored on the current detail fragment or
 * its H5 plugin. buildInvestBundle is the one place that maps params and reply to Bundle keys for
 * both paths.
 */
package com.garrira.android.v2.app.finance.util;

import android.app.Activity;
import android.os.Bundle;

import com.garrira.android.finanace.FinanceProductDetailControllerV2;
import com.garrira.android.common.activity.BaseActivity2;
import com.garrira.android.common.activity.BaseFragment2;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.invest.InvestPresenter3;
import com.garrira.android.v2.app.finance.ui.fragment.AccountInvestDetailController;
import com.garrira.android.v2.app.finance.ui.fragment.DeprecatedFinanceDetailFragment;
import com.garrira.android.v2.app.finance.ui.fragment.PlatformInsuranceProductInvestFragment;
import com.garrira.android.v2.app.h5.uiplugin.AccountInvestDetailBaseH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

/**
 * 功能描述: 理财购买流程跳转帮助类
 */
public class InvestJumpHelper {

    public static void startPlatformInsuranceInvestFromJson(JSONObject params,
                                                           GarriraRootViewController controller,
                                                           String prifix) {
        // The purchase data is a JSON string inside the "params" field. If the field is missing,
        // optString gives "", which the JSONObject constructor rejects, so the catch below ends
        // the call without starting anything.
        String paramsStr = params.optString("params");
        try {
            JSONObject object = new JSONObject(paramsStr);
            boolean isSplitOrder = object.optBoolean("isSplitOrder");
            JSONArray amounts = object.optJSONArray("amounts");
            String[] amountArray = null;
            // Zero or one amount turns splitting off. Two or more are copied as strings, so
            // ["1000","2000"] gives a two-element array for a split pre-check. If "amounts" is
            // absent, isSplitOrder keeps its value but the array stays null, and startInvest then
            // runs the single pre-check.
            if (amounts != null) {
                if (amounts.length() <= 1) {
                    isSplitOrder = false;
                } else {
                    amountArray = new String[amounts.length()];
                    for (int i = 0; i < amounts.length(); i++) {
                        amountArray[i] = amounts.optString(i);
                    }
                }
            }

            if (object != null) {
                JSONArray partnerData = object.optJSONArray("partnerData");
                String companyName = "";
                String companyPhone = "";
                String companyServiceTime = "";
                // Only the first partner entry supplies the institution name, service line and
                // service time; without partners these stay empty strings.
                if (partnerData != null && partnerData.length() > 0) {
                    JSONObject parter = partnerData.optJSONObject(0);
                    companyName = parter.optString("institutionName");
                    companyPhone = parter.optString("serviceLine");
                    companyServiceTime = parter.optString("serviceTime");
                }
                InvestJumpHelper2.ProductInvestParams investParams = new InvestJumpHelper2.ProductInvestParams();
                investParams.tradeChannel = object.optString("tradeChannel");
                investParams.amount = object.optString("amount");
                investParams.bidFee = object.optString("bidFee");
                investParams.from = object.optString("from");
                investParams.productCategory = object.optString("productCategory");
                investParams.productId = object.optString("productId");
                investParams.salesArea = object.optString("salesArea");
                investParams.productCode = object.optString("productCode");
                // Several JSON keys differ from the field names: "style" feeds investItems,
                // "insuranceFeeFlag" feeds hasInsurance, and the prifix argument becomes channel.
                investParams.investItems = object.optString("style");
                investParams.hasInsurance = object.optString("insuranceFeeFlag");
                investParams.subProductCategory = object.optString("subProductCategory");
                investParams.channel = prifix;
                investParams.companyName = companyName;
                investParams.companyPhone = companyPhone;
                investParams.companyServiceTime = companyServiceTime;
                // When "pointsAmount" is present, it and the "rule" object are re-serialized into
                // promo, which reaches the purchase page through the Bundle.
                if (object.has("pointsAmount")) {
                    JSONObject json = new JSONObject();
                    json.put("pointsAmount", object.optString("pointsAmount"));
                    json.put("rule", object.optJSONObject("rule"));
                    investParams.promo = json.toString();
                }
                startInvest(controller.getActivity(), investParams, isSplitOrder, amountArray);
            }
        } catch (JSONException jsonExp) {
            jsonExp.printStackTrace();
        }
    }

    public static void startInvest(final Activity activity,
                                   final InvestJumpHelper2.ProductInvestParams params,
                                   final boolean isSplitOrder,
                                   final String[] amounts) {
        // Without params nothing is requested and no loading indicator appears.
        if (params == null) {
            return;
        }
        InvestPresenter3 investPresenter = new InvestPresenter3(new LoadCallback() {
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
                // Every success navigates. If the reply is not a
                // ProductInvestPreCheckJsonDataModel, buildInvestBundle returns an empty Bundle
                // and RootControllerActivity starts with no target fragment key.
                Bundle bundle = buildInvestBundle(result, params, isSplitOrder);
                JumpRouter.from(activity).withBundle(bundle).start(RootControllerActivity.class);
            }

            @Override
            public void onFailure2(JsonModel result) {
                // A failed pre-check that still carries a reply keeps its Bundle for later, in the
                // current fragment of a BaseActivity2. It goes to the H5 plugin of a
                // FinanceProductDetailControllerV2 or AccountInvestDetailController, or directly
                // to a DeprecatedFinanceDetailFragment. Any other fragment or activity type drops
                // it.
                if (result != null && activity instanceof BaseActivity2) {
                    BaseActivity2 activity2 = (BaseActivity2) activity;
                    Bundle bundle = buildInvestBundle(result, params, isSplitOrder);
                    BaseFragment2 fragment2 = activity2.getCurrentFragment();
                    if (fragment2 instanceof FinanceProductDetailControllerV2) {
                        FinanceProductDetailControllerV2 detail2 = (FinanceProductDetailControllerV2) fragment2;
                        if (detail2.getH5UiPlugin() != null && detail2.getH5UiPlugin() instanceof FinanceProductDetailBaseH5UiPlugin) {
                            FinanceProductDetailBaseH5UiPlugin plugin = (FinanceProductDetailBaseH5UiPlugin) detail2.getH5UiPlugin();
                            plugin.setJumpInvestBundle(bundle);
                        }
                    } else if (fragment2 instanceof AccountInvestDetailController) {
                        AccountInvestDetailController controller = (AccountInvestDetailController) fragment2;
                        if (controller.getH5UiPlugin() != null && controller.getH5UiPlugin() instanceof AccountInvestDetailBaseH5UiPlugin) {
                            AccountInvestDetailBaseH5UiPlugin uiPlugin = (AccountInvestDetailBaseH5UiPlugin) controller.getH5UiPlugin();
                            uiPlugin.setJumpInvestBundle(bundle);
                        }
                    } else if (fragment2 instanceof DeprecatedFinanceDetailFragment) {
                        DeprecatedFinanceDetailFragment fragment = (DeprecatedFinanceDetailFragment) fragment2;
                        fragment.setPendingBundle(bundle);
                    }
                }
            }
        }, activity);
        JSONObject jsonParams = new JSONObject();
        // pointsAmount is sent only when non-empty. A JSONException is only logged, and the
        // pre-check still runs with the fields put so far.
        try {
            jsonParams.put("ver", "1.0");
            jsonParams.put("source", "2");
            jsonParams.put("isCheckSQ", "0");
            jsonParams.put("productId", params.productId);
            jsonParams.put("amount", params.amount);
            jsonParams.put("bidFee", params.bidFee);
            jsonParams.put("salesArea", params.salesArea);
            jsonParams.put("productCategory", params.productCategory);
            jsonParams.put("insuranceFeeFlag", params.hasInsurance);
            if (StringUtils.isNotEmpty(params.pointsAmount)) {
                jsonParams.put("pointsAmount", params.pointsAmount);
            }
        } catch (JSONException jsonExp) {
            jsonExp.printStackTrace();
        }
        // The split pre-check needs both the flag and a non-null amounts array, and it takes the
        // amounts and tradeChannel. Otherwise the single pre-check gets investItems and
        // tradeChannel.
        if (isSplitOrder && amounts != null) {
            investPresenter.splitOrderInvestPreCheck(jsonParams, amounts, params.tradeChannel);
        } else {
            investPresenter.investPreCheck(jsonParams, params.investItems, params.tradeChannel);
        }
    }

    private static Bundle buildInvestBundle(JsonModel result, InvestJumpHelper2.ProductInvestParams params, boolean isSplitOrder) {
        Bundle bundle = new Bundle();
        // The Bundle is filled only for a ProductInvestPreCheckJsonDataModel reply; any other
        // reply yields an empty Bundle. sid always comes from the reply.
        if (result instanceof ProductInvestPreCheckJsonDataModel) {
            ProductInvestPreCheckJsonDataModel dataModel = (ProductInvestPreCheckJsonDataModel) result;
            if (dataModel == null || params == null) {
                return bundle;
            }
            bundle.putString("fragment_instace", PlatformInsuranceProductInvestFragment.class.getName()); // 目标卡片
            bundle.putString("sid", dataModel.sid);
            // For products where FinanceUtils.isDianjinPeriod holds, the productId returned by the
            // server replaces the one that was requested.
            if (FinanceUtils.isDianjinPeriod(params.productCategory, params.salesArea)) {
                bundle.putString("productId", dataModel.productId);
            } else {
                bundle.putString("productId", params.productId);
            }
            // Brokerage products also carry productCode and the fee discount text, while private
            // equity products carry only the fee discount text.
            if (FinanceUtils.isBrokerage(params.productCategory)) {
                bundle.putString("productCode", params.productCode);
                bundle.putString("feeDiscountRateDesc", params.feeDiscountRateDesc);
            }
            if (FinanceUtils.isPrivateEquity(params.productCategory)) {
                bundle.putString("feeDiscountRateDesc", params.feeDiscountRateDesc);
            }
            bundle.putString("amount", params.amount);
            bundle.putString("productCategory", params.productCategory);
            bundle.putString("from", params.from);
            bundle.putString("hasInsurance", params.hasInsurance);
            bundle.putString("subProductCategory", params.subProductCategory); //二级产品类型
            bundle.putString("companyName", params.companyName);
            bundle.putString("companyPhone", params.companyPhone);
            bundle.putString("companyServiceTime", params.companyServiceTime);
            bundle.putString("promo", params.promo);

            // The split order list is added only when splitting was requested and the reply holds
            // at least one entry. It is stored as a Serializable ArrayList.
            if(isSplitOrder && dataModel.splitOrderList != null && dataModel.splitOrderList.size()>0){
                bundle.putSerializable("splitOrderList", (ArrayList) dataModel.splitOrderList);
            }

            bundle.putString("tradeChannel", params.tradeChannel); //订单来源
        }
        return bundle;
    }

}
