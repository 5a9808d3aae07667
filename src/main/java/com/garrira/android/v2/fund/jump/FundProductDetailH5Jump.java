/*
 * Opens a fund product detail as an H5 page. createBundle copies the link's url parameter and tags
 * the source as currentMMF. open then decodes that url and launches
 * FinanceProductDetailControllerV2 with the fund detail UI and task plugins.
 */
package com.garrira.android.v2.fund.jump;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.finanace.FinanceProductDetailControllerV2;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.fund.taskplugin.FundProductDetailH5TaskPlugin;
import com.garrira.android.v2.fund.uiplugin.FundProductDetailUiPlugin;

import java.net.URLDecoder;

import org.json.JSONObject;

public class FundProductDetailH5Jump extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        Bundle bundle = new Bundle();
        String url = parsedUrl.params.get("url");
        bundle.putString("from", "currentMMF");
        // Appending an empty string turns a missing url parameter into the text "null", so open
        // always has a non-null string to decode and would then load the address null.
        bundle.putString("url", url + "");
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        try {
            JSONObject pageData = new JSONObject();
            pageData.put("webUrl", URLDecoder.decode(bundle.getString("url"), "UTF-8"));
            pageData.put("refreshType", "1");
            pageData.put("webViewLoadType", 1);
            pageData.put("from", bundle.getString("from"));
            // Launches from GlobalApp.topActivity rather than the context passed to open.
            H5PageBuilder.of(GlobalApp.topActivity).setPageClass(FinanceProductDetailControllerV2.class).setUiPlugin(FundProductDetailUiPlugin.class)
                    .addTaskPlugin(FundProductDetailH5TaskPlugin.class).setUseRootActivity(true).setPageData(pageData).launch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
