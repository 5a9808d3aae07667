/*
 * Callback that receives a boolean enabled flag each time a state changes.
 */
package com.garrira.android.common;

public interface StateCallback {
    void onStateChanged(boolean isEnable);
}
