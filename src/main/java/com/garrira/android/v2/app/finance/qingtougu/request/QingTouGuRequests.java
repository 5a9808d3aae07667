/*
 * Links the presenter to the network layer: UrlBuilder turns the filter id into the form parameter
 * map, which is posted through a JSON-typed QingTouGuService proxy, and the response goes to the
 * callback.
 */
package com.garrira.android.v2.app.finance.qingtougu.request;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.entity.finance.qingtougu.QingTouGuModel;
import com.garrira.android.v2.app.finance.qingtougu.api.QingTouGuService;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;

public class QingTouGuRequests {

    public static void fetch(String filterId, ResponseCallback<QingTouGuModel> callback) {
        ApiClient.requestAs(QingTouGuService.class, ApiClient.ResponseType.Json).fetchQingTouGu(UrlBuilder.buildParams(filterId), callback);
    }
}
