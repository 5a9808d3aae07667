/*
 * Opens a fixed gold H5 page inside FinanceProductDetailControllerV2 with the gold UI and task
 * plugins, carrying only the link's from parameter through the bundle.
 */
package com.garrira.android.v2.fund.jump;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.finanace.FinanceProductDetailControllerV2;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.fund.taskplugin.FundLuGoldH5TaskPlugin;
import com.garrira.android.v2.fund.uiplugin.FundLuGoldH5UiPlugin;

import org.json.JSONObject;

public class LuGoldH5Jump extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("from", parsedUrl.params.get("from"));
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        try {
            JSONObject pageData = new JSONObject();
            // The format string has no specifiers and no arguments, so String.format returns it
            // unchanged; the page address never depends on the link.
            String url = String.format("https://m.fund.example/m-jijin/app/pages/gold");
            pageData.put("webUrl", url);
            pageData.put("refreshType", "1");
            pageData.put("webViewLoadType", 1);
            pageData.put("from", bundle.getString("from"));
            // A JSONException or a failure inside launch is caught and printed, and nothing is
            // opened.
            H5PageBuilder.of(GlobalApp.topActivity).setPageClass(FinanceProductDetailControllerV2.class).setUiPlugin(FundLuGoldH5UiPlugin.class)
                    .addTaskPlugin(FundLuGoldH5TaskPlugin.class).setUseRootActivity(true).setPageData(pageData).launch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
