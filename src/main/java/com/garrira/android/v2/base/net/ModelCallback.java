package com.garrira.android.v2.base.net;

import android.app.Activity;

import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.base.net.model.LuJsonV2;

/**
 * The callback type that service methods declare for a {code, message, result} answer whose
 * result is the model T; ResponseCallback handles it.
 */
public abstract class ModelCallback<T extends JsonModel> extends ContextAwareCallback<LuJsonV2<T>> {

    public ModelCallback(Activity activity) {
        super(activity);
    }

    public ModelCallback(LoadingOptions loadingOptions) {
        super(loadingOptions);
    }
}
