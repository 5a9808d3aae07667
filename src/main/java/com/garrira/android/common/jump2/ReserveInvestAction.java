/*
 * Opens the reserve-invest list as an H5 page. The "status" URL value becomes the last segment of
 * a route under the hybrid resource URL. Page data carries the refresh settings and a pull-down
 * hook name. The page is launched with a task plugin and a UI plugin in the root activity.
 */
package com.garrira.android.common.jump2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.v2.app.finance.ui.fragment.reserveinvest.ReserveInvestDetailH5UiPlugin;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.taskplugin.ReserveInvestH5TaskPlugin;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveInvestAction extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        Bundle bundle = new Bundle();
        HashMap<String, String> params = parsedUrl.params;
        // Only "status" is copied, and it is stored as null when absent.
        bundle.putString("status", params.get("status"));
        return bundle;
    }

    @Override
    public void open(Context context, Bundle data) {
        final String typeName = data.getString("status");

        // For example, status "2" gives <mres url>/ReserveInvest/index.html#/listreserveinvest/2.
        // A null status appends the text "null", because Java string concatenation turns null into
        // "null".
        String url = HybridUpdateManager.getMresUrl()
                + "/ReserveInvest/index.html#/listreserveinvest/" + typeName;

        JSONObject pageData = new JSONObject();
        try {
            pageData.put("webUrl", url);
            pageData.put("refreshType", "3");
            pageData.put("webViewLoadType", "0");
            pageData.put("pullDownCallBack",
                    "LuHooks.ReserveInvest.pullDownHook");
        } catch (JSONException e) {
            // A JSONException is only printed, and the page still launches with whatever was put
            // before the error.
            e.printStackTrace();
        }

        // A raw ArrayList holding Class objects, which is passed to setTaskPlugins.
        ArrayList taskPlugins = new ArrayList<>();
        taskPlugins.add(ReserveInvestH5TaskPlugin.class);

        // The context is cast, so it must be a FragmentActivity.
        H5PageBuilder.of((FragmentActivity)context).
                setTaskPlugins(taskPlugins).
                setUiPlugin(ReserveInvestDetailH5UiPlugin.class).
                setTitleStyleWhite(true).
                setPageData(pageData).
                setUseRootActivity(true).
                launch();
    }
}
