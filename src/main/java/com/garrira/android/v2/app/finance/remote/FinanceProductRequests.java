/*
 * Sends the product-list requests: investment lists, filter and sort options, home finance titles,
 * quick-invest data, star products, tag descriptions, and the new-user and old-user lists. Each
 * static method gets a ProductListApi service from ApiClient.requestAs, in Json response mode
 * except in loadStringResponse, and hands its params and callback to one service method. Most
 * string inputs are first turned into a parameter map by UrlBuilder.buildParams, while map inputs
 * are passed through as given. No state is kept between calls, and only loadProductList and
 * loadProductListByPage do work of their own before sending.
 */
package com.garrira.android.v2.app.finance.remote;

import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.CategoryInvestListDateModel;
import com.garrira.android.v2.app.api.entity.finance.FastInvestDataModel;
import com.garrira.android.v2.app.api.entity.finance.HomeFinanceTitleJsonModel;
import com.garrira.android.v2.app.api.entity.finance.NewUserInvestModel;
import com.garrira.android.v2.app.api.entity.finance.OldUserInvestModel;
import com.garrira.android.v2.app.api.entity.other.BestOptionInvestDadaModel;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;
import com.garrira.android.v2.app.api.gson.ProductListGson;
import com.garrira.android.v2.app.api.gson.TagDescriptionModel;
import com.garrira.android.v2.app.api.ProductListApi;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.StringCallback;
import com.garrira.android.codec.UrlBuilder;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投资列表、投资项目排序筛选、模块首位标签图片、快速投资模块数据、明星产品、大分类产品列表标签描述
 */
public class FinanceProductRequests {

    /**
     * 返回字符串响应的接口
     */
    public static void loadStringResponse(String url, StringCallback<String> callback) {
        // The url string goes through UrlBuilder.buildParams and is sent as the parameter map of
        // getPublicString; the String response type matches the StringCallback, so the callback
        // receives text rather than a parsed model.
        ApiClient.requestAs(ProductListApi.class, ApiClient.ResponseType.String)
                .getPublicString(UrlBuilder.buildParams(url), callback);
    }

