/*
 * Fetches any page path with a GET and passes the body to a StringCallback.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.ApiService;
import com.garrira.android.v2.base.net.StringCallback;

import retrofit.http.GET;
import retrofit.http.Path;

@ApiService
public interface PageUrlApi {

    /**
     * With encode set to false, slashes and query text are kept, so a pageUrl of a/b?x=1 requests
     * /a/b?x=1.
     */
    @GET("/{url}")
    void getPageByUrl(
            @Path(value = "url", encode = false) String pageUrl,
            StringCallback stringCallback);
}
