/*
 * Registers a CashFlowTaskPlugin with the task controller's H5 task plugin manager once the base
 * onCreate has run, and overrides nothing else.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.os.Bundle;

import com.garrira.android.v2.app.h5.taskplugin.CashFlowTaskPlugin;
import com.garrira.android.v2.base.h5.AbstractH5UiPlugin;

import service.garrira.controller.GarriraRootViewController;

public class CashFlowUiPlugin extends AbstractH5UiPlugin {

    public CashFlowUiPlugin(GarriraRootViewController taskVC) {
        super(taskVC);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CashFlowTaskPlugin taskPlugin = new CashFlowTaskPlugin(getTaskVC());
        getTaskVC().getH5TaskPluginManager().addPlugin(taskPlugin);
    }
}
