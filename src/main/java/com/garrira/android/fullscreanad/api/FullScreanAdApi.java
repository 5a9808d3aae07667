/*
 * Declares the Retrofit endpoint that fetches the full-screen ad configuration: a form-encoded
 * POST whose fields come from a map, with the parsed FullScreanAdConfigModel delivered
 * asynchronously to the callback rather than returned.
 */
package com.garrira.android.fullscreanad.api;

import com.garrira.android.http.annotation.ApiService;
import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.fullscreanad.FullScreanAdConfigModel;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

@ApiService
public interface FullScreanAdApi {
    /**
     * 请求广告配置
     */
    @CustomAnnotation(key = "requestCode", value = "K1010")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void requestConfig(@FieldMap Map<String, String> params,
                         ResponseCallback<FullScreanAdConfigModel> callback);

}
