/*
 * Declares two asynchronous form posts to the private service path, one to read the message
 * subscription and one to update it. They differ only by requestCode and reply type.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.myaccount.MsgSubscribeJsonModel;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * updateMsgSubscribe decodes into the base JsonModel rather than a subscription model, so callers
 * get only the fields JsonModel declares.
 */
public interface MsgSubscribeApi {

    /**
     * 短信订阅
     */
    @CustomAnnotation(key = "requestCode", value = "M9005")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getMsgSubscribe(@FieldMap Map<String, String> param, ResponseCallback<MsgSubscribeJsonModel> responseCallback);

    /**
     * 短信订阅确认
     */
    @CustomAnnotation(key = "requestCode", value = "M9006")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void updateMsgSubscribe(@FieldMap Map<String, String> param, ResponseCallback<JsonModel> responseCallback);
}
