/*
 * Serves a deprecated H5 detail page with two JS calls: collection_head is forwarded to a
 * WenYingDetailH5UiPlugin when that is the current UI plugin, and push_product_detail opens the
 * native product detail screen with the page's whole argument object as the item.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import android.os.Bundle;

import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.finance.invest.ProductDetailLauncher;
import com.garrira.android.v2.app.h5.uiplugin.WenYingDetailH5UiPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

/**
 * 理财X计划
 */
public class WenYingDetailH5TaskPlugin extends AbsDeprecatedH5TaskPlugin {

    public WenYingDetailH5TaskPlugin(DeprecatedH5Fragment h5Fragment) {
        super(h5Fragment);
    }

    @JsMethodName(value = "collection_head")
    public void collectionHead(JSONObject obj) {
    	if(getUiPlugin() != null && getUiPlugin() instanceof WenYingDetailH5UiPlugin){
			((WenYingDetailH5UiPlugin)getUiPlugin()).collectionHead(obj);
		}
    }

    /**
     * 产品合并
     */
    @JsMethodName(value = "push_product_detail")
    public void pushProductDetail(JSONObject obj) {
        Bundle bundle = new Bundle();
        // Unlike the status plugin, no push_to tag is set and the JSON goes on exactly as the page
        // sent it; obj is a JSONObject, so the instrumentation branch runs.
        bundle.putString("InvestItem", !(obj instanceof JSONObject) ? obj.toString()
                : NBSJSONObjectInstrumentation.toString(obj));
        ProductDetailLauncher.launchFromBundle(getTaskVC().getActivity(), bundle);
        
    }
}
