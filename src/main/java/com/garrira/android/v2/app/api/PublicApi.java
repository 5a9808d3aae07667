/*
 * Declares one asynchronous form-encoded POST to /mapp/service/public, identified by requestCode
 * M2130, whose response comes back unparsed through a RawCallback.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.base.net.callback.RawCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * 公共模块接口
 */
public interface PublicApi {

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M2130")
    @POST("/mapp/service/public")
    void send(@FieldMap Map<String, String> formData, RawCallback callback);
}
