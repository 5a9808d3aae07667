/*
 * Static wrappers for the group-invest service and the related product calls. Every method follows
 * one pattern: it asks ApiClient for the GroupInvestApi service interface with JSON responses on
 * each call, and forwards the caller's parameter map and typed ResponseCallback to the endpoint of
 * the same name. No method reads or changes the map, so the caller must supply every field the
 * endpoint needs. Results and failures reach the caller only through the callback.
 */
package com.garrira.android.v2.app.finance.remote;

import com.garrira.android.v2.app.api.entity.finance.CommonInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestKycCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestListJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.MyGroupInvestListJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductRiskJsonDataModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

/**
 * Only static methods are used, so the public constructor holds no state.
 */
public class GroupInvestApi {
    public GroupInvestApi() {
    }

    /**
     * Loads the list; the callback receives a GroupInvestListJsonDataModel.
     */
    public static void getGroupInvestList(Map<String, String> paramsMap, ResponseCallback<GroupInvestListJsonDataModel> handler) {
        com.garrira.android.v2.app.api.GroupInvestApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.GroupInvestApi.class, ApiClient.ResponseType.Json);
        api.getGroupInvestList(paramsMap, handler);
    }

    /**
     * The pre-check call; the callback receives a GroupInvestPreCheckJsonDataModel.
     */
    public static void getGroupInvestPreCheck(Map<String, String> paramsMap, ResponseCallback<GroupInvestPreCheckJsonDataModel> handler) {
        com.garrira.android.v2.app.api.GroupInvestApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.GroupInvestApi.class, ApiClient.ResponseType.Json);
        api.getGroupInvestPreCheck(paramsMap, handler);
    }

    /**
     * Loads the detail; the callback receives a GroupInvestDetailJsonDataModel.
     */
    public static void getGroupInvestDetail(Map<String, String> paramsMap, ResponseCallback<GroupInvestDetailJsonDataModel> handler) {
        com.garrira.android.v2.app.api.GroupInvestApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.GroupInvestApi.class, ApiClient.ResponseType.Json);
        api.getGroupInvestDetail(paramsMap, handler);
    }

    /**
     * The KYC check; the callback receives a GroupInvestKycCheckJsonDataModel.
     */
    public static void getGroupInvestKycCheck(Map<String, String> paramsMap, ResponseCallback<GroupInvestKycCheckJsonDataModel> handler) {
        com.garrira.android.v2.app.api.GroupInvestApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.GroupInvestApi.class, ApiClient.ResponseType.Json);
        api.getGroupInvestKycCheck(paramsMap, handler);
    }

    /**
     * Loads the product risk data; the callback receives a ProductRiskJsonDataModel.
     */
    public static void getProductRisk(Map<String, String> paramsMap, ResponseCallback<ProductRiskJsonDataModel> handler) {
        com.garrira.android.v2.app.api.GroupInvestApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.GroupInvestApi.class, ApiClient.ResponseType.Json);
        api.getProductRisk(paramsMap, handler);
    }

    /**
     * Loads the invest payment data; the callback receives a ProductInvestPaymentJsonDataModel.
     */
    public static void getProductInvestPayment(Map<String, String> paramsMap, ResponseCallback<ProductInvestPaymentJsonDataModel> handler) {
        com.garrira.android.v2.app.api.GroupInvestApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.GroupInvestApi.class, ApiClient.ResponseType.Json);
        api.getProductInvestPayment(paramsMap, handler);
    }

    /**
     * The invest submission; the callback receives a GroupInvestJsonDataModel.
     */
    public static void getGroupInvest(Map<String, String> paramsMap, ResponseCallback<GroupInvestJsonDataModel> handler) {
        com.garrira.android.v2.app.api.GroupInvestApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.GroupInvestApi.class, ApiClient.ResponseType.Json);
        api.getGroupInvest(paramsMap, handler);
    }

    /**
     * Loads the success page data; the callback receives a GroupInvestSuccessJsonDataModel.
     */
    public static void getGroupInvestSuccess(Map<String, String> paramsMap, ResponseCallback<GroupInvestSuccessJsonDataModel> handler) {
        com.garrira.android.v2.app.api.GroupInvestApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.GroupInvestApi.class, ApiClient.ResponseType.Json);
        api.getGroupInvestSuccess(paramsMap, handler);
    }

    /**
     * Loads the user's own list; the callback receives a MyGroupInvestListJsonDataModel.
     */
    public static void getMyGroupInvestList(Map<String, String> paramsMap, ResponseCallback<MyGroupInvestListJsonDataModel> handler) {
        com.garrira.android.v2.app.api.GroupInvestApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.GroupInvestApi.class, ApiClient.ResponseType.Json);
        api.getMyGroupInvestList(paramsMap, handler);
    }

    /**
     * 普通产品详情
     */
    public static void getCommonInvestDetail(Map<String, String> paramsMap, ResponseCallback<CommonInvestDetailJsonDataModel> handler) {
        // Goes through the same group-invest interface even for the common product detail.
        com.garrira.android.v2.app.api.GroupInvestApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.GroupInvestApi.class, ApiClient.ResponseType.Json);
        api.getCommonInvestDetail(paramsMap, handler);
    }
}
