/*
 * Declares asynchronous Retrofit calls for a signed-in user's account data. Each method
 * form-encodes the caller's field map and POSTs it to the same private service path, so the
 * requestCode in each CustomAnnotation is what tells the calls apart in these declarations. Every
 * method returns void, and its result is handed to the callback passed as the last argument.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.myaccount.AssetControlSwitchModel;
import com.garrira.android.v2.app.api.entity.myaccount.mobiletoken.TokenStatusDataModel;
import com.garrira.android.v2.app.api.entity.user.UserInfoDataModel;
import com.garrira.android.v2.base.net.HttpCallback;
import com.garrira.android.v2.base.net.ModelCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LuJsonV2;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface AccountApi2 {
    /**
     * 获取账户安全设置
     */
    @CustomAnnotation(key = "requestCode", value = "M7309")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getUserSafeInfo(@FieldMap Map<String, String> fieldMap, ModelCallback<JsonModel> callback);

    @CustomAnnotation(key = "requestCode", value = "M2111")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getUserInfo(@FieldMap Map<String, String> fieldMap, ModelCallback<UserInfoDataModel> callback);

    /**
     * Unlike its neighbours, this call takes an HttpCallback typed on LuJsonV2 wrapping
     * AssetControlSwitchModel. The caller therefore receives the model inside that envelope type
     * instead of through a ModelCallback.
     */
    @CustomAnnotation(key = "requestCode", value = "M7345")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getAssetControlSwitch(@FieldMap Map<String, String> fieldMap, HttpCallback<LuJsonV2<AssetControlSwitchModel>> callback);

    @CustomAnnotation(key = "requestCode", value = "M7335")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getTokenStatus(@FieldMap Map<String, String> fieldMap, ModelCallback<TokenStatusDataModel> callback);

}
