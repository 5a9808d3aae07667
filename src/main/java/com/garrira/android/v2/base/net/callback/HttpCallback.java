/*
 * Sits in the raw text chain between SimpleCallback's callback hook and onResult. It parses the
 * body as a JSON object, takes its code and message, and asks HttpErrorHandler whether the code
 * counts as success. onFinish runs after onResult even if onResult throws.
 */
package com.garrira.android.v2.base.net.callback;

import android.app.Activity;

import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.model.LoadingOptions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw text callback that reads the answer's code: onResult(ok, code, body, response), with ok
 * when the call came back 200 with a code the app takes as success, then onFinish.
 */
public abstract class HttpCallback extends ResponseCallback {

    public HttpCallback() {
    }

    public HttpCallback(Activity activity) {
        super(activity);
    }

    public HttpCallback(LoadingOptions loadingOptions) {
        super(loadingOptions);
    }

    @Override
    public void callback(String url, String body, NetResponse response) {
        String code = null;
        String message = null;
        // A null body, or one that is not a JSON object, leaves code null, which makes ok false.
        if (body != null) {
            try {
                JSONObject json = new JSONObject(body);
                // A missing code gives null rather than an empty string.
                code = json.optString("code", null);
                message = json.optString("message");
            } catch (JSONException e) {
                code = null;
            }
        }
        Activity activity = activityWeakReference == null ? null : activityWeakReference.get();
        // The status check comes first, so HttpErrorHandler is consulted only for a 200 with a
        // code; a status of 500, for example, skips it.
        boolean ok = response.getStatusCode() == 200 && code != null
                && HttpErrorHandler.handleResultCode(activity, code, message, isShowTip) >= 0;
        try {
            onResult(ok, code, body, response);
        } finally {
            onFinish();
        }
    }

    public void onResult(boolean ok, String code, String body, NetResponse response) {
    }

    public void onFinish() {
    }
}
