/*
 * Registers the invite page's task plugin and supplies two launch Bundles for the local
 * my_invite.html page, both built from the same page data. The no-argument version also sets the
 * title_style_white flag. The boolean version leaves that flag out and can pass a hideBottom param
 * to the page.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.os.Bundle;

import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.taskplugin.MyInviteH5TaskPlugin;

import garrira.android.fragment.H5PageData;

/**
 * 我的邀请
 */
public class MyInviteH5UiPlugin extends DeprecatedBaseH5UiPlugin {

    /**
     * Creating this UI plugin also installs its companion task plugin in the fragment's plugin
     * manager.
     */
    public MyInviteH5UiPlugin(DeprecatedH5Fragment taskVC) {
        super(taskVC);
        MyInviteH5TaskPlugin taskPlugin = new MyInviteH5TaskPlugin(getTaskVC());
        getTaskVC().getPluginManager().addPlugin(taskPlugin);
    }

    public static Bundle getExtras() {
        H5PageData data = new H5PageData();
        data.url = HybridUpdateManager.getLocalWebappUrl() + "/app/z/my_invite.html";
        data.group = "mapp/service/private";
        data.source = "MAPP";
        data.pageCode = "M2001";
        data.title = "我的邀请";
        data.backText = "返回";
        data.showTitleBar = "1";
        data.filterIdFlag = "1";
        data.needLogin = "1";

        Bundle bundle = new Bundle();
        bundle.putString("fragment_instace", DeprecatedH5Fragment.class.getName());
        bundle.putSerializable("LAST_PAGE_DATA", data);
        bundle.putBoolean("title_style_white", true);
        bundle.putSerializable("key_ui_plugin", MyInviteH5UiPlugin.class);
        return bundle;
    }

    /**
     * Unlike getExtras(), this version sets no title_style_white flag. hasBottom=false adds the
     * params {"hideBottom": "1"}, and hasBottom=true leaves params unset.
     */
    public static Bundle getExtras(boolean hasBottom) {
        H5PageData data = new H5PageData();
        data.url = HybridUpdateManager.getLocalWebappUrl() + "/app/z/my_invite.html";
        data.group = "mapp/service/private";
        data.source = "MAPP";
        data.pageCode = "M2001";
        data.title = "我的邀请";
        data.backText = "返回";
        data.showTitleBar = "1";
        data.filterIdFlag = "1";
        data.needLogin = "1";
        if (!hasBottom){
            data.params = "{\"hideBottom\": \"1\"}";
        }
        Bundle bundle = new Bundle();
        bundle.putString("fragment_instace", DeprecatedH5Fragment.class.getName());
        bundle.putSerializable("LAST_PAGE_DATA", data);
        bundle.putSerializable("key_ui_plugin", MyInviteH5UiPlugin.class);
        return bundle;
    }
}
