/*
 * Fetches VIP data through VipApi: the page behind a VIP service offer and the dedicated VIP
 * agent, each with one JSON-mode call.
 */
package com.garrira.android.v2.app.finance.remote;

import com.garrira.android.v2.app.api.VipApi;
import com.garrira.android.v2.app.api.entity.other.VipAgentJsonDataModel;
import com.garrira.android.v2.app.api.entity.other.VipServicePopJsonDataModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

public class VipRequests {

    /**
     * Vip优惠服务对应页面
     */
    public static void loadVipServicePop(Map<String, String> param, ResponseCallback<VipServicePopJsonDataModel> callback) {
        VipApi service = ApiClient.requestAs(VipApi.class, ApiClient.ResponseType.Json);
        service.getVipServicePop(param, callback);
    }

    /**
     * 获取VIP专属客服
     */
    public static void loadVipAgent(ResponseCallback<VipAgentJsonDataModel> callback) {
        VipApi service = ApiClient.requestAs(VipApi.class, ApiClient.ResponseType.Json);
        // This call takes no params; getVipAgent receives only the callback.
        service.getVipAgent(callback);
    }

}