    /**
     * 加载投资列表数据，包括首页宙斯模块和投资页面
     */
    public static void loadProductList(String actionUrl, Map<String, String> params, ResponseCallback<ProductListGson> callback) {
        ProductListApi service = ApiClient.requestAs(ProductListApi.class, ApiClient.ResponseType.Json);

        //如果请求链接不为空那就直接请求链接
        if (StringUtils.isNotEmpty(actionUrl)) {
            service.postProductList(actionUrl, params, callback);
        } else if (params != null) {
            //由listType判断请求首页还是投资页面接口
            String value = params.get("params");
            if (StringUtils.isNotEmpty(value)) {
                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(value);
                    // optString returns "" when listType is absent, so the request still goes out
                    // with an empty type.
                    String listType = jsonObject.optString("listType");
                    service.getProductListByType(listType, params, callback);
                } catch (JSONException e) {
                    // A parse failure is only printed, so no request is made and the callback is
                    // never invoked from here.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 产品列表筛选排序数据
     */
    public static void loadFilterSorts(String actionUrl, Map<String, String> params, ResponseCallback<FilterSortsGson> callback) {
        ProductListApi service = ApiClient.requestAs(ProductListApi.class, ApiClient.ResponseType.Json);
        // This follows the same rule as loadProductList: a non-empty actionUrl posts there,
        // otherwise the default filter and sort endpoint is used, and params are passed on even
        // when null.
        if (StringUtils.isNotEmpty(actionUrl)) {
            service.postFilterSorts(actionUrl, params, callback);
        } else {
            service.getFilterSorts(params, callback);
        }
    }

    /**
     * 产品列表分页请求
     */
    public static void loadProductListByPage(
            String productID,
            String productCategory,
            int currentPage,
            ResponseCallback<ProductListGson> callback) {
        ProductListApi service = ApiClient.requestAs(ProductListApi.class, ApiClient.ResponseType.Json);
        // The query is built as a JSON object; for example currentPage 2 gives
        // {"productCategory":…,"productId":…,"source":"android","currentPage":"2","pageSize":"15"}.
        // The page size is fixed at 15 and the page number is sent as text.
        JSONObject paramsJsonObj = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a null productCategory or
            // productID is left out of the request instead of being sent as null.
            paramsJsonObj.put("productCategory", productCategory);
            paramsJsonObj.put("productId", productID);
            paramsJsonObj.put("source", "android");
            paramsJsonObj.put("currentPage", String.valueOf(currentPage));
            paramsJsonObj.put("pageSize", "15");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON object is turned into text and then into the parameter map by buildParams, the
        // same form the other string-based requests use.
        service.getProductList(UrlBuilder.buildParams(NBSJSONObjectInstrumentation.toString(paramsJsonObj)), callback);
    }

    /**
     * 首页理财标题数据
     */
    public static void loadHomeFinanceTitle(String paramsJsonStr, ResponseCallback<HomeFinanceTitleJsonModel> callback) {
        ProductListApi service = ApiClient.requestAs(ProductListApi.class, ApiClient.ResponseType.Json);
        // The caller supplies the JSON text, which is converted to the parameter map without being
        // changed.
        service.getHomeFinanceTitle(UrlBuilder.buildParams(paramsJsonStr), callback);
    }

    /**
     * 投资页面检查模块首位标签是否有快速投资数据
     */
    public static void loadFastInvestData(String productCategory, ResponseCallback<FastInvestDataModel> callback) {
        ProductListApi service = ApiClient.requestAs(ProductListApi.class, ApiClient.ResponseType.Json);
        // The productCategory string itself is what goes into buildParams, so the caller must pass
        // it in the form the endpoint reads.
        service.getFastInvest(UrlBuilder.buildParams(productCategory), callback);
    }

    /**
     * 明星产品数据加载
     */
    public static void loadBestOptionInvest(Map<String, String> params, ResponseCallback<BestOptionInvestDadaModel> callback) {
        ProductListApi service = ApiClient.requestAs(ProductListApi.class, ApiClient.ResponseType.Json);
        // Unlike most methods here, this one takes an already built map and forwards it unchanged.
        service.getBestOptionInvest(params, callback);
    }

    /**
     * 大分类产品列表本息保障标签、期限标签描述接口
     */
    public static void loadCategoryInvestList(String params, ResponseCallback<CategoryInvestListDateModel> callback) {
        ProductListApi service = ApiClient.requestAs(ProductListApi.class, ApiClient.ResponseType.Json);
        // The caller's text is converted with buildParams and sent to getCategoryInvestList.
        service.getCategoryInvestList(UrlBuilder.buildParams(params), callback);
    }

    /**
     * 加载触发标签描述
     */
    public static void loadTagDescription(String params, ResponseCallback<TagDescriptionModel> callback) {
        ProductListApi service = ApiClient.requestAs(ProductListApi.class, ApiClient.ResponseType.Json);
        // This works the same way as loadCategoryInvestList, but goes to getTagDescription.
        service.getTagDescription(UrlBuilder.buildParams(params), callback);
    }

    /**
     * 获取新手专享投资列表
     */
    public static void loadNewUserInvest(String params, ResponseCallback<NewUserInvestModel> callback) {
        ProductListApi service = ApiClient.requestAs(ProductListApi.class, ApiClient.ResponseType.Json);
        // New-user and old-user lists use separate service methods with the same string-to-map
        // conversion.
        service.getNewUserInvest(UrlBuilder.buildParams(params), callback);
    }
    /**
     * 老手专属专享投资列表
     */
    public static void loadOldUserInvest(String params, ResponseCallback<OldUserInvestModel> callback) {
        ProductListApi service = ApiClient.requestAs(ProductListApi.class, ApiClient.ResponseType.Json);
        service.getOldUserInvest(UrlBuilder.buildParams(params), callback);
    }
}
