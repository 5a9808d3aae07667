/*
 * Hosts an H5 investment-detail page. getExtraNew builds the launch bundle and chooses the UI
 * plugin class from the product registry. onCreate fills in a default plugin when none was given.
 * The two HTTP status hooks pass through to the plugin only when it is the account-detail plugin
 * type.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.os.Bundle;

import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.v2.app.finance.model.LaunchConfig;
import com.garrira.android.v2.app.finance.util.ProductRegistry;
import com.garrira.android.v2.app.h5.uiplugin.AccountInvestDetailBaseH5UiPlugin;
import com.garrira.android.v2.base.h5.H5UiPlugin;

import java.util.ArrayList;

import service.garrira.controller.GarriraRootViewController;

public class AccountInvestDetailController extends GarriraRootViewController {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) args = new Bundle();
        // The default plugin is set before super.onCreate, so the key is already in the arguments
        // when the base class starts.
        if (args.getSerializable("key_ui_plugin") == null) {
            args.putSerializable("key_ui_plugin", AccountInvestDetailBaseH5UiPlugin.class);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onPreHandleHttpCode(int statusCode, ResponseContext responseContext) {
        H5UiPlugin uiPlugin = getH5UiPlugin();
        if (uiPlugin instanceof AccountInvestDetailBaseH5UiPlugin)
            return ((AccountInvestDetailBaseH5UiPlugin) uiPlugin).onPreHandleHttpCode(statusCode, responseContext);
        // Any other plugin type gets false, meaning the status code is not pre-handled here.
        return false;
    }

    @Deprecated
    public static Bundle getExtraNew(String productCategory, String productId, String lastPageData) {
        // Same as the four-argument form with no source page tag.
        return getExtraNew(productCategory, productId, lastPageData, null);
    }

    public static Bundle getExtraNew(String productCategory, String productId, String lastPageData, LaunchConfig.PageTag fromPage) {
        Class h5Plugin;
        ArrayList taskPlugins = null;
        boolean cacheable = false;
        // The lookup uses the category, the source page and the fixed value "2".
        LaunchConfig config = ProductRegistry.findProductWithAccount(productCategory, fromPage, "2");
        if (config != null) {
            // A registered secondaryActivity replaces the default plugin and brings its task
            // plugin list; without it the default plugin is used and no task list is set.
            if (config.secondaryActivity != null) {
                h5Plugin = config.secondaryActivity;
                taskPlugins = config.secondaryPlugins;
            } else {
                h5Plugin = AccountInvestDetailBaseH5UiPlugin.class;
            }
            cacheable = config.enableCache;
        } else {
            h5Plugin = AccountInvestDetailBaseH5UiPlugin.class;
        }
        Bundle extra = new Bundle();
        extra.putString("productId", productId);
        extra.putString("productCategory", productCategory);
        extra.putString("LAST_PAGE_DATA", lastPageData);
        extra.putString("fragment_instace", AccountInvestDetailController.class.getName());
        extra.putSerializable("key_ui_plugin", h5Plugin);
        if (taskPlugins != null) {
            // The task list is added only when a registry entry supplied it, so the key is absent
            // otherwise.
            extra.putSerializable("key_task_plugin_list", taskPlugins);
        }
        extra.putBoolean("title_style_white", cacheable);
        return extra;
    }

    @Override
    public void onAfterHandleHttpCode(int statusCode, ResponseContext responseContext, boolean success) {
        H5UiPlugin uiPlugin = getH5UiPlugin();
        // Other plugin types get no after-handling callback.
        if (uiPlugin instanceof AccountInvestDetailBaseH5UiPlugin)
            ((AccountInvestDetailBaseH5UiPlugin) uiPlugin).onAfterHandleHttpCode(statusCode, responseContext, success);
    }
}
