/*
 * Fetches a page as a string from any URL through PageUrlApi; send is only another name for
 * fetchInfo.
 */
package com.garrira.android.v2.app.user.remote;

import com.garrira.android.v2.app.api.PageUrlApi;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.StringCallback;

public class InfoApi {

    public static void fetchInfo(String url, StringCallback callback) {
        ApiClient.request(PageUrlApi.class).getPageByUrl(url, callback);
    }

    public static void send(String url, StringCallback callback) {
        fetchInfo(url, callback);
    }
}
