/*
 * Static helpers for the auto-invest service calls. Each method turns its input into a parameter
 * map with UrlBuilder, gets the ProductInvestApi service interface from ApiClient with JSON
 * responses, and passes the map and the caller's typed ResponseCallback to the matching endpoint.
 * The results arrive only through that callback.
 */
package com.garrira.android.v2.app.finance.remote;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.entity.finance.AutoInvestContractDataModel;
import com.garrira.android.v2.app.api.entity.finance.AutoInvestDataModel;
import com.garrira.android.v2.app.api.entity.finance.AutoInvestMenuDataModel;
import com.garrira.android.v2.app.api.entity.finance.AutoInvestStatusDataModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

public class AutoInvestApi {
    /**
     * Requests one page of the list with the page size fixed at 10.
     */
    public static void getAutoInvestList(int pageNum, ResponseCallback<AutoInvestDataModel> handler) {
        String pageNumStr = String.valueOf(pageNum);
        String pageSize = "10";
        // Builds the request JSON by hand with a fixed type code and status ALL. For example,
        // pageNum 3 gives {"type":"B2C_REPAY_AUTO_INVEST_WSQB",
        // "status":"ALL","page":"3","pageSize":"10"}. Every value is sent as a string.
        String json = String.format("{\"type\":\"%s\", \"status\":\"ALL\",\"page\":\"%s\",\"pageSize\":\"%s\"}", "B2C_REPAY_AUTO_INVEST_WSQB", pageNumStr, pageSize);
        // Turns the JSON string into the form parameters that the service interface takes.
        Map<String, String> params = UrlBuilder.buildParams(json);
        ApiClient.requestAs(com.garrira.android.v2.app.api.ProductInvestApi.class, ApiClient.ResponseType.Json).getAutoInvest(params, handler);
    }

    /**
     * 查询自动投资状态
     *
     * @param params 自动投资产品参数
     */
    public static void getAutoInvestStatus(String params, ResponseCallback<AutoInvestStatusDataModel> handler) {
        // The caller passes the JSON string itself, and it is converted as is.
        Map<String, String> paramsMap = UrlBuilder.buildParams(params);
        ApiClient.requestAs(com.garrira.android.v2.app.api.ProductInvestApi.class, ApiClient.ResponseType.Json).getAutoInvestStatus(paramsMap, handler);
    }

    /**
     * 查询自动投资菜单
     */
    public static void getAutoInvestMenu(ResponseCallback<AutoInvestMenuDataModel> handler) {
        // The params come from UrlBuilder.buildParams("") because this query takes no input from
        // the caller.
        Map<String, String> paramsMap = UrlBuilder.buildParams("");
        ApiClient.requestAs(com.garrira.android.v2.app.api.ProductInvestApi.class, ApiClient.ResponseType.Json).getAutoInvestMenu(paramsMap, handler);
    }

    /**
     * 自动投资签约
     */
    public static void getAutoInvestContract(ResponseCallback<AutoInvestContractDataModel> handler) {
        // Built the same way as the menu call.
        Map<String, String> paramsMap = UrlBuilder.buildParams("");
        ApiClient.requestAs(com.garrira.android.v2.app.api.ProductInvestApi.class, ApiClient.ResponseType.Json).getAutoInvestContract(paramsMap, handler);
    }

}
