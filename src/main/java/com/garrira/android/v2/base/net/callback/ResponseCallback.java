package com.garrira.android.v2.base.net.callback;

import android.app.Activity;

import com.garrira.android.v2.base.net.model.LoadingOptions;

/**
 * Raw text callback, as SimpleCallback: the one most callers create.
 */
public abstract class ResponseCallback extends RequestCallback {

    public ResponseCallback() {
    }

    public ResponseCallback(Activity activity) {
        super(activity);
    }

    public ResponseCallback(LoadingOptions loadingOptions) {
        super(loadingOptions);
    }
}
