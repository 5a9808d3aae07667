/*
 * Lists the home screen requests, each posting the caller's map as form fields. Every call goes to
 * the public path except getConfirmMessage, which uses the private one.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.ConfirmMessageModel;
import com.garrira.android.v2.app.api.entity.other.HomeJsonDataModel;
import com.garrira.android.v2.app.api.entity.other.HomeNoticeDataModel;
import com.garrira.android.v2.app.api.entity.threetree.HomeThreeTreeDataModel;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.callback.RawResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface HomeApi {


    /**
     * Unlike the other calls, this one takes a RawResponseCallback rather than a typed
     * ResponseCallback, so this interface names no result model for it.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "K1004")
    @POST("/mapp/service/public")
    void getHomeSettings(@FieldMap Map<String, String> map, RawResponseCallback callback);


    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M6003")
    @POST("/mapp/service/public")
    void getHome(@FieldMap Map<String, String> map, ResponseCallback<HomeJsonDataModel> callback);

    /**
     * Banners and sections are typed only as the generic JsonModel, so this interface binds them
     * to no specific model and callers read the content from that model.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M6009")
    @POST("/mapp/service/public")
    void getHomeBanners(@FieldMap Map<String, String> map, ResponseCallback<JsonModel> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M6014")
    @POST("/mapp/service/public")
    void getHomeSection(@FieldMap Map<String, String> map, ResponseCallback<JsonModel> callback);

    /**
     * getConfirmMessage is the one private call in this interface, and its ConfirmMessageModel
     * comes from the finance entity package.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M3100")
    @POST("/mapp/service/private")
    void getConfirmMessage(@FieldMap Map<String, String> map, ResponseCallback<ConfirmMessageModel> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M1015")
    @POST("/mapp/service/public")
    void getHomeNotice(@FieldMap Map<String, String> map, ResponseCallback<HomeNoticeDataModel> callback);

    /**
     * getHomeThreeTree uses the same public path as the calls above and returns a
     * HomeThreeTreeDataModel from the threetree entity package.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M6170")
    @POST("/mapp/service/public")
    void getHomeThreeTree(@FieldMap Map<String, String> map, ResponseCallback<HomeThreeTreeDataModel> callback);
}
