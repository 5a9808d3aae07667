/*
 * Groups three asynchronous form-encoded POSTs to /mapp/service/private, told apart only by their
 * requestCode values.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.lumi.LumiDetailListModel;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.callback.RawCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Lumi的相关接口
 */
public interface LumiApi {
    /**
     * Like submitLumiConfirm, this call takes a RawCallback, so its caller handles the unparsed
     * response; only the detail list is parsed into LumiDetailListModel.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M5024")
    @POST("/mapp/service/private")
    void submitLumiRequest(@FieldMap Map<String, String> formData, RawCallback callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M6120")
    @POST("/mapp/service/private")
    void requestLumiDetailList(@FieldMap Map<String, String> formData, ResponseCallback<LumiDetailListModel> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M5025")
    @POST("/mapp/service/private")
    void submitLumiConfirm(@FieldMap Map<String, String> formData, RawCallback callback);
}
