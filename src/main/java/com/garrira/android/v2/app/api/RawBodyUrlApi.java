/*
 * Posts a caller-built body to any path with no form encoding, and the body's own MIME type sets
 * the Content-Type.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.v2.base.net.StringCallback;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.mime.TypedInput;

public interface RawBodyUrlApi {

    @POST("/{url}")
    public void postRawByUrl(@Path(value="url",encode=false) String url, @Body TypedInput input, StringCallback callback);

}
