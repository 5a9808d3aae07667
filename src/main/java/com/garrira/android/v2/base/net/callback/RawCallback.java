/*
 * Adds nothing to JsonCallback; its constructors pass the activity or loading options straight up,
 * so the callback(url, body, response) contract is unchanged.
 */
package com.garrira.android.v2.base.net.callback;

import android.app.Activity;

import com.garrira.android.v2.base.net.model.LoadingOptions;

/**
 * Raw text callback, as SimpleCallback.
 */
public abstract class RawCallback extends JsonCallback {

    public RawCallback() {
    }

    public RawCallback(Activity activity) {
        super(activity);
    }

    public RawCallback(LoadingOptions loadingOptions) {
        super(loadingOptions);
    }
}
