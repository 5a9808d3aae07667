/*
 * Forwards the optionalFundEdit JavaScript call of the OptionalFund module to taskOptionalFundEdit
 * on the page's OptionalFundH5UiPlugin; the call is ignored while any other UI plugin is active.
 */
package com.garrira.android.v2.fund.taskplugin;

import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;
import com.garrira.android.v2.fund.uiplugin.OptionalFundH5UiPlugin;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class OptionalFundTaskPlugin extends AbstractH5TaskPlugin {
    
    public OptionalFundTaskPlugin(GarriraRootViewController rootVC) {
        super(rootVC);
    }
    
    @Override
    public String getModuleKey() {
        // Module name that H5 calls use to reach this plugin.
        return "OptionalFund";
    }

    @JsMethodName(value = "optionalFundEdit")
    public void optionalFundEdit(JSONObject data) {
        if (getTaskVC().getH5UiPlugin() instanceof OptionalFundH5UiPlugin) {
            ((OptionalFundH5UiPlugin)getTaskVC().getH5UiPlugin()).taskOptionalFundEdit(data);
        }
    }
}
