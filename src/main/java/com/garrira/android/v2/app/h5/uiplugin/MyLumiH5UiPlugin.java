/*
 * Registers the points page's task plugin and builds the launch Bundle for the local 18.html page.
 * It also handles two page requests: opening the cart list as another H5 page and opening the
 * native points detail screen.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.os.Bundle;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.lumiworld.detail.LumiDetailActivity;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.helper.CouponTextUtils;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.taskplugin.MyLumiH5TaskPlugin;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import org.json.JSONObject;

import garrira.android.fragment.H5PageData;

/**
 * H5页面
 */
public class MyLumiH5UiPlugin extends DeprecatedBaseH5UiPlugin {
    /**
     * Creating this UI plugin also registers its companion task plugin, so both are active for the
     * page.
     */
    public MyLumiH5UiPlugin(DeprecatedH5Fragment taskVC) {
        super(taskVC);
        MyLumiH5TaskPlugin taskPlugin = new MyLumiH5TaskPlugin(getTaskVC());
        getTaskVC().getPluginManager().addPlugin(taskPlugin);
    }

    public static Bundle getExtras() {
        H5PageData data = new H5PageData();
        data.url = HybridUpdateManager.getLocalWebappUrl() + "/z/18.html";
        data.group = "mapp/service/private";
        data.source = "MAPP";
        data.pageCode = UrlBuilder.codeM3021;
        // The title is built each time this method runs from the configured points name, so it
        // follows whatever CouponTextUtils returns at that moment.
        data.title = "我的" + CouponTextUtils.getPointsName();
        data.backText = "返回";
        data.showTitleBar = "1";
        data.filterIdFlag = "1";
        data.needLogin = "1";

        Bundle bundle = new Bundle();
        bundle.putString("fragment_instace", DeprecatedH5Fragment.class.getName());
        bundle.putSerializable("LAST_PAGE_DATA", data);
        bundle.putBoolean("title_style_white", true);
        bundle.putSerializable("key_ui_plugin", MyLumiH5UiPlugin.class);
        return bundle;
    }

    /**
     * The page's JSON is handed to pushH5Page together with a fresh DeprecatedH5Fragment and
     * LumiCartListH5UiPlugin as the plugin class for the new page.
     */
    public void myLumigouList(JSONObject data){
        DeprecatedH5Fragment fragment = new DeprecatedH5Fragment();
        getTaskVC().pushH5Page(data,fragment,LumiCartListH5UiPlugin.class);
    }


    /**
     * 集宝收支详情
     */
    public void pushPointDetail(JSONObject data){
        // The page data is not used; the detail activity is started with request code 0.
        JumpRouter.from(getTaskVC().getActivity())
                .requestCode(0)
                .start(LumiDetailActivity.class);
    }
}
