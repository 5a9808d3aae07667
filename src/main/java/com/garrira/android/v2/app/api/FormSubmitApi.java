/*
 * Declares four asynchronous Retrofit form posts that all go to the same private service path, so
 * the path alone never picks the operation. Each call encodes the caller's map as form fields and
 * passes the reply undecoded to a RawResponseCallback, leaving parsing to the caller.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.base.net.callback.RawResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Each method is told apart by the requestCode of its annotation.
 * Replies go to a RawResponseCallback rather than a typed model callback.
 */
public interface FormSubmitApi {

    @CustomAnnotation(key = "requestCode", value = "M2005")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getFormList(@FieldMap Map<String, String> param, RawResponseCallback responseCallback);

    /**
     * submitForm and cancelForm fix only path, encoding and request code, so every business field
     * has to be in the caller's map; nothing here checks which keys are present.
     */
    @CustomAnnotation(key = "requestCode", value = "M2101")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void submitForm(@FieldMap Map<String, String> param, RawResponseCallback responseCallback);

    @CustomAnnotation(key = "requestCode", value = "M2007")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void cancelForm(@FieldMap Map<String, String> param, RawResponseCallback responseCallback);

    @CustomAnnotation(key = "requestCode", value = "M2008")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getFormDetail(@FieldMap Map<String, String> param, RawResponseCallback responseCallback);
}
