package com.garrira.android.v2.base.net.callback;

import android.app.Activity;

import com.garrira.android.v2.base.net.model.LoadingOptions;

/**
 * Raw text callback, as SimpleCallback; the name service methods declare for JSON text.
 */
public abstract class JsonCallback extends SimpleCallback {

    public JsonCallback() {
    }

    public JsonCallback(Activity activity) {
        super(activity);
    }

    public JsonCallback(LoadingOptions loadingOptions) {
        super(loadingOptions);
    }
}
