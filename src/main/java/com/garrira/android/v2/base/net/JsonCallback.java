/*
 * Adds no behaviour to ResponseCallback; it only passes an activity or loading options up, so
 * answers are still routed by envelope code.
 */
package com.garrira.android.v2.base.net;

import android.app.Activity;

import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;

/**
 * Typed callback of a JSON answer, as ResponseCallback.
 */
public abstract class JsonCallback<T extends JsonModel> extends ResponseCallback<T> {

    public JsonCallback(Activity activity) {
        super(activity);
    }

    /**
     * Takes loading options instead of an activity; they go up unchanged.
     */
    public JsonCallback(LoadingOptions loadingOptions) {
        super(loadingOptions);
    }
}
