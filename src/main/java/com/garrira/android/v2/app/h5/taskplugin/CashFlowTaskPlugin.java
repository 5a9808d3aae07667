/*
 * Lets the web page start a top-up flow and be told when it completes. go_to_charge saves the
 * page's callback, subscribes to the "charge_success" channel only if a callback was given, and
 * opens the charge screen. A later FRESH event runs that callback in the page and removes the
 * channel.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;

import org.json.JSONObject;

import service.garrira.common.EventBus2;
import service.garrira.controller.GarriraRootViewController;

public class CashFlowTaskPlugin extends AbstractH5TaskPlugin implements EventBus2.Listener {
    public static final String MODULE = "CashFlow";
    private String chargeCallBack;

    @Override
    public String getModuleKey() {
        return MODULE;
    }

    public CashFlowTaskPlugin(GarriraRootViewController controllerVC) {
        super(controllerVC);
    }

    @JsMethodName(value = "go_to_charge")
    public void goToCharge(JSONObject data) {
        // optString returns "" when "callback" is absent, so no subscription is made and no
        // callback can run.
        chargeCallBack = data.optString("callback");
        if (StringUtils.isNotEmpty(chargeCallBack)) {
            EventBus2.getInstance().subscribe("charge_success", this);
        }
        RouteFacade.goToCharge(getTaskVC().getActivity(), 0d);
    }

    @Override
    public void channel(String channel, EventBus2.EventType event, Object args) {
        // Other event types are ignored and leave the subscription in place.
        switch (event) {
            case FRESH:
                if (getTaskVC() != null && StringUtils.isNotEmpty(chargeCallBack)) {
                    getTaskVC().callJs(chargeCallBack);
                }
                EventBus2.getInstance().removeChannel("charge_success");
                break;
        }
    }
}
