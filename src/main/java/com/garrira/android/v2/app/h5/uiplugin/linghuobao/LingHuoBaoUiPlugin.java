/*
 * Handles an H5 page's redirect request by parsing its JSON into a redirect-tips model and showing
 * a tips fragment over the hosting activity. When the parsed isForce field equals "1", a bus
 * target is registered first, so that the tips page's dismiss event finishes the activity. That
 * target unregisters itself after it fires, and onDestroy also unregisters it in case the page was
 * never dismissed.
 */
package com.garrira.android.v2.app.h5.uiplugin.linghuobao;

import com.google.gson.Gson;
import com.garrira.android.v2.app.api.entity.finance.ProductRedirectTipsDataModel;
import com.garrira.android.v2.app.finance.ui.fragment.LinghuobaoRedirectFragment;
import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;
import com.garrira.android.v2.base.component.bus.BusInterface;
import com.garrira.android.v2.base.component.bus.BusTarget;
import com.garrira.android.v2.base.component.bus.EventBus2;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class LingHuoBaoUiPlugin extends FinanceProductDetailBaseH5UiPlugin {

    /**
     * Keys of the redirect JSON; this class reads none of them, because the fragment receives the
     * raw JSONObject.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_TIME = "time";
    public static final String KEY_FORCE = "isforce";
    public static final String KEY_CONTENT = "content";

    /**
     * Null data does nothing. The parsed model is used only for the isForce check, and a missing
     * field parses to null, so no bus target is registered.
     */
    public void linghuobaoRedirect(JSONObject data){
        if (data != null){
            Gson gson = new Gson();
            ProductRedirectTipsDataModel dataModel = gson.fromJson(data.toString(),ProductRedirectTipsDataModel.class);
            if (dataModel != null && "1".equals(dataModel.isForce)) {
                // Registration comes before showTips, so the target is in place as soon as the
                // page can be dismissed.
                EventBus2.getInstance().registerTarget(busCallback);
            }
            LinghuobaoRedirectFragment fragment = new LinghuobaoRedirectFragment();
            fragment.setTipsData(data);
            // The fragment's own class name serves as its fragment tag.
            fragment.showTips(getTaskVC().getActivity().getSupportFragmentManager(), fragment.getClass().getName());
        }
    }

    // When the tip page is forced, closing it also closes the hosting activity
    private BusTarget busCallback = new BusTarget() {
        @BusInterface("onTipPageDissmiss")
        public void handleTipPageDissmiss() {
            if (getTaskVC() != null && getTaskVC().getActivity() != null){
                getTaskVC().getActivity().finish();
            }
            // Unregistering after the first dismiss means each forced redirect finishes the
            // activity once.
            EventBus2.getInstance().unregister(busCallback);
        }
    };

    @Override
    public void onDestroy() {
        // Covers a plugin destroyed while a forced tip page is still open, so the target does not
        // outlive the plugin.
        EventBus2.getInstance().unregister(busCallback);
        super.onDestroy();
    }

    public LingHuoBaoUiPlugin(GarriraRootViewController taskVC) {
        super(taskVC);
    }
}
