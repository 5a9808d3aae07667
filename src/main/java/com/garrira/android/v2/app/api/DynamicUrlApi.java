/*
 * Sends form POSTs or plain GETs to a path chosen at call time, relative to the adapter's base
 * URL.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.v2.base.net.callback.RawResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface DynamicUrlApi {

    @FormUrlEncoded
    @POST("/{url}")
    public void postByUrl(@Path(value="url",encode=false) String url, @FieldMap Map<String, String> map, RawResponseCallback callback);

    @GET("/{url}")
    public void getByUrl(@Path(value="url",encode=false) String url, RawResponseCallback callback);

}
