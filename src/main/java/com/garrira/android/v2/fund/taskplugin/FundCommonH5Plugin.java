/*
 * Handles JavaScript calls of the FundCommon module from an H5 page. http_request and fundUndo
 * first rewrite a /mapp/ URL path to /mapp-jijin/ when FundConfig.enabled is set and strip the
 * module field, then forward to the Common plugin or to the task controller. push_view tries
 * FundOnlineH5ConfigManager first and falls back to the Common plugin.
 */
package com.garrira.android.v2.fund.taskplugin;

import com.garrira.android.v2.base.h5.AbstractH5PluginV2;
import com.garrira.android.v2.base.h5.H5PluginKey;
import com.garrira.android.v2.base.h5.JsMethodName;
import com.garrira.android.v2.fund.FundOnlineH5ConfigManager;
import com.garrira.android.v2.fund.about.FundConfig;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

/**
 * plugin for common api
 */
@H5PluginKey(value = FundCommonH5Plugin.MODULE)
public class FundCommonH5Plugin extends AbstractH5PluginV2 {

    public final static String MODULE = "FundCommon";

    public FundCommonH5Plugin(GarriraRootViewController rootVC) {
        super(rootVC);
    }

    @Override
    public boolean isMainPlugin() {
        return false;
    }

    @JsMethodName(value = "http_request")
    public void httpRequest(JSONObject data) {
        doApiSwitch(data);
        // Re-dispatches the adjusted payload to the Common module's http_request handler, which
        // makes the request itself.
        getTaskVC().getH5TaskPluginManager().dispatch(getTaskVC().getContext(), "Common", "http_request", data);
    }

    @JsMethodName(value = "fundUndo")
    public void fundUndo(JSONObject data) {
        doApiSwitch(data);
        getTaskVC().jvWebViewDidCallFromJS(NBSJSONObjectInstrumentation.toString(data));
    }

    private void doApiSwitch(JSONObject data) {
        // String.replace changes every occurrence: /api/mapp/list becomes /api/mapp-jijin/list. A
        // missing url raises JSONException, which is logged, and module is still removed.
        try {
            String url = data.getString("url");
            if (url.contains("/mapp/") && FundConfig.enabled) {
                String newUrl = url.replace("/mapp/", "/mapp-jijin/");
                data.remove("url");
                data.put("url", newUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 把module去掉
        data.remove("module");
    }

    @JsMethodName(value = "push_view")
    public void pushView(JSONObject data) {
        String pageSign = data.optString("pageSign");
        // A true result means the online page configuration handled the page; only otherwise is
        // the call passed to Common push_view without its module field.
        if (!FundOnlineH5ConfigManager.getInstance().openPage(pageSign, NBSJSONObjectInstrumentation.toString(data))) {
            data.remove("module");
            getTaskVC().getH5TaskPluginManager().dispatch(getTaskVC().getContext(), "Common", 
                    "push_view", data);
        }
    }
}
