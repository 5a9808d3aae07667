/*
 * Turns a product-invest request into a server pre-check and then, based on its result, into the
 * invest screen. launchInvestFromJson parses the nested "params" JSON string into
 * ProductInvestParams and InvestExtraParams, then calls startInvest. startInvest sends the
 * pre-check through InvestActions and handles the result in a LoadCallback. On success, the luGold
 * sub-source opens an H5 confirm page built by buildPreCheckJson, and every other source opens
 * RootControllerActivity with a Bundle from buildInvestBundle. On failure with a model, the same
 * data is parked on the current fragment or its H5 plugin instead of navigating. Both builders
 * read the same fields and apply the same productId and fee-description rules.
 */
package com.garrira.android.v2.fund.about;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.garrira.android.common.activity.BaseActivity2;
import com.garrira.android.common.activity.BaseFragment2;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finanace.FinanceProductDetailControllerV2;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.ui.fragment.AccountInvestDetailController;
import com.garrira.android.v2.app.finance.ui.fragment.DeprecatedFinanceDetailFragment;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.InvestJumpHelper2.ProductInvestParams;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.uiplugin.AccountInvestDetailBaseH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.fund.biz.InvestActions;
import com.garrira.android.v2.fund.fragment.FundProductInvestFragment;
import com.garrira.android.v2.fund.taskplugin.FundProductInvestH5TaskPlugin;
import com.garrira.android.v2.fund.uiplugin.FundLuGoldH5UiPlugin;
import com.garrira.android.v2.fund.uiplugin.FundProductInvestH5UiPlugin;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

public class FundInvestJumper {

    public static void launchInvestFromJson(JSONObject param, GarriraRootViewController controller, String from) {
        String params = param.optString("params");

        // Any JSONException, whether from parsing params or from the points puts below, ends the
        // call without a pre-check being sent.
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(params);
            boolean isSplitOrder = jsonObject.optBoolean("isSplitOrder");
            JSONArray jsonArray = jsonObject.optJSONArray("amounts");
            String[] amounts = null;
            boolean hasSpecialAmounts = false;
            // amounts is filled only when the array has more than one entry. multiInvest follows
            // isSplitOrder when amounts is absent or has several entries, and is false for an
            // array with zero or one entry. Example: isSplitOrder true with ["100"] gives false,
            // and with ["100","200"] gives true.
            if (jsonArray != null) {
                if (jsonArray.length() > 1) {
                    amounts = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        amounts[i] = jsonArray.optString(i);
                    }
                    hasSpecialAmounts = isSplitOrder;
                }
            } else {
                hasSpecialAmounts = isSplitOrder;
            }

