/*
 * Single-method callback that receives a loaded JsonModel through onResult.
 */
package com.garrira.android.v2.app.finance.callback;

import com.garrira.android.v2.base.net.model.JsonModel;

public interface ModelCallback {

    void onResult(JsonModel model);
}
