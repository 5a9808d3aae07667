/*
 * Declares the HTTP endpoints as a Retrofit interface. Each method is asynchronous: it takes a
 * parameter map and a callback instead of returning a value. The four /common endpoints send
 * form-encoded fields and answer as raw strings through StringCallback. The /m-facesign endpoints
 * use query maps for GETs and form fields for POSTs, and deliver typed models.
 */
package com.android.pa.pavideosign.imp;

import com.android.pa.pavideosign.data.RepeatDataModel;
import com.android.pa.pavideosign.data.VideoArgsModel;
import com.android.pa.pavideosign.model.FaceTokenJsonCallBack;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.StringCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.QueryMap;

public interface VideoAPI {
    @FormUrlEncoded
    @POST("/common/clientInit.do")
    void getExtensionData(@FieldMap Map<String, String> params, StringCallback<String> fcb);

    @FormUrlEncoded
    @POST("/common/releaseExtension.do")
    void releasePort(@FieldMap Map<String, String> params, StringCallback<String> fcb);

    @FormUrlEncoded
    @POST("/common/registExtension.do")
    void refreshPort(@FieldMap Map<String, String> params, StringCallback<String> fcb);

    @FormUrlEncoded
    @POST("/common/call.do")
    void callDo(@FieldMap Map<String, String> params, StringCallback<String> fcb);

    /**
     * The token reply goes through FaceTokenJsonCallBack rather than the ResponseCallback the
     * other facesign calls use.
     */
    @GET("/m-facesign/service/api/facesign/get-token")
    void getToken(@QueryMap Map<String, String> params, FaceTokenJsonCallBack fcb);

    @FormUrlEncoded
    @POST("/m-facesign/service/api/facesign/upload-log")
    void uploadLogInfo(@FieldMap Map<String, String> params, ResponseCallback<JsonModel> rfc);

    @FormUrlEncoded
    @POST("/m-facesign/service/api/facesign/band-sdk-param")
    void uploadCallInfo(@FieldMap Map<String, String> params, ResponseCallback<JsonModel> rfc);

    @GET("/m-facesign/service/api/facesign/is-permit-facesign")
    void checkVideoArgs(@QueryMap Map<String, String> params, ResponseCallback<VideoArgsModel> rfc);

    @GET("/m-facesign/service/api/facesign/get-read-msg")
    void getRepeatText(@QueryMap Map<String, String> params, ResponseCallback<RepeatDataModel> rfc);
}
