/*
 * Adds nothing to ResponseCallback, so subclasses keep its routing of answers by envelope code.
 */
package com.garrira.android.v2.base.net;

import android.app.Activity;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * Base of named (non-anonymous) typed callbacks.
 */
public abstract class BaseResponseCallback<T extends JsonModel> extends ResponseCallback<T> {

    /**
     * The activity is passed straight up unchanged.
     */
    public BaseResponseCallback(Activity activity) {
        super(activity);
    }
}
