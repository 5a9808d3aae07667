/*
 * Renames HttpCallback's onResult hook to onResponse, passing the same four values, and carries a
 * callbackId set by the caller that this class never reads itself.
 */
package com.garrira.android.v2.base.net.callback;

import android.app.Activity;

import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.model.LoadingOptions;

/**
 * HttpCallback whose result comes as onResponse, with an id the caller may tag it with.
 */
public abstract class NetCallback extends HttpCallback {

    /**
     * Null until setCallbackId is called.
     */
    private String callbackId;

    public NetCallback() {
    }

    public NetCallback(Activity activity) {
        super(activity);
    }

    public NetCallback(LoadingOptions loadingOptions) {
        super(loadingOptions);
    }

    @Override
    public void onResult(boolean ok, String code, String body, NetResponse response) {
        // Subclasses that override onResponse instead of onResult get the same ok flag, code, body
        // and response.
        onResponse(ok, code, body, response);
    }

    public void onResponse(boolean isSuccess, String code, String responseData, NetResponse response) {
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getCallbackId() {
        return callbackId;
    }
}
