package com.garrira.android.v2.base.h5;

/**
 * A page that can hand a result back to its JS.
 */
public interface JsCallbackTarget {
    void callbackToJS(H5CallbackModel model);
}
