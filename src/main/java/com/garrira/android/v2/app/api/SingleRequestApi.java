/*
 * Declares one asynchronous form post to the public service path under its own requestCode. The
 * param map supplies every field, and the reply reaches the callback undecoded.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.base.net.callback.RawResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface SingleRequestApi {

    @CustomAnnotation(key = "requestCode", value = "M2163")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void submitSingleRequest(@FieldMap Map<String, String> param, RawResponseCallback responseCallback);
}
