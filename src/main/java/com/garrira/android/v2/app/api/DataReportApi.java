/*
 * Holds two unrelated calls. The first is a form-encoded public config request. The second is a
 * data report whose body is a raw TypedString POSTed as is, instead of form fields.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.base.net.HttpCallback;
import com.garrira.android.v2.base.net.callback.JsonCallback;

import java.util.Map;

import retrofit.http.Body;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.mime.TypedString;

public interface DataReportApi {

    @CustomAnnotation(key = "requestCode", value = "K1001")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void getPublicConfig(@FieldMap Map<String, String> fieldMap, JsonCallback callback);

    /**
     * This call has no requestCode annotation and uses a raw HttpCallback, so its response is not
     * typed here.
     */
    @POST("/mapp/service/dataReport")
    void reportData(@Body TypedString data, HttpCallback callback);

}
