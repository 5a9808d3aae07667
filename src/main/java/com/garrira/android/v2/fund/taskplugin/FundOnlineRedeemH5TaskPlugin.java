/*
 * Registers the fundRedeem module key for H5 calls and adds no JavaScript methods beyond what
 * AbstractH5TaskPlugin provides.
 */
package com.garrira.android.v2.fund.taskplugin;

import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;

import service.garrira.controller.GarriraRootViewController;

public class FundOnlineRedeemH5TaskPlugin extends AbstractH5TaskPlugin {

    public FundOnlineRedeemH5TaskPlugin(GarriraRootViewController rootVC) {
        super(rootVC);
    }

    @Override
    public String getModuleKey() {
        return "fundRedeem";
    }
}
