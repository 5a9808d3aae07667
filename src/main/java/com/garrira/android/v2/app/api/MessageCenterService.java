/*
 * Declares the message-center requests: the unread count, one message's detail, the message list
 * and the message categories. All four POST the caller's form field map to the same private
 * service path. Only the requestCode value on each one tells them apart. Each answer is parsed
 * into the model named by its ResponseCallback and delivered to that callback, not returned.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.myaccount.MessageCenterCategoryModel;
import com.garrira.android.v2.app.api.entity.myaccount.MessageCenterModel;
import com.garrira.android.v2.app.api.entity.myaccount.MessageUnReadModel;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface MessageCenterService {

    @CustomAnnotation(key = "requestCode", value = "M1001")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void fetchUnreadMessageCount(@FieldMap Map<String, String> param, ResponseCallback<MessageUnReadModel> responseCallback);

    /**
     * Unlike the other three, the detail answer is left as a generic JsonModel, so the caller
     * reads its fields without a typed model.
     */
    @CustomAnnotation(key = "requestCode", value = "M1002")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void fetchMessageDetail(@FieldMap Map<String, String> param, ResponseCallback<JsonModel> responseCallback);

    @CustomAnnotation(key = "requestCode", value = "M1003")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void fetchMessageCenter(@FieldMap Map<String, String> param, ResponseCallback<MessageCenterModel> responseCallback);

    @CustomAnnotation(key = "requestCode", value = "M1004")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void fetchMessageCategories(@FieldMap Map<String, String> param, ResponseCallback<MessageCenterCategoryModel> responseCallback);
}
