/*
 * Groups five settings requests, each posting the caller's map as form fields to the same private
 * path and handing the response to a RawResponseCallback.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.base.net.callback.RawResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface PrivateServiceApi {
    /**
     * All five calls use HTTP POST whatever their names say. The requestCode annotation is the
     * only difference between them, so it alone decides which settings request the map is sent as.
     */
    @FormUrlEncoded
    @CustomAnnotation(key="requestCode",value="M2131")
    @POST("/mapp/service/private")
    void getSettings(@FieldMap Map<String, String> fieldMap, RawResponseCallback callback);

    @FormUrlEncoded
    @CustomAnnotation(key="requestCode",value="M2133")
    @POST("/mapp/service/private")
    void postSettings(@FieldMap Map<String, String> fieldMap, RawResponseCallback callback);

    @FormUrlEncoded
    @CustomAnnotation(key="requestCode",value="M2134")
    @POST("/mapp/service/private")
    void putSettings(@FieldMap Map<String, String> fieldMap, RawResponseCallback callback);

    @FormUrlEncoded
    @CustomAnnotation(key="requestCode",value="M2135")
    @POST("/mapp/service/private")
    void deleteSettings(@FieldMap Map<String, String> fieldMap, RawResponseCallback callback);

    @FormUrlEncoded
    @CustomAnnotation(key="requestCode",value="M2136")
    @POST("/mapp/service/private")
    void patchSettings(@FieldMap Map<String, String> fieldMap, RawResponseCallback callback);

}
