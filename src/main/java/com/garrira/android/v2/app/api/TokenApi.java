/*
 * Gets a device id and validates a token against it. validateToken sends both ids as query
 * parameters on a GET.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.v2.base.net.callback.JsonCallback;

import retrofit.http.GET;
import retrofit.http.Query;

public interface TokenApi {
    @GET("/service/token/get-device-id")
    void getDeviceId(JsonCallback callback);

    @GET("/service/token/validate")
    void validateToken(@Query("tokenId") String tokenId,
                       @Query("deviceId") String deviceId,
                       JsonCallback callback);
}
