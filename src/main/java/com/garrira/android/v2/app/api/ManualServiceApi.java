/*
 * Declares six asynchronous form-encoded POSTs, all sent to /mapp/service/public instead of a
 * private path and each identified by its requestCode. Map entries become form fields, and each
 * typed result arrives through its ResponseCallback.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.user.CommonContentModel;
import com.garrira.android.v2.app.api.entity.user.ManualServiceApplyModel;
import com.garrira.android.v2.app.api.entity.user.ManualServiceChangePhoneModel;
import com.garrira.android.v2.app.api.entity.user.ManualServicePayUnionResultModel;
import com.garrira.android.v2.app.api.entity.user.ManualServicePreCheckModel;
import com.garrira.android.v2.app.api.entity.user.ManualServiceUploadModel;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ManualServiceApi {

    /**
     * Codes M7320 to M7323 follow each other here, then M7325; M7324 is sent by
     * AccountApi.getPayUnion to /mapp/service/private instead.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7320")
    @POST("/mapp/service/public")
    void requestManualServicePreCheck (@FieldMap Map<String, String> params, ResponseCallback<ManualServicePreCheckModel> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7321")
    @POST("/mapp/service/public")
    void requestManualServiceChangePhone (@FieldMap Map<String, String> params, ResponseCallback<ManualServiceChangePhoneModel> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7322")
    @POST("/mapp/service/public")
    void requestManualServiceUpload (@FieldMap Map<String, String> params, ResponseCallback<ManualServiceUploadModel> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7323")
    @POST("/mapp/service/public")
    void requestManualServiceApply (@FieldMap Map<String, String> params, ResponseCallback<ManualServiceApplyModel> callback);

    /**
     * Reads the PayUnion result through the public path, while AccountApi.getPayUnion fetches
     * PayUnion data privately.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7325")
    @POST("/mapp/service/public")
    void requestManualServicePayUnionResult (@FieldMap Map<String, String> params, ResponseCallback<ManualServicePayUnionResultModel> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7401")
    @POST("/mapp/service/public")
    void requestCommonContent (@FieldMap Map<String, String> params, ResponseCallback<CommonContentModel> callback);
}
