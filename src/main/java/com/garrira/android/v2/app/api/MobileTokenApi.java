/*
 * Declares the mobile token requests as asynchronous form posts to the private service path, told
 * apart only by their requestCode. Status, open, close, a query on an open, and the close options
 * each decode into the model named by the callback type, and open and query share one model.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.myaccount.mobiletoken.CloseMobileTokenResultModel;
import com.garrira.android.v2.app.api.entity.myaccount.mobiletoken.OpenMobileTokenResultModel;
import com.garrira.android.v2.app.api.entity.myaccount.mobiletoken.TokenCloseOptionModel;
import com.garrira.android.v2.app.api.entity.myaccount.mobiletoken.TokenStatusDetailModel;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface MobileTokenApi {

    /**
     * Reads the current token state into TokenStatusDetailModel; the interface adds no fields, so
     * whatever identifies the user or device must be in the map.
     */
    @CustomAnnotation(key = "requestCode", value = "M7401")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getMobileTokenStatus(@FieldMap Map<String, String> param, ResponseCallback<TokenStatusDetailModel> responseCallback);

    @CustomAnnotation(key = "requestCode", value = "M7339")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void openMobileToken(@FieldMap Map<String, String> param, ResponseCallback<OpenMobileTokenResultModel> responseCallback);

    @CustomAnnotation(key = "requestCode", value = "M7340")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void closeMobileToken(@FieldMap Map<String, String> param, ResponseCallback<CloseMobileTokenResultModel> responseCallback);

    /**
     * Decodes into the same OpenMobileTokenResultModel as openMobileToken, so the reply to an open
     * and to a later query can be read by the same code.
     */
    @CustomAnnotation(key = "requestCode", value = "M7341")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void queryOpenMobileToken(@FieldMap Map<String, String> param, ResponseCallback<OpenMobileTokenResultModel> responseCallback);

    /**
     * closeMobileToken takes only a param map, so an option picked from the TokenCloseOptionModel
     * returned here reaches the server only if the caller puts it into that map.
     */
    @CustomAnnotation(key = "requestCode", value = "M7350")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getTokenCloseOptions(@FieldMap Map<String, String> param, ResponseCallback<TokenCloseOptionModel> responseCallback);

}
