/*
 * Registers an InsuranceActiveTaskPlugin with the controller's task plugin manager when created,
 * and otherwise keeps the default H5 plugin behaviour.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.os.Bundle;

import com.garrira.android.v2.app.h5.taskplugin.InsuranceActiveTaskPlugin;
import com.garrira.android.v2.base.h5.AbstractH5UiPlugin;

import service.garrira.controller.GarriraRootViewController;

public class InsuranceActiveUIPlugin extends AbstractH5UiPlugin{
    public InsuranceActiveUIPlugin(GarriraRootViewController vc) {
        super(vc);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InsuranceActiveTaskPlugin insuranceActiveTaskPlugin = new InsuranceActiveTaskPlugin(getTaskVC());
        getTaskVC().getH5TaskPluginManager().registerPlugin(insuranceActiveTaskPlugin);
    }

}
