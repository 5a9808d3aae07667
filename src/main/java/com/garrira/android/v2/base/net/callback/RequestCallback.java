/*
 * Adds nothing to ResultCallback; the no-argument, activity and loading-options constructors each
 * forward to the matching one above.
 */
package com.garrira.android.v2.base.net.callback;

import android.app.Activity;

import com.garrira.android.v2.base.net.model.LoadingOptions;

/**
 * Raw text callback, as SimpleCallback.
 */
public abstract class RequestCallback extends ResultCallback {

    public RequestCallback() {
    }

    public RequestCallback(Activity activity) {
        super(activity);
    }

    public RequestCallback(LoadingOptions loadingOptions) {
        super(loadingOptions);
    }
}
