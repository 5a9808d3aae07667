/*
 * Supplies the extras that open a web trade page inside a CommonActivity, and sends logged-out
 * users back to the root screen.
 */
package com.garrira.android.finanace;

import android.content.Intent;
import android.os.Bundle;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.uiplugin.TradePwdH5UiPlugin;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import garrira.android.fragment.H5PageData;

import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;

public class InvestTradeActivity extends CommonActivity {
    /**
     * The url is the local webapp base plus webUrl; other page fields are copied from paramsData,
     * and the fragment class and UI plugin class are named for the host activity to load.
     */
    public static Bundle buildExtras(JSONObject paramsData) {
        Bundle bundle = new Bundle();
        H5PageData pageData = new H5PageData();
        pageData.url = HybridUpdateManager.getLocalWebappUrl() + paramsData.optString("webUrl");
        pageData.navTitleDesc= paramsData.optString("navTitleDesc");
        pageData.backText = "返回";
        pageData.refreshPullingStatus = paramsData.optString("refreshPullingStatus");
        pageData.isDataUrlChange = paramsData.optString("isDataUrlChange");
        pageData.lastPageData = paramsData.optString("lastPageData");
        bundle.putString("fragment_instace", DeprecatedH5Fragment.class.getName());
        bundle.putSerializable("key_ui_plugin", TradePwdH5UiPlugin.class);
        bundle.putSerializable("LAST_PAGE_DATA", pageData);
        return bundle;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a logout while this page is in the background also triggers
        // it; CLEAR_TOP with SINGLE_TOP reuses an existing RootControllerActivity and clears what
        // sits above it.
        if (!GlobalApp.user.isLoggedIn()) {
            Bundle bundle = new Bundle();
            JumpRouter.from(this).putExtras(bundle).setTag("financeDetail").startActivity(RootControllerActivity.class,
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
    }
}
