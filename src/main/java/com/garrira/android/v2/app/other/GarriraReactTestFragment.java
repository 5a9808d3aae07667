/*
 * Opens a finance product-detail web page aimed at a React server address taken from shared
 * preferences, and passes JS callbacks on to the parent controller. getBundle builds the launch
 * payload as hand-built JSON strings: an outer page config with the server address as webUrl,
 * holding an inner lastPageData with the push client id and the user id.
 */
package com.garrira.android.v2.app.other;

import android.os.Bundle;

import com.garrira.android.GarriraApplication;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.finanace.FinanceProductDetailControllerV2;

import org.json.JSONException;
import org.json.JSONObject;

public class GarriraReactTestFragment extends FinanceProductDetailControllerV2 {

    /**
     * Read once when the class is initialised, so getBundle does not see a later change to the
     * stored address until the process restarts.
     */
    public static String reactServerIp = SharedPrefsHelper.getInstance().getString2("garrira_react_ip");

    /**
     * Builds the arguments for opening this page. GarriraApplication.user must be non-null here, or
     * the getUserId call throws.
     */
    public static Bundle getBundle() {
        Bundle bundle = new Bundle();

        String lastPageDatas = "{"
                + "\"clientId\":\"" + SharedPrefsHelper.getInstance().getString2("push_cid") + "\","
                + "\"userId\":\"" + GarriraApplication.user.getUserId() + "\""
                + "}";

        bundle.putString("LAST_PAGE_DATA", "{\"webUrl\":\"" + reactServerIp + "\",\"naviBarTitle\":\"React Test\",\"refreshType\":\"3\",\"webViewLoadType\":\"1\",\"jvWebviewMarginTop\":\"40\",\"lastPageData\":" + lastPageDatas + "}");
        bundle.putString("fragment_instace", GarriraReactTestFragment.class.getName());
        bundle.putBoolean("title_style_white", true);
        return bundle;
    }

    @Override
    protected void subControllerJsCallBack(JSONObject jsonObject) {
        try {
            jsonObject.getString("task");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        super.subControllerJsCallBack(jsonObject);
    }
}
