/*
 * Builds the detail-page URL for a message and the JSON page data used to open it. getDetailUrl
 * adds the message id, and the category when it is not empty, to the H5 base URL. getLastPageData
 * wraps that URL with fixed title, refresh and layout settings.
 */
package com.garrira.android.v2.app.messagecenter.fragment;

import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.helper.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class MessageCenterDetailFragment extends GarriraRootViewController {
    public static JSONObject getLastPageData(String json_id, String category){
        String url = getDetailUrl(json_id, category);
        return getLastPageData(url);
    }
    public static JSONObject getLastPageData(String url){
        JSONObject data = new JSONObject();
        try {
            data.put("webUrl", url);
            data.put("naviBarTitle", "内容详情");
            data.put("refreshType", "3");
            data.put("webViewLoadType", "1");
            data.put("pullDownCallBack", "LuHooks.MsgCenter.pullDownHook");
            data.put("jvWebviewMarginTop", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
    public static String getDetailUrl(String msgId, String category){
        String url = HybridUpdateManager.getH5Url() + "/app/msgcenter/#/msgCenter?msgId=" + msgId ;
        // For msgId "42" and category "news", the URL ends in
        // "msgCenter?msgId=42&&categoryName=news".
        return StringUtils.isNotEmpty(category) ? url + "&&categoryName=" + category : url;
    }
}
