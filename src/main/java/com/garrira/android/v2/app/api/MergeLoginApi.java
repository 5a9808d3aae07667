/*
 * Groups seven asynchronous form posts for the merge login flow: token, user info, register, bind,
 * two OTP calls and a final submit. The first six go to the public service path and the last to
 * the private one. Each sends its map as form fields and decodes the reply into the model named by
 * its ResponseCallback type parameter, so the compiler pairs each call with its own model.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.ApiService;
import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.mergelogin.MergeLoginBindJsonModel;
import com.garrira.android.v2.app.api.entity.mergelogin.MergeLoginJsonDataModel;
import com.garrira.android.v2.app.api.entity.mergelogin.MergeLoginRegisterJsonModel;
import com.garrira.android.v2.app.api.entity.mergelogin.MergeLoginTokenJsonModel;
import com.garrira.android.v2.app.api.entity.mergelogin.MergeLoginUserInfoJsonModel;
import com.garrira.android.v2.app.api.entity.other.OTPDynamicCodeDataModel;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

@ApiService
public interface MergeLoginApi {

    // 获取综合门token
    @CustomAnnotation(key = "requestCode", value = "M6050")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void fetchMergeLoginToken(@FieldMap Map<String, String> param, ResponseCallback<MergeLoginTokenJsonModel> responseCallback);

    // 获取综合门用户信息
    @CustomAnnotation(key = "requestCode", value = "M6051")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void fetchMergeLoginUserInfo(@FieldMap Map<String, String> param, ResponseCallback<MergeLoginUserInfoJsonModel> responseCallback);

    // 用综合门注册
    @CustomAnnotation(key = "requestCode", value = "M6052")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void registerMergeLogin(@FieldMap Map<String, String> param, ResponseCallback<MergeLoginRegisterJsonModel> responseCallback);

    // 用综合门绑定存量综合门账户
    @CustomAnnotation(key = "requestCode", value = "M6053")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void bindMergeLogin(@FieldMap Map<String, String> param, ResponseCallback<MergeLoginBindJsonModel> responseCallback);

    // 获取综合门OTP
    @CustomAnnotation(key = "requestCode", value = "M6054")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void fetchMergeLoginOtp(@FieldMap Map<String, String> param, ResponseCallback<OTPDynamicCodeDataModel> responseCallback);


    /**
     * Uses the same OTPDynamicCodeDataModel as fetchMergeLoginOtp, and as the OTP sends in OtpApi,
     * so one reply handler can read any of them; only the request code differs.
     */
    @CustomAnnotation(key = "requestCode", value = "M6055")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void sendMergeLoginOtp(@FieldMap Map<String, String> param, ResponseCallback<OTPDynamicCodeDataModel> responseCallback);
    
    /**
     * This is the only method in this interface that posts to the private path rather than the
     * public one, and the only one that decodes into MergeLoginJsonDataModel.
     */
    @CustomAnnotation(key = "requestCode", value = "M6056")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void submitMergeLogin(@FieldMap Map<String, String> param, ResponseCallback<MergeLoginJsonDataModel> responseCallback);
}
