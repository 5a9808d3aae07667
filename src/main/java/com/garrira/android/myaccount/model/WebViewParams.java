/*
 * Bundles the settings for opening a web view page as public fields. toJson serializes them into a
 * JSONObject keyed by the field names, and toString returns that JSON as text.
 */
package com.garrira.android.myaccount.model;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewParams {

    public String webUrl;
    public String module;
    public String pullDownCallBack;
    public String naviBarTitle;
    public String navTitle;
    public String refreshType;
    public String task;
    public String refreshPullingStatus;
    public String isDataUrlChange;
    public String historyPullingStatus;
    public JSONObject lastPageData;
    public String alias;
    public String productId;
    public String productCategory;
    public String navTitleDesc;
    /**
     * This is the only field with a default, so it appears in the JSON even when nothing else is
     * set.
     */
    public String webViewLoadType = "0";
    public String pageType;
    public String backTitle;
    public String detailFlag;
    public String titleBarFlag;
    public String backButtonFlag;
    public String shareFlag;
    public String pushHandler;

    /**
     * Each field goes in under a key equal to its own name. A null value makes org.json's put drop
     * the key, so unset fields are absent rather than written as null. lastPageData is stored as a
     * nested object, not a string. The JSONException catch only logs, and the object created
     * before the try is still returned.
     */
    public  JSONObject toJson(){
        JSONObject object = new JSONObject();
        try {
            object.put("webUrl",webUrl);
            object.put("module",module);
            object.put("pullDownCallBack",pullDownCallBack);
            object.put("naviBarTitle",naviBarTitle);
            object.put("navTitle", navTitle);
            object.put("refreshType",refreshType);
            object.put("task",task);
            object.put("refreshPullingStatus",refreshPullingStatus);
            object.put("isDataUrlChange",isDataUrlChange);
            object.put("historyPullingStatus",historyPullingStatus);
            object.put("lastPageData",lastPageData);
            object.put("alias",alias);
            object.put("productId",productId);
            object.put("productCategory",productCategory);
            object.put("navTitleDesc",navTitleDesc);
            object.put("webViewLoadType",webViewLoadType);
            object.put("pageType", pageType);
            object.put("backTitle", backTitle);
            object.put("detailFlag", detailFlag);
            object.put("titleBarFlag", titleBarFlag);
            object.put("backButtonFlag", backButtonFlag);
            object.put("shareFlag", shareFlag);
            object.put("pushHandler", pushHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String toString(){
        // A fresh toJson result is serialized on each call, so field changes show up in the next
        // string.
        return NBSJSONObjectInstrumentation.toString(toJson());
    }
}
