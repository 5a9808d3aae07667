/*
 * Builds the launch extras for a status page shown in a DeprecatedH5Fragment with this class as
 * its UI plugin. The constructor registers the companion StatusH5TaskPlugin with the fragment's
 * plugin manager.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.os.Bundle;

import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.taskplugin.StatusH5TaskPlugin;
import garrira.android.fragment.H5PageData;

public class StatusH5UiPlugin extends DeprecatedBaseH5UiPlugin {

    public StatusH5UiPlugin(DeprecatedH5Fragment taskVC) {
        super(taskVC);
        StatusH5TaskPlugin taskPlugin = new StatusH5TaskPlugin(getTaskVC());
        getTaskVC().getPluginManager().addPlugin(taskPlugin);
    }

    public static Bundle getExtras(String extraTag) {
        H5PageData pageData = new H5PageData();
        // The page loads from the local webapp path plus /z/status.html, and extraTag is passed
        // through unchanged. The three bundle keys name the fragment class, the page data and the
        // UI plugin class.
        pageData.url = HybridUpdateManager.getLocalWebappUrl() + "/z/status.html";
        pageData.extraTag = extraTag;
        pageData.title = "申请转让";
        Bundle bundle = new Bundle();
        bundle.putString("fragment_instace", DeprecatedH5Fragment.class.getName());
        bundle.putSerializable("LAST_PAGE_DATA", pageData);
        bundle.putSerializable("key_ui_plugin", StatusH5UiPlugin.class);
        return bundle;
    }
}
