/*
 * Sends the full-screen ad config request: UrlBuilder turns the JSON string into form parameters,
 * which are posted through a FullScreanAdApi obtained from ApiClient with JSON response handling.
 */
package com.garrira.android.fullscreanad.request;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.fullscreanad.api.FullScreanAdApi;
import com.garrira.android.v2.app.api.entity.fullscreanad.FullScreanAdConfigModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;

/**
 * 全屏广告配置请求
 */
public class FullScreanAdRequest {
    /**
     * 全屏广告配置请求
     */
    public static void requestConfig(String jsonString, ResponseCallback<FullScreanAdConfigModel> callback) {
        // The result reaches the caller only through the callback; nothing is returned or cached
        // here.
        ApiClient.requestAs(FullScreanAdApi.class, ApiClient.ResponseType.Json)
                .requestConfig(UrlBuilder.buildParams(jsonString), callback);
    }
}
