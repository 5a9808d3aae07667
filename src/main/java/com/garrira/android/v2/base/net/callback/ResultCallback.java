/*
 * A link with no logic of its own: each constructor forwards to RawResponseCallback, and
 * subclasses still implement callback(url, body, response).
 */
package com.garrira.android.v2.base.net.callback;

import android.app.Activity;

import com.garrira.android.v2.base.net.model.LoadingOptions;

/**
 * Raw text callback, as SimpleCallback.
 */
public abstract class ResultCallback extends RawResponseCallback {

    public ResultCallback() {
    }

    public ResultCallback(Activity activity) {
        super(activity);
    }

    public ResultCallback(LoadingOptions loadingOptions) {
        super(loadingOptions);
    }
}
