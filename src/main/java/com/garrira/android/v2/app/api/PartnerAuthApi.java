/*
 * Declares the two requests of a partner authorization, used in order. The first answers with a
 * typed model, and the second, sent once the user has authorized, answers with a generic
 * JsonModel. Both POST the caller's form field map to the shared private service path, where only
 * the requestCode value tells them apart.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.myaccount.PingAnAuthModel;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface PartnerAuthApi {

    //获取授权链接
    @CustomAnnotation(key = "requestCode", value = "M8106")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getPartnerAuth(@FieldMap Map<String, String> param, ResponseCallback<PingAnAuthModel> responseCallback);

    //授权完成之后查询结果
    @CustomAnnotation(key = "requestCode", value = "M8107")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void submitPartnerAuth(@FieldMap Map<String, String> param, ResponseCallback<JsonModel> responseCallback);

}
