package com.garrira.android.v2.base.net;

import android.app.Activity;

import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;

/**
 * The callback type that request helpers take for a typed answer; ResponseCallback handles it.
 */
public abstract class TypedCallback<T extends JsonModel> extends ModelCallback<T> {

    public TypedCallback(Activity activity) {
        super(activity);
    }

    public TypedCallback(LoadingOptions loadingOptions) {
        super(loadingOptions);
    }
}
