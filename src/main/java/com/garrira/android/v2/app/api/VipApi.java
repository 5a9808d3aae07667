/*
 * Fetches VIP agent info and a VIP service popup. This is the only interface here marked with
 * ApiService.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.ApiService;
import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.other.VipAgentJsonDataModel;
import com.garrira.android.v2.app.api.entity.other.VipServicePopJsonDataModel;
import com.garrira.android.v2.base.net.ModelCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;

@ApiService
public interface VipApi {
    /**
     * A parameterless GET on the /api/m-my path. getVipServicePop instead uses the private mapp
     * form POST with a requestCode.
     */
    @GET("/api/m-my/service/account/getVipAgent")
    void getVipAgent(ModelCallback<VipAgentJsonDataModel> callback);

    @CustomAnnotation(key = "requestCode", value = "M7555")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getVipServicePop(@FieldMap Map<String, String> fieldMap, ModelCallback<VipServicePopJsonDataModel> callback);

}
