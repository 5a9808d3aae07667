package com.garrira.android.v2.privateequity;

import com.garrira.android.v2.app.h5.uiplugin.AccountInvestDetailBaseH5UiPlugin;

import service.garrira.controller.GarriraRootViewController;

/** The user's private-equity holding page: the account invest detail page as it is. */
public class PrivateEquityAccountH5UiPlugin extends AccountInvestDetailBaseH5UiPlugin {

    public PrivateEquityAccountH5UiPlugin(GarriraRootViewController tc) {
        super(tc);
    }
}
