package com.garrira.android.v2.base.net;

import android.app.Activity;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * Typed callback of a page, as ResponseCallback.
 */
public abstract class ActivityCallback<T extends JsonModel> extends ResponseCallback<T> {

    public ActivityCallback(Activity activity) {
        super(activity);
    }
}
