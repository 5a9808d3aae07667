/*
 * Lets the "TrustFinance" product detail page set the native title bar text through
 * set_simple_title.
 */
package com.garrira.android.v2.app.h5.taskplugin.trustfinance;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class TrustFinanceProductDetailH5TaskPlugin extends AbstractH5TaskPlugin {

    public TrustFinanceProductDetailH5TaskPlugin(GarriraRootViewController vc) {
        super(vc);
    }

    @Override
    public String getModuleKey() {
        return "TrustFinance";
    }


    @JsMethodName(value = "set_simple_title")
    public void taskSetSimpleTitle(JSONObject params) {
        // A missing "title" key reads as "", which the empty check below then ignores.
        String title = params.optString("title");
        if (StringUtils.isNotEmpty(title)) {
            if (getTaskVC().titleView != null) {
                getTaskVC().titleView.setTitle(title);
                // The default title bar style is applied again after the text changes, and only
                // when the controller has a title view.
                ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);
            }
        }

    }
}
