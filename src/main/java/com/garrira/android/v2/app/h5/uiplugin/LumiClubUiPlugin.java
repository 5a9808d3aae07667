/*
 * Deprecated UI plugin that adds a task plugin for its page, notifies the page when the view
 * reappears, and turns down screen logging on every page it hosts.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.os.Bundle;

import com.garrira.android.util.Logger;
import com.garrira.android.v2.app.h5.taskplugin.LumiClubH5TaskPlugin;
import com.garrira.android.v2.base.h5.AbstractH5UiPlugin;

import service.garrira.controller.GarriraRootViewController;

@Deprecated
public class LumiClubUiPlugin extends AbstractH5UiPlugin {
    public LumiClubUiPlugin(GarriraRootViewController taskVC) {
        super(taskVC);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        LumiClubH5TaskPlugin clubH5TaskPlugin = new LumiClubH5TaskPlugin(getTaskVC());
        // Only registered here, unlike the plugins elsewhere that are also added to the manager.
        getTaskVC().getH5TaskPluginManager().registerPlugin(clubH5TaskPlugin);
    }

    @Override
    public void onViewAppear() {
        Logger.debug("onViewAppear", "LumiClubFragment onViewAppear");
        // The JavaScript checks that viewWillAppear exists before calling it, so pages without
        // that function do not fail.
        if (getTaskVC().getJvWebView() != null)
            getTaskVC().getJvWebView().callJS("window.viewWillAppear&&viewWillAppear()");
    }

    @Override
    public boolean requestDisallowLogScreen() {
        // Unconditional, unlike plugins that disallow screen logging only for one URL.
        return true;
    }
}
