/*
 * Sends a prepared string body to the pagsec path and reports the result to an untyped
 * HttpCallback.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.v2.base.net.HttpCallback;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.mime.TypedString;

public interface PagSecApi {
    @POST("/mapp/pagsec")
    void submitPagSecData(@Body TypedString data,HttpCallback callback);
}
