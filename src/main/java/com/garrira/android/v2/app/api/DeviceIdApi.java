/*
 * Fetches a device id with a bare GET. TokenApi.getDeviceId targets the same path.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.v2.base.net.callback.JsonCallback;

import retrofit.http.GET;

public interface DeviceIdApi {

    @GET("/service/token/get-device-id")
    void enqueue(JsonCallback callback);
}
