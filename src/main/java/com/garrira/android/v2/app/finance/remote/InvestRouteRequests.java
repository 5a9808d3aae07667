/*
 * Routes payment-method lists, pre-checks, order results and product details either to the
 * insurance backend or to the regular investment and third-party payment services. Each routed
 * method calls InsuranceComponent.isInsuranceApiEnabled() every time it runs, so the choice
 * follows the switch's current value. When the switch is on, the request goes to
 * InsuranceServiceApi; otherwise it goes to ThirdPayApi, ProductInvestApi or
 * InvestRequests.loadPreCheckDirect. On both sides params and callbacks are passed through
 * unchanged, so one callback type has to fit either backend's response.
 */
package com.garrira.android.v2.app.finance.remote;

import com.garrira.android.v2.insurance.InsuranceComponent;
import com.garrira.android.v2.app.api.InsuranceServiceApi;
import com.garrira.android.v2.app.api.ProductInvestApi;
import com.garrira.android.v2.app.api.ThirdPayApi;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.thirdpay.ThirdPayListGson;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

/**
 * 保险，非保险请求路由
 */
public class InvestRouteRequests {

    /**
     * 获取支付方式，自动判断投保/保险支付方式
     */
    public static void loadThirdPayList(boolean isInsurancePrePage, Map<String, String> params,
            ResponseCallback<ThirdPayListGson> callback) {
        // isInsurancePrePage forces the insurance list even when the switch is off, and when it is
        // true the switch is not read at all, because || stops there.
        if (isInsurancePrePage || InsuranceComponent.isInsuranceApiEnabled()) {
            InsuranceServiceApi service = ApiClient.requestAs(InsuranceServiceApi.class, ApiClient.ResponseType.Json);
            service.getThirdPayList(params, callback);
        } else {
            // The list comes from ThirdPayApi only when the page flag and the switch are both
            // false.
            ThirdPayApi service = ApiClient.requestAs(ThirdPayApi.class, ApiClient.ResponseType.Json);
            service.getThirdPayList(params, callback);
        }
    }

    /**
     * 保险投资预检查
     */
    public static void loadInsurancePreCheck(Map<String, String> params, ResponseCallback<InsuranceInvestPreCheckJsonDataModel> callback) {
        // No switch is consulted here: the insurance pre-check always uses ThirdPayApi.
        ThirdPayApi service = ApiClient.requestAs(ThirdPayApi.class, ApiClient.ResponseType.Json);
        // When params is null nothing is sent and the callback is never passed on.
        if (params != null) {
            service.preCheckInsuranceInvest(params, callback);
        }
    }

    /**
     * 加载产品预检查，根据开关，自行保险/非保险
     *
     * @param params   参数
     * @param callback 回调
     */
    public static void loadProductPreCheckByRoute(Map<String, String> params,
            ResponseCallback<ProductInvestPreCheckJsonDataModel> callback) {
        if (InsuranceComponent.isInsuranceApiEnabled()) {
            InsuranceServiceApi service = ApiClient.requestAs(InsuranceServiceApi.class, ApiClient.ResponseType.Json);
            service.getProductInvestPreCheck(params, callback);
        } else {
            // The fallback goes through InvestRequests, so the non-insurance pre-check uses
            // preCheckInvestV3 with no category key.
            InvestRequests.loadPreCheckDirect(params, callback);
        }
    }

    /**
     * 加载投资结果，根据开关，自行保险/非保险
     *
     * @param params   参数
     * @param callback 回调
     */
    public static void loadProductSuccessByRoute(Map<String, String> params,
            ResponseCallback<ProductInvestSuccessJsonDataModel> callback) {
        if (InsuranceComponent.isInsuranceApiEnabled()) {
            InsuranceServiceApi service = ApiClient.requestAs(InsuranceServiceApi.class, ApiClient.ResponseType.Json);
            service.getProductInvestSuccessPrivate(params, callback);
        } else {
            ProductInvestApi service = ApiClient.requestAs(ProductInvestApi.class, ApiClient.ResponseType.Json);
            // The V3 endpoint takes only params, unlike InvestRequests.loadProductInvestSuccess,
            // which also needs a pid and a version flag.
            service.getInvestSuccessV3(params, callback);
        }
    }

    /**
     * 加载产品详情，根据开关，自行保险/非保险
     *
     * @param params   参数
     * @param callback 回调
     */
    public static void loadProductDetailByRoute(Map<String, String> params,
            ResponseCallback<ProductInvestDetailJsonDataModel> callback) {
        if (InsuranceComponent.isInsuranceApiEnabled()) {
            InsuranceServiceApi service = ApiClient.requestAs(InsuranceServiceApi.class, ApiClient.ResponseType.Json);
            service.getProductInvestDetail(params, callback);
        } else {
            ProductInvestApi service = ApiClient.requestAs(ProductInvestApi.class, ApiClient.ResponseType.Json);
            // getInvestDetailV3 also takes only params, unlike InvestRequests.loadProductDetail.
            service.getInvestDetailV3(params, callback);
        }
    }
}
