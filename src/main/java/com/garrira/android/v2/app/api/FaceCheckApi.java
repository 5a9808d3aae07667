/*
 * Declares the face-recognition endpoints: whether the feature is open, fetching a task and extra
 * data, submitting a check, reading the resulting login, fetching the current bank card, updating
 * a limit application, and a face-based security check. Most calls post to a shared /mapp/service
 * path keyed by requestCode. verifyFaceSecurity instead posts to its own path with no request
 * code.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.UpdateLimitApplyModel;
import com.garrira.android.v2.app.api.entity.myaccount.AssetControlSecCommitModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.CurBankCardModel;
import com.garrira.android.v2.app.api.entity.user.LoginJsonDataModel;
import com.garrira.android.v2.app.api.entity.user.facecheck.FaceCheckOpenModel;
import com.garrira.android.v2.app.api.entity.user.facecheck.FaceCheckTaskModel;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * loadCurrentCard fills the same CurBankCardModel as ChangeBankCardApi.getCurBankCard, but under
 * M7315 rather than M7312, so a field change to that model affects both calls.
 */
public interface FaceCheckApi {
    /**
     * 获取人脸识别开通信息
     */
    @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M7308")
    @FormUrlEncoded
    void loadFaceCheckOpen(@FieldMap Map<String, String> params, final ResponseCallback<FaceCheckOpenModel> callback);

    /**
     * submitFaceCheckPrivate and submitFaceCheckPublic send the same requestCode, M7316, and
     * differ only in path. The method chosen decides whether the request goes to the private or
     * the public path.
     */
    @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M7316")
    @FormUrlEncoded
    void submitFaceCheckPrivate(@FieldMap Map<String, String> params, final ResponseCallback<JsonModel> callback);

    @POST("/mapp/service/public")
    @CustomAnnotation(key = "requestCode", value = "M7316")
    @FormUrlEncoded
    void submitFaceCheckPublic(@FieldMap Map<String, String> params, final ResponseCallback<JsonModel> callback);

    /**
     * 获取登录结果
     */
    @POST("/mapp/service/public")
    @CustomAnnotation(key = "requestCode", value = "M7310")
    @FormUrlEncoded
    void loadLoginResult(@FieldMap Map<String, String> params, final ResponseCallback<LoginJsonDataModel> callback);

    /**
     * 获取当前银行卡
     */
    @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M7315")
    @FormUrlEncoded
    void loadCurrentCard(@FieldMap Map<String, String> params, final ResponseCallback<CurBankCardModel> callback);

    /**
    * 获取人脸识别任务
    */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M7311") void loadFaceCheckTask(@FieldMap Map<String, String> params, ResponseCallback<FaceCheckTaskModel> callback);

    /**
     * Like both submit methods, this parses its response into the base JsonModel and so yields no
     * typed payload.
     */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M7314") void loadFaceCheckExtra(@FieldMap Map<String, String> params, ResponseCallback<JsonModel> callback);

    /**
    * 更新限额申请
    */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M8121") void updateLimitApply(@FieldMap Map<String, String> params, ResponseCallback<UpdateLimitApplyModel> callback);

    /**
    * 人脸识别安全验证
    */
    @FormUrlEncoded @POST("/api/m-my/service/security/securityAuth/face")
    void verifyFaceSecurity(@FieldMap Map<String, String> params, ResponseCallback<AssetControlSecCommitModel> callback);

}
