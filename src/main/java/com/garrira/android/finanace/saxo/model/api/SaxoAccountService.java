/*
 * Declares the four account endpoints for Retrofit's callback-style API, so each call returns
 * nothing and delivers its result to the callback. The three GET calls send the map as query
 * parameters, while openAccount posts the same kind of map as form-encoded fields.
 */
package com.garrira.android.finanace.saxo.model.api;

import com.garrira.android.v2.app.api.entity.saxo.SaxoAccount;
import com.garrira.android.v2.app.api.entity.saxo.SaxoDicConifg;
import com.garrira.android.v2.app.api.entity.saxo.SaxoStatus;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.QueryMap;

/**
 * Saxo API.
 */
public interface SaxoAccountService {

    /**
     * The map comes from SaxoAccountApi.toParamMap, so the request carries one query parameter
     * holding the serialized JSON.
     */
    @GET("/m-saxo/service/account/status")
    void queryStatus(@QueryMap Map<String, String> map, ResponseCallback<SaxoStatus> callback);

    @GET("/m-saxo/service/account/get-data-dict")
    void queryDataDict(@QueryMap Map<String, String> map, ResponseCallback<SaxoDicConifg> callback);

    @GET("/m-saxo/service/account/query-account-info")
    void queryAccountInfo(@QueryMap Map<String, String> map, ResponseCallback<SaxoAccount> callback);

    @FormUrlEncoded
    @POST("/m-saxo/service/account/open-request")
    void openAccount(@FieldMap Map<String, String> map, ResponseCallback<JsonModel> callback);
}
