/*
 * Connects the "LingHuoBao" product detail page to its UI plugin: a show_product_drain call hands
 * over the "data" object from the page.
 */
package com.garrira.android.v2.app.h5.taskplugin.linghuobao;

import com.garrira.android.v2.app.h5.uiplugin.linghuobao.LingHuoBaoUiPlugin;
import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class LingHuoBaoProductDetailH5TaskPlugin extends AbstractH5TaskPlugin {

    public LingHuoBaoProductDetailH5TaskPlugin(GarriraRootViewController vc) {
        super(vc);
    }

    @Override
    public String getModuleKey() {
        return "LingHuoBao";
    }

    @JsMethodName(value = "show_product_drain")
    public void linghuobaoRedirect(JSONObject params) {
        // The empty object is always either replaced or abandoned by a return. A null params, a
        // missing "data" key or a "data" value that is not an object makes the call return
        // silently.
        JSONObject data = new JSONObject();
        try {
            if (params != null)
                data = params.getJSONObject("data");
            else
            {
                return;
            }
        } catch (Exception e) {
            return;
        }

        // The data is forwarded only when the attached UI plugin is a LingHuoBaoUiPlugin; any
        // other plugin leaves the call with no effect.
        if (getTaskVC().getH5UiPlugin() != null && getTaskVC().getH5UiPlugin() instanceof LingHuoBaoUiPlugin) {
            ((LingHuoBaoUiPlugin) getTaskVC().getH5UiPlugin()).linghuobaoRedirect(data);
        }
    }

}
