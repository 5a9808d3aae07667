/*
 * Opens the investment statistics H5 page under UrlBuilder.hostUrl. Its page data sets the title
 * and refresh type, plus a request model describing a POST to the private service with request
 * code M2115. No bundle is built.
 */
package com.garrira.android.common.jump2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.app.h5.H5PageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投资统计页面跳转
 */
public class StatisticsAction extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        return null;
    }

    @Override
    public void open(Context context, Bundle data) {
        final String url = UrlBuilder.hostUrl
                + "/m/myaccount/asset/myaccount_investment_statistics.html";
        JSONObject pageData = new JSONObject();
        // The objects nest as
        // {"requestModel":{"url":"/mapp/service/private","method":"POST","postData":{"requestCode":"M2115"}}}
        // inside pageData.
        JSONObject requestModel = new JSONObject();
        JSONObject postData = new JSONObject();
        try {
            postData.put("requestCode", "M2115");
            requestModel.put("url", "/mapp/service/private");
            requestModel.put("method", "POST");
            requestModel.put("postData", postData);
            pageData.put("webUrl", url);
            pageData.put("naviBarTitle", "投资统计");
            pageData.put("refreshType", "1");
            pageData.put("requestModel", requestModel);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // The context must be a FragmentActivity. Unlike the reserve-invest page, no UI or task
        // plugin is set here.
        H5PageBuilder.of((FragmentActivity)context).
                setPageData(pageData).
                setUseRootActivity(true).
                launch();
    }
}
