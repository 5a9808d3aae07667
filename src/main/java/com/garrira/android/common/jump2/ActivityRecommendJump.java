/*
 * Opens an H5 event page and picks either the recommended anchor or the past anchor of the same
 * index page from the "ishistoryact" URL parameter. createBundle copies that one parameter under
 * the key "isHistoryAct", and open reads it back. open then builds the page JSON, including the
 * current user id, and launches it through H5PageBuilder with ActivityRecommendH5UiPlugin in the
 * root activity.
 */
package com.garrira.android.common.jump2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.garrira.android.GarriraApplication;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.myaccount.ui.fragment.ActivityRecommendH5UiPlugin;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivityRecommendJump
    extends JumpHandler
{

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl)
    {
        HashMap<String, String> parmas = parsedUrl.params;
        Bundle bundle = new Bundle();
        // The URL key is all lowercase while the bundle key is camel case, and open reads only the
        // camel-case key.
        bundle.putString("isHistoryAct", parmas.get("ishistoryact"));
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle)
    {
        // The default "1" applies when no bundle is passed, and getString with a default also
        // returns it when the key is absent or maps to null.
        String isHistoryAct = "1";
        if (bundle != null)
        {
            isHistoryAct = bundle.getString("isHistoryAct", "1");
        }
        String url = HybridUpdateManager.getMresUrl();
        // "1" selects #eventRecommend; any other value, for example "0" or "", selects #eventPast.
        if (TextUtils.equals("1", isHistoryAct)) {
            url += "/FangTianJi/index.html#eventRecommend";
        } else {
            url += "/FangTianJi/index.html#eventPast";
        }
        JSONObject h5PageData = new JSONObject();
        try
        {
            h5PageData.put("webUrl", url);
            h5PageData.put("naviBarTitle", "");
            h5PageData.put("webViewLoadType", "0");
            h5PageData.put("refreshType", "1");
            h5PageData.put("pullDownCallBack", "LuHooks.FangTianJi.pullDownHook");
            JSONObject lastPageData = new JSONObject();
            lastPageData.put("userId", GarriraApplication.user.getUserId());
            lastPageData.put("isHistoryAct", isHistoryAct);
            h5PageData.put("lastPageData", lastPageData);
        }
        catch (Exception e)
        {
            // Any exception here is only printed, and launch still runs with the keys that were
            // put before the failure.
            e.printStackTrace();
        }
        
        // The cast needs context to be a FragmentActivity; any other context throws
        // ClassCastException.
        H5PageBuilder.of((FragmentActivity) context)
            .setUiPlugin(ActivityRecommendH5UiPlugin.class)
            .setPageData(h5PageData)
            .setUseRootActivity(true)
            .launch();

    }
}
