/*
 * Opens the dingtou help page in an H5 web view titled "帮助" (help). The URL scheme follows
 * DebugConfig.httpsEnabled, and the page settings go into a JSONObject that is handed to
 * H5PageBuilder.
 */
package com.garrira.android.v2.fund.about;

import android.app.Activity;
import android.content.Context;

import com.garrira.android.DebugConfig;
import com.garrira.android.v2.app.h5.H5PageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class DingtouHelpLauncher {
    public static void openHelpPage(Context context) {
        String url;
        if (DebugConfig.httpsEnabled) {
            url = "https://m.invest.example/m/app/pages/dingtou";
        } else {
            url = "http://m.invest.example/m/app/pages/dingtou";
        }
        JSONObject param = new JSONObject();
        try {
            param.put("webViewLoadType", "1");
            param.put("refreshType", "0");
            param.put("webUrl", url);
            param.put("naviBarTitle", "帮助");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // context must be an Activity because it is cast directly, and the page is launched with
        // setUseRootActivity(true).
        H5PageBuilder.of((Activity) context).setPageData(param).setUseRootActivity(true).launch();
    }
}
