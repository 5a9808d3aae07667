package com.garrira.android.v2.base.net.callback;

import android.app.Activity;

import com.garrira.android.v2.base.net.ContextAwareCallback;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.model.LoadingOptions;

/**
 * Callback of a raw text answer: success and failure both end in callback(url, body, response);
 * the response tells the HTTP status (-101 when the server was not reached) and holds the body.
 */
public abstract class SimpleCallback extends ContextAwareCallback<String> {

    public SimpleCallback() {
        super((Activity) null);
    }

    public SimpleCallback(Activity activity) {
        super(activity);
    }

    public SimpleCallback(LoadingOptions loadingOptions) {
        super(loadingOptions);
    }

    @Override
    public void onSuccess(String body, NetResponse netResponse) {
        netResponse.setContent(body);
        callback(netResponse.getUrl(), body, netResponse);
    }

    @Override
    public void onFailure(NetResponse netResponse) {
        callback(netResponse.getUrl(), netResponse.getContent(), netResponse);
    }

    public abstract void callback(String url, String body, NetResponse response);
}
