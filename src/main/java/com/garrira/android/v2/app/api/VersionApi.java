/*
 * Checks for app and resource updates with plain GETs whose results come back as JSON.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.v2.base.net.callback.JsonCallback;

import retrofit.http.GET;
import retrofit.http.Query;

public interface VersionApi {

    /**
     * The platform query is fixed in the path. The parameter named versionCode is sent as
     * resourceVersion.
     */
    @GET("/service/version/get-update-info?platform=ANDROID")
    void getUpdateInfo(@Query("appVersion") String versionName,
                             @Query("resourceVersion") String versionCode,
                             JsonCallback callback);

    @GET("/mres/v")
    void getResourceVersion(@Query("ver") String versionCode,
                            JsonCallback callback);

}
