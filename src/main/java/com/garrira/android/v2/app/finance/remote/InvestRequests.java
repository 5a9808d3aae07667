/*
 * Sends the investment-flow requests to ProductInvestApi: pre-check, product detail, payment page,
 * risk assessment, phone and OTP checks, placing an order, order status, address submission, and
 * opening and upgrading Ljb. Several methods choose between a base and a V2 endpoint with an
 * isDreamShow flag, which is the string "1" in the order-flow methods and a boolean in the Ljb
 * upgrade methods. The pre-check, payment and order calls also build a category key from the JSON
 * held in the "params" entry and send it with the request. buildCategoryKey does this for payment
 * and ordering, while loadPreCheck repeats the logic inline because it also needs the separate
 * category and sales area. loadPreCheckDirect is the non-insurance pre-check that
 * InvestRouteRequests falls back to.
 */
package com.garrira.android.v2.app.finance.remote;

import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.LJBShowUpgradeJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.LJBUpgradeJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.OpenLJBDataModel;
import com.garrira.android.v2.app.api.entity.finance.OtpValidateJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.PhoneConfirmJsonData;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSubmitAddressJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductRiskJsonDataModel;
import com.garrira.android.v2.app.api.ProductInvestApi;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投资相关接口
 */
public class InvestRequests {
    /**
     * 构建产品类别标识,由产品类别与销售区域组成,供投资接口使用
     */
    private static String buildCategoryKey(Map<String, String> params) {
        // The key starts as "", and that is what the method returns when params is null or the
        // JSON fails to parse before category is assigned.
        String category = "";
        if (params != null) {
            try {
                // The "params" entry must be JSON object text; optString gives "" for missing
                // fields, so a missing productCategory also results in "".
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(params.get("params"));
                category = jsonObject.optString("productCategory");
                String property = jsonObject.optString("salesArea");
                // The sales area is appended only when both parts are non-empty and the area is
                // not the literal text "null". For example, productCategory "A" with salesArea "B"
                // gives "A$$B", while salesArea "" or "null" leaves just "A".
                if (StringUtils.isNotEmpty(category) && StringUtils.isNotEmpty(property) && !"null".equals(property)) {
                    category = category + "$$" + property;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return category;
    }

    /**
     * 投资预检查
     */
    public static void loadPreCheck(
            String isDreamShow,
            Map<String, String> params,
            ResponseCallback<ProductInvestPreCheckJsonDataModel> callback) {
        ProductInvestApi service = ApiClient.requestAs(ProductInvestApi.class, ApiClient.ResponseType.Json);
        try {
            // When params is null, or its JSON fails to parse, nothing is sent and the callback is
            // never passed on.
            if (params != null) {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(params.get("params"));
                String category = jsonObject.optString("productCategory");
                String property = jsonObject.optString("salesArea");
                // This uses the same key rule as buildCategoryKey, kept inline because the
                // unjoined category and property are still needed for the period check below.
                String categoryKey = category;
                if (StringUtils.isNotEmpty(category) && StringUtils.isNotEmpty(property) && !"null".equals(property)) {
                    categoryKey = category + "$$" + property;
                }
                // The period check comes first and overrides isDreamShow: when it is true,
                // recheckInvest is used whatever the flag says.
                if(FinanceUtils.isDianjinPeriod(category, property)){
                    service.recheckInvest(categoryKey, params, callback);
                }else {
                    // Only the exact string "1" selects V2; null, "0" or any other value falls
                    // back to getInvestPreCheck, and "1".equals never throws on null.
                    if("1".equals(isDreamShow)) {
                        service.preCheckInvestV2(categoryKey, params, callback);
                    }else {
                        service.getInvestPreCheck(categoryKey, params, callback);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载产品详情
     */
    public static void loadProductDetail(String isDreamShow, String pid,
            Map<String, String> params, ResponseCallback<ProductInvestDetailJsonDataModel> callback) {

        // Product detail is keyed by pid, with no category key derived from params.
        ProductInvestApi service = ApiClient.requestAs(ProductInvestApi.class, ApiClient.ResponseType.Json);

        //产品详情
        if("1".equals(isDreamShow)) {
            service.getInvestDetailV2(pid, params, callback);
        }else {
            service.getInvestDetail(pid, params, callback);
        }
    }

    /**
     * 加载投资支付页面
     */
    public static void loadProductPayment(String isDreamShow,
            Map<String, String> params, ResponseCallback<ProductInvestPaymentJsonDataModel> callback) {

        // The key is computed before the branch, so the V2 and base payment calls receive the same
        // value, or "" when it cannot be derived.
        String category = buildCategoryKey(params);

        ProductInvestApi service = ApiClient.requestAs(ProductInvestApi.class, ApiClient.ResponseType.Json);

        if("1".equals(isDreamShow)){
            service.getInvestPaymentV2(category, params, callback);
        }else {
            service.getInvestPayment(category, params, callback);
        }
    }

    /**
     * 加载产品详情风险测评
     */
    public static void loadProductRisk(Map<String, String> params,
            ResponseCallback<ProductRiskJsonDataModel> callback) {
        // Risk assessment, phone confirmation and OTP validation have no version switch; params
        // and callback are forwarded unchanged.
        ProductInvestApi service = ApiClient.requestAs(ProductInvestApi.class, ApiClient.ResponseType.Json);
        service.getProductRisk(params, callback);
    }

    /**
     * 验证手机号接口
     */
    public static void loadPhoneConfirm(Map<String, String> params,
            ResponseCallback<PhoneConfirmJsonData> callback) {
        ProductInvestApi service = ApiClient.requestAs(ProductInvestApi.class, ApiClient.ResponseType.Json);
        service.confirmPhone(params, callback);
    }

    /**
     * OTP校验
     */
    public static void loadOtpValidate(Map<String, String> params,
            ResponseCallback<OtpValidateJsonDataModel> callback) {
        ProductInvestApi service = ApiClient.requestAs(ProductInvestApi.class, ApiClient.ResponseType.Json);
        service.validateOtp(params, callback);
    }

    /**
     * 投资下单
     */
    public static void loadProductInvest(String isDreamShow, Map<String, String> params,
            ResponseCallback<ProductInvestJsonDataModel> callback) {
        ProductInvestApi service = ApiClient.requestAs(ProductInvestApi.class, ApiClient.ResponseType.Json);
        // This builds the same category key as the payment step, so payment and order for one
        // product carry matching keys as long as params hold the same productCategory and
        // salesArea.
        String category = buildCategoryKey(params);
        if("1".equals(isDreamShow)) {
            service.getInvestV2(category, params, callback);
        }else {
            service.getInvest(category, params, callback);
        }
    }

    /**
     * 查询订单状态
     */
    public static void loadProductInvestSuccess(String isDreamShow,String pid, Map<String, String> params,
            ResponseCallback<ProductInvestSuccessJsonDataModel> callback) {
        ProductInvestApi service = ApiClient.requestAs(ProductInvestApi.class, ApiClient.ResponseType.Json);
        // Order status is keyed by pid, like product detail, rather than by a category key.
        if("1".equals(isDreamShow)) {
            service.getInvestSuccessV2(pid, params, callback);
        }else {
            service.getInvestSuccess(pid, params, callback);
        }
    }

    /**
     * AML上传地址信息
     */
    public static void loadSubmitAddress(Map<String, String> params,
            ResponseCallback<ProductInvestSubmitAddressJsonDataModel> callback) {
        ProductInvestApi service = ApiClient.requestAs(ProductInvestApi.class, ApiClient.ResponseType.Json);
        // The AML address submission forwards params unchanged, with no version branch.
        service.submitInvestAddress(params, callback);
    }

    /**
     * 开通乐计保
     */
    public static void loadOpenLjb(Map<String, String> params,
            ResponseCallback<OpenLJBDataModel> callback) {
        ProductInvestApi service = ApiClient.requestAs(ProductInvestApi.class, ApiClient.ResponseType.Json);
        // Ljb is opened through ProductInvestApi here; ReserveRequests.loadLjbOpen calls the
        // openLjb of ReserveApi instead.
        service.openLjb(params, callback);
    }

    /**
     * 判断是否需要升级乐计保
     */
    public static void loadLjbShowUpgrade(boolean isDreamShow, Map<String, String> params,
            ResponseCallback<LJBShowUpgradeJsonDataModel> callback) {
        ProductInvestApi service = ApiClient.requestAs(ProductInvestApi.class, ApiClient.ResponseType.Json);
        // Here the version flag is a boolean rather than the "1" string used elsewhere; true
        // selects showLjbUpgradeV2.
        if(isDreamShow){
            service.showLjbUpgradeV2(params, callback);
        }else {
            service.showLjbUpgrade(params, callback);
        }
    }

    /**
     * 乐计保升级
     */
    public static void loadLjbUpgrade(final boolean isDreamShow, Map<String, String> params, ResponseCallback<LJBUpgradeJsonDataModel> callback) {
        ProductInvestApi service = ApiClient.requestAs(ProductInvestApi.class, ApiClient.ResponseType.Json);
        // The upgrade uses the same boolean switch as the show-upgrade check, so callers normally
        // pass the same value to both.
        if(isDreamShow) {
            service.upgradeLjbV2(params, callback);
        }else {
            service.upgradeLjb(params, callback);
        }
    }

    /**
     * ApiEnabled否，开关关闭，直行非保险
     */
    public static void loadPreCheckDirect(Map<String, String> params,
            ResponseCallback<ProductInvestPreCheckJsonDataModel> callback) {
        ProductInvestApi service = ApiClient.requestAs(ProductInvestApi.class, ApiClient.ResponseType.Json);
        // Sends params to preCheckInvestV3 with no category key, isDreamShow or period branching;
        // InvestRouteRequests.loadProductPreCheckByRoute calls this when the insurance API switch
        // is off.
        service.preCheckInvestV3(params, callback);
    }
}
