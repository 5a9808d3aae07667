/*
 * Notified with a GarriraRootViewController and its left, top, right and bottom bounds.
 */
package com.garrira.android.v2.fund;

import service.garrira.controller.GarriraRootViewController;

public interface FundRootViewCallback {

    void onRootViewLayout(GarriraRootViewController fragment, int left, int top, int right, int bottom);
}
