/*
 * Loads share data: it gets the share service interface from ApiClient and forwards the caller's
 * map and callback to loadShareData.
 */
package com.garrira.android.v2.app.finance.remote;

import com.garrira.android.v2.app.api.entity.finance.ShareDataModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

public class ShareApi {

    public static void getShareInfo(Map<String, String> paramsMap, ResponseCallback<ShareDataModel> handler) {
        com.garrira.android.v2.app.api.ShareApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.ShareApi.class, ApiClient.ResponseType.Json);
        api.loadShareData(paramsMap, handler);
    }
}
