/*
 * Requests public configuration by form-POSTing the caller's fields to the public service path,
 * not the private one. The raw JSON result goes to a JsonCallback.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.base.net.callback.JsonCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface PublicInfoApi {
    /**
     * 公共配置类（公共规则）
     */
    @CustomAnnotation(key = "requestCode", value = "M8004")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void queryPublicInfo(@FieldMap Map<String, String> fieldMap, JsonCallback callback);

}
