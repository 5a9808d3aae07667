/*
 * Handles the StepFinance module's full_screen_guide call by reading a hide flag and two integer
 * offsets from the page and passing them to the task's H5 UI plugin when it is the step finance
 * product detail plugin; with another plugin or null arguments nothing happens.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import com.garrira.android.v2.app.finance.ui.fragment.stepfinance.StepFinanceProductDetailH5UiPlugin;
import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class StepFinanceProdcutDetailH5TaskPlugin extends AbstractH5TaskPlugin {

    public static final String MODULE = "StepFinance";

    public StepFinanceProdcutDetailH5TaskPlugin(GarriraRootViewController task) {
        super(task);
    }

    @Override
    public String getModuleKey() {
        return MODULE;
    }

    @JsMethodName(value = "full_screen_guide")
    public void fullScreenGuide(JSONObject obj) {
        if (obj != null) {
            // Only the exact string "1" hides; a missing key, "0" or "true" all give false, and
            // missing heights read as 0 through optInt.
            boolean isHiden = "1".equals(obj.optString("isHide"));
            int transparentHeight = obj.optInt("transparentHeight");
            int distanceToNavigationbar = obj.optInt("distanceToNavigationbar");
            if(getTaskVC().getH5UiPlugin() != null && getTaskVC().getH5UiPlugin() instanceof StepFinanceProductDetailH5UiPlugin)
            {
                ((StepFinanceProductDetailH5UiPlugin) getTaskVC().getH5UiPlugin()).taskFullScreenGuide(transparentHeight,distanceToNavigationbar,isHiden);
            }
        }
    }
}
