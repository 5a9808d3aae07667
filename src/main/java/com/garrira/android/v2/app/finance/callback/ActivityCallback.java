/*
 * Contract that supplies an Activity and handles a parsed JsonModel response for it.
 */
package com.garrira.android.v2.app.finance.callback;

import android.app.Activity;

import com.garrira.android.v2.base.net.model.JsonModel;

public interface ActivityCallback<T extends Activity, F extends JsonModel> {
    T getActivity();
    void handleResponse(F model);
}
