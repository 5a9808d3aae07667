/*
 * Static entry points for four discovery endpoints. Each call gets a DiscoveryApi client from
 * ApiClient with a JSON response type, turns the caller's data string into request parameters with
 * UrlBuilder.buildParams, and hands over the callback. The callback receives the typed model, and
 * the methods themselves return nothing.
 */
package com.garrira.android.v2.app.discovery.network;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.DiscoveryApi;
import com.garrira.android.v2.app.api.entity.discovery.DiscoveryJsonDataModel;
import com.garrira.android.v2.app.api.entity.discovery.DiscoveryMissionRewardDataModel;
import com.garrira.android.v2.app.api.entity.discovery.LumiSignInStatusJsonDataModel;
import com.garrira.android.v2.app.api.entity.discovery.VipUncommonJsonDataModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;

public class DiscoveryRequest {

    public static void fetchDiscovery(String data,
                                      ResponseCallback<DiscoveryJsonDataModel> callback) {

        ApiClient.requestAs(DiscoveryApi.class, ApiClient.ResponseType.Json)
                .loadDiscovery(UrlBuilder.buildParams(data), callback);
    }

    public static void fetchSignInStatus(String params,
                                         ResponseCallback<LumiSignInStatusJsonDataModel> callback) {

        ApiClient.requestAs(DiscoveryApi.class, ApiClient.ResponseType.Json)
                .loadSignInStatus(UrlBuilder.buildParams(params), callback);
    }

    public static void fetchMissionReward(String params,
                                          ResponseCallback<DiscoveryMissionRewardDataModel> callback) {

        ApiClient.requestAs(DiscoveryApi.class, ApiClient.ResponseType.Json)
                .loadMissionReward(UrlBuilder.buildParams(params), callback);
    }


    public static void fetchVipUncommon(String data,
                                        ResponseCallback<VipUncommonJsonDataModel> callback) {

        // VipUncommonController passes its formatted JSON text here as data; this method adds no
        // checks of its own before buildParams.
        ApiClient.requestAs(DiscoveryApi.class, ApiClient.ResponseType.Json)
                .loadVipUncommon(UrlBuilder.buildParams(data), callback);
    }
}
