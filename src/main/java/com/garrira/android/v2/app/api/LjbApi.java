/*
 * Declares five asynchronous form-encoded Retrofit 1 POSTs, each told apart by its requestCode in
 * CustomAnnotation; the @FieldMap entries become form fields, and the typed result arrives through
 * the ResponseCallback.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.myaccount.CheckLjbPromotionJsonDataModel;
import com.garrira.android.v2.app.api.entity.myaccount.LjbContactJsonModel;
import com.garrira.android.v2.app.api.entity.myaccount.LjbOpenJsonDataModel;
import com.garrira.android.v2.app.api.entity.myaccount.LjbOpenModel;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The first three requests go to /mapp/service/v2/private and the last two to
 * /mapp/service/private, so moving an operation between groups changes its path as well as its
 * code. requestLjbPromotionCheck returns the same CheckLjbPromotionJsonDataModel that
 * AccountApi.getLjbPromotion fetches by GET.
 */
public interface LjbApi {
    /**
     * 获取联系信息
     */
    @CustomAnnotation(key = "requestCode", value = "M3040")
    @FormUrlEncoded
    @POST("/mapp/service/v2/private")
    void requestLjbContact(@FieldMap Map<String, String> params, ResponseCallback<LjbContactJsonModel> callback);

    /**
     * 请求开通
     */
    @CustomAnnotation(key = "requestCode", value = "M3041")
    @FormUrlEncoded
    @POST("/mapp/service/v2/private")
    void requestLjbOpen(@FieldMap Map<String, String> params, ResponseCallback<LjbOpenModel> callback);

    /**
     * 获取开通信息
     */
    @CustomAnnotation(key = "requestCode", value = "M3042")
    @FormUrlEncoded
    @POST("/mapp/service/v2/private")
    void requestLjbOpenData(@FieldMap Map<String, String> params, ResponseCallback<LjbOpenJsonDataModel> callback);

    /**
     * 检查推广信息
     */
    @CustomAnnotation(key = "requestCode", value = "M2185")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void requestLjbPromotionCheck(@FieldMap Map<String, String> params, ResponseCallback<CheckLjbPromotionJsonDataModel> callback);

    /**
     * 注册
     */
    @CustomAnnotation(key = "requestCode", value = "M2186")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void requestLjbRegister(@FieldMap Map<String, String> params, ResponseCallback<JsonModel> callback);
}
