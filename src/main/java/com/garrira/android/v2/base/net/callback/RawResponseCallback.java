/*
 * Another link in the raw text chain with no behaviour of its own: RawCallback's constructors and
 * callback contract pass through unchanged.
 */
package com.garrira.android.v2.base.net.callback;

import android.app.Activity;

import com.garrira.android.v2.base.net.model.LoadingOptions;

/**
 * Raw text callback, as SimpleCallback.
 */
public abstract class RawResponseCallback extends RawCallback {

    public RawResponseCallback() {
    }

    public RawResponseCallback(Activity activity) {
        super(activity);
    }

    public RawResponseCallback(LoadingOptions loadingOptions) {
        super(loadingOptions);
    }
}