            if (jsonObject != null) {
                final boolean multiInvest = hasSpecialAmounts;
                final String subFrom = jsonObject.optString("subFrom");

                JSONArray jsonarray = jsonObject.optJSONArray("partnerData");
                String companyName = "";
                String companyPhone = "";
                String companyServiceTime = "";

                // Only the first partner entry is read; if there is none, the company fields stay
                // empty strings.
                if (jsonarray != null && jsonarray.length() > 0) {
                    JSONObject json = jsonarray.optJSONObject(0);
                    companyName = json.optString("institutionName");
                    companyPhone = json.optString("serviceLine");
                    companyServiceTime = json.optString("serviceTime");
                }

                final ProductInvestParams params1 = new ProductInvestParams();
                params1.amount = jsonObject.optString("amount"); // 投资金额;
                params1.bidFee = jsonObject.optString("bidFee"); // 手续费;
                params1.from = jsonObject.optString("from");
                params1.productCategory = jsonObject.optString("productCategory");
                params1.productId = jsonObject.optString("productId");
                params1.salesArea = jsonObject.optString("salesArea");
                params1.productCode = jsonObject.optString("productCode");
                params1.preCheckParam = jsonObject.optString("style");
                params1.hasInsurance = jsonObject.optString("insuranceFeeFlag");
                params1.subProductCategory = jsonObject.optString("subProductCategory");
                // channel comes from the caller's from argument, while params1.from comes from the
                // JSON.
                params1.channel = from;
                params1.companyName = companyName;
                params1.companyPhone = companyPhone;
                params1.companyServiceTime = companyServiceTime;//企业的服务时间
                // Points are packed into the promo string as a JSON object holding pointsAmount
                // and rule, and they reach the next screen as promo.
                if (jsonObject.has("pointsAmount")) {
                    JSONObject jsonPoints = new JSONObject();
                    jsonPoints.put("pointsAmount", jsonObject.optString("pointsAmount")); // 使用了点数数量
                    jsonPoints.put("rule", jsonObject.optJSONObject("rule"));
                    params1.promo = jsonPoints instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(jsonPoints) : jsonPoints.toString();
                }
                InvestExtraParams extraParams = new InvestExtraParams();
                extraParams.fundInvestMethod = jsonObject.optString("fundInvestMethod");
                extraParams.gramAmount = jsonObject.optString("gramAmount"); // 克重

                // The activity from controller.getActivity() is the one the callbacks later use
                // for the loading dialog, navigation and fragment lookup.
                startInvest(controller.getActivity(), params1, extraParams, multiInvest, amounts, subFrom);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void startInvest(final Activity activity, final ProductInvestParams productInvestParams, final InvestExtraParams extraParams,
                                   final boolean multiInvest, final String[] amounts, final String subFrom) {
        // Null params do nothing and no pre-check is sent.
        if (productInvestParams != null) {
            InvestActions investActions = new InvestActions(new LoadCallback() {

                @Override
                public void onSuccess(JsonModel model) {
                    // Only a subFrom of exactly "luGold" goes to the H5 gold confirm page; any
                    // other value, including empty, opens the native invest fragment.
                    if ("luGold".equals(subFrom)) {
                        launchLuGoldH5(model, productInvestParams, extraParams, multiInvest);
                    } else {
                        Bundle bundle = buildInvestBundle(model, productInvestParams, extraParams, multiInvest);
                        // The bundle names FundProductInvestFragment under fragment_instace and is
                        // passed as extras when RootControllerActivity is opened.
                        JumpRouter.with(activity).setExtras(bundle).open(RootControllerActivity.class);
                    }
                }

                @Override
                public void onFinished(boolean cancelable, String message) {
                    // onFinished shows the loading dialog with the given message and
                    // cancelability, and onComplete dismisses it.
                    LoadingHelper.getInstance().show(activity, message, cancelable);
                }

                @Override
                public void onComplete() {
                    LoadingHelper.getInstance().dismiss(activity);
                }

                @Override
                public void onFailure2(JsonModel model) {
                    // A failure without a model, or from an Activity that is not a BaseActivity2,
                    // does nothing here. Otherwise the current fragment's type decides where the
                    // prepared data is stored for later use.
                    if (model != null) {
                        if (activity instanceof BaseActivity2) {
                            Bundle bundle = buildInvestBundle(model, productInvestParams, extraParams, multiInvest);
                            BaseFragment2 fragment = ((BaseActivity2) activity).getCurrentFragment();
                            if (fragment instanceof FinanceProductDetailControllerV2) {
                                FinanceProductDetailControllerV2 controller = (FinanceProductDetailControllerV2) fragment;
                                // FundLuGoldH5UiPlugin is tested first, so such a plugin gets the
                                // pre-check JSON even if it would also match
                                // FinanceProductDetailBaseH5UiPlugin, which gets the Bundle.
                                if (controller.getH5UiPlugin() != null && controller.getH5UiPlugin() instanceof FundLuGoldH5UiPlugin) {
                                    ((FundLuGoldH5UiPlugin) controller.getH5UiPlugin()).setToNextPageData(buildPreCheckJson(model, productInvestParams, extraParams, multiInvest));
                                } else if (controller.getH5UiPlugin() != null && controller.getH5UiPlugin() instanceof FinanceProductDetailBaseH5UiPlugin) {
                                    ((FinanceProductDetailBaseH5UiPlugin) controller.getH5UiPlugin()).setJumpInvestBundle(bundle);
                                }
                            } else if (fragment instanceof AccountInvestDetailController) {
                                AccountInvestDetailController controller = (AccountInvestDetailController) fragment;
                                if (controller.getH5UiPlugin() != null && controller.getH5UiPlugin() instanceof AccountInvestDetailBaseH5UiPlugin) {
                                    ((AccountInvestDetailBaseH5UiPlugin) controller.getH5UiPlugin()).setJumpInvestBundle(bundle);

                                }
                            } else if (fragment instanceof DeprecatedFinanceDetailFragment) {
                                // The deprecated detail fragment takes the bundle directly,
                                // without going through a plugin.
                                DeprecatedFinanceDetailFragment controller = (DeprecatedFinanceDetailFragment) fragment;
                                controller.setPendingBundle(bundle);
                            }
                        }
                    }
                }

            }, activity);

            // Every pre-check sends fixed ver, source and isCheckSQ values; the product fields
            // come from the caller's params.
            JSONObject webParams = new JSONObject();
            try {
                webParams.put("ver", "1.0");
                webParams.put("source", "2");
                webParams.put("isCheckSQ", "0");
                webParams.put("productId", productInvestParams.productId);
                webParams.put("amount", productInvestParams.amount);
                webParams.put("bidFee", productInvestParams.bidFee);
                webParams.put("salesArea", productInvestParams.salesArea);
                webParams.put("productCategory", productInvestParams.productCategory);
                webParams.put("insuranceFeeFlag", productInvestParams.hasInsurance); // 是否需要保险

                // pointsAmount and fundInvestMethod are added only when set. launchInvestFromJson
                // fills fundInvestMethod through optString, so on that path it is always sent,
                // even if empty.
                if (StringUtils.isNotEmpty(productInvestParams.pointsAmount)) {
                    webParams.put("pointsAmount", productInvestParams.pointsAmount);
                }
                if (extraParams != null && extraParams.fundInvestMethod != null) {
                    webParams.put("fundInvestMethod", extraParams.fundInvestMethod);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // preCheckParam, taken from the JSON style field, is the second argument; the
            // callbacks above receive the result.
            investActions.preCheckInvest(webParams, productInvestParams.preCheckParam);
        }
    }

    private static Bundle buildInvestBundle(JsonModel model, ProductInvestParams productInvestParams, InvestExtraParams extraParams, boolean multiInvest) {
        Bundle bundle = new Bundle();
        // Only a ProductInvestPreCheckJsonDataModel fills the bundle; any other model, or null
        // params, yields an empty Bundle.
        if (model instanceof ProductInvestPreCheckJsonDataModel) {

            ProductInvestPreCheckJsonDataModel productPrecheckJosnModel = (ProductInvestPreCheckJsonDataModel) model;
            if (null != productPrecheckJosnModel && productInvestParams != null) {
                // The server's fundInvestMethod wins, and the caller's extra value is the
                // fallback.
                if (StringUtils.isNotEmpty(productPrecheckJosnModel.fundInvestMethod)) {
                    bundle.putString("fundInvestMethod", productPrecheckJosnModel.fundInvestMethod);
                } else if (extraParams != null) {
                    bundle.putString("fundInvestMethod", extraParams.fundInvestMethod);
                }
                if (StringUtils.isNotEmpty(productPrecheckJosnModel.bridgeProductId)) {
                    bundle.putString("bridgeProductId", productPrecheckJosnModel.bridgeProductId);
                }
                bundle.putString("fragment_instace", FundProductInvestFragment.class.getName());
                bundle.putString("sid", productPrecheckJosnModel.sid);
                // productId is the model's value when non-empty. Otherwise it is the caller's,
                // except when FinanceUtils.isDianjinPeriod holds for the category and sales area,
                // in which case the model's empty value is kept.
                if (null != productPrecheckJosnModel && !TextUtils.isEmpty(productPrecheckJosnModel.productId)) {
                    bundle.putString("productId", productPrecheckJosnModel.productId);
                } else {
                    if (FinanceUtils.isDianjinPeriod(productInvestParams.productCategory, productInvestParams.salesArea)) {
                        bundle.putString("productId", productPrecheckJosnModel.productId);
                    } else {
                        bundle.putString("productId", productInvestParams.productId);
                    }
                }
                // Brokerage products carry productCode and the fee discount text; private equity
                // products carry only the discount text.
                if (FinanceUtils.isBrokerage(productInvestParams.productCategory)) {
                    bundle.putString("productCode", productInvestParams.productCode);
                    bundle.putString("feeDiscountRateDesc", productInvestParams.feeDiscountRateDesc);
                }
                if (FinanceUtils.isPrivateEquity(productInvestParams.productCategory)) {
                    bundle.putString("feeDiscountRateDesc", productInvestParams.feeDiscountRateDesc);
                }
                bundle.putString("amount", productInvestParams.amount);
                bundle.putString("productCategory", productInvestParams.productCategory);
                bundle.putString("from", productInvestParams.from);
                bundle.putString("hasInsurance", productInvestParams.hasInsurance); // 是否需要保险
                bundle.putString("subProductCategory", productInvestParams.subProductCategory); // subProductCategory
                bundle.putString("companyName", productInvestParams.companyName);
                bundle.putString("companyPhone", productInvestParams.companyPhone);
                bundle.putString("companyServiceTime", productInvestParams.companyServiceTime);
                bundle.putString("promo", productInvestParams.promo);
                // splitOrderList is attached only for multi-invest requests with a non-empty list,
                // and is cast to ArrayList so it can be stored as Serializable.
                if (multiInvest && productPrecheckJosnModel.splitOrderList != null && productPrecheckJosnModel.splitOrderList.size() > 0) {
                    bundle.putSerializable("splitOrderList", (ArrayList) productPrecheckJosnModel.splitOrderList);
                }

            }
        }
        return bundle;
    }


    private static void launchLuGoldH5(JsonModel model, ProductInvestParams productInvestParams, InvestExtraParams extraParams, boolean multiInvest) {
        JSONObject jsonObject = buildPreCheckJson(model, productInvestParams, extraParams, multiInvest);
        // The page opens on GlobalApp.topActivity, not the activity that sent the pre-check, with
        // the invest UI and task plugins and the pre-check JSON as page data.
        H5PageBuilder.of(GlobalApp.topActivity).setUiPlugin(FundProductInvestH5UiPlugin.class).addTaskPlugin(FundProductInvestH5TaskPlugin.class).setPageData(jsonObject).launch();
    }


    private static JSONObject buildPreCheckJson(JsonModel model, ProductInvestParams productInvestParams, InvestExtraParams extraParams, boolean multiInvest) {
        JSONObject jsonObject = new JSONObject();
        JSONObject lastPageData = new JSONObject();
        // A model that is not a pre-check model gives an empty object with no webUrl.
        if (model instanceof ProductInvestPreCheckJsonDataModel) {
            ProductInvestPreCheckJsonDataModel productPrecheckJosnModel = (ProductInvestPreCheckJsonDataModel) model;
            try {
                // lastPageData mirrors buildInvestBundle's keys and adds ver, source and
                // gramAmount, but leaves out the fragment name.
                lastPageData.put("ver", "1.0");
                lastPageData.put("source", "2");
                if (StringUtils.isNotEmpty(productPrecheckJosnModel.fundInvestMethod)) {
                    lastPageData.put("fundInvestMethod", productPrecheckJosnModel.fundInvestMethod);
                } else if (extraParams != null) {
                    lastPageData.put("fundInvestMethod", extraParams.fundInvestMethod);
                }
                if (null != extraParams && StringUtils.isNotEmpty(extraParams.gramAmount)) {
                    lastPageData.put("gramAmount", extraParams.gramAmount);
                }
                lastPageData.put("sid", productPrecheckJosnModel.sid);

                if (null != productPrecheckJosnModel && !TextUtils.isEmpty(productPrecheckJosnModel.productId)) {
                    lastPageData.put("productId", productPrecheckJosnModel.productId);
                } else {
                    if (FinanceUtils.isDianjinPeriod(productInvestParams.productCategory, productInvestParams.salesArea)) {
                        lastPageData.put("productId", productPrecheckJosnModel.productId);
                    } else {
                        lastPageData.put("productId", productInvestParams.productId);
                    }
                }
                if (StringUtils.isNotEmpty(productPrecheckJosnModel.bridgeProductId)) {
                    lastPageData.put("bridgeProductId", productPrecheckJosnModel.bridgeProductId);
                }

                if (FinanceUtils.isBrokerage(productInvestParams.productCategory)) {
                    lastPageData.put("productCode", productInvestParams.productCode);
                    lastPageData.put("feeDiscountRateDesc", productInvestParams.feeDiscountRateDesc);
                }
                if (FinanceUtils.isPrivateEquity(productInvestParams.productCategory)) {
                    lastPageData.put("feeDiscountRateDesc", productInvestParams.feeDiscountRateDesc);
                }
                lastPageData.put("amount", productInvestParams.amount);
                lastPageData.put("productCategory", productInvestParams.productCategory);
                lastPageData.put("from", productInvestParams.from);
                lastPageData.put("hasInsurance", productInvestParams.hasInsurance); // 是否需要保险
                lastPageData.put("subProductCategory", productInvestParams.subProductCategory); // subProductCategory
                lastPageData.put("companyName", productInvestParams.companyName);
                lastPageData.put("companyPhone", productInvestParams.companyPhone);
                lastPageData.put("companyServiceTime", productInvestParams.companyServiceTime);

                lastPageData.put("promo", productInvestParams.promo);
                if (multiInvest && productPrecheckJosnModel.splitOrderList != null && productPrecheckJosnModel.splitOrderList.size() > 0) {
                    lastPageData.put("splitOrderList", (ArrayList) productPrecheckJosnModel.splitOrderList);
                }

                // String.format with no arguments returns the URL unchanged.
                jsonObject.put("webUrl", String.format("https://m.invest.example/m-jijin/app/pages/gold#investConfirm"));
                jsonObject.put("webViewLoadType", 1);
                jsonObject.put("lastPageData", lastPageData);
            } catch (Exception e) {
                // An exception leaves jsonObject partly filled, for example without lastPageData
                // if it happens before the last put.
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Carries request values that ProductInvestParams has no slot for. fundInvestMethod feeds the
     * pre-check and both builders, while gramAmount feeds only the H5 page data.
     */
    public static class InvestExtraParams {
        public String fundInvestMethod;
        public String gramAmount;
    }

}
