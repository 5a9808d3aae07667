/*
 * Plugin for the "InvestmentVoucher" H5 module. The module is given by the H5PluginKey annotation
 * rather than a getModuleKey override, and the plugin reports itself as the main plugin. Its one
 * JavaScript call, push_optimal, opens the best optional investment list in CommonActivity.
 */
package com.garrira.android.v2.app.h5.taskplugin.myinvestvoucher;

import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.app.finance.ui.fragment.BestOptionalInvestListFragment;
import com.garrira.android.v2.base.h5.AbstractH5PluginV2;
import com.garrira.android.v2.base.h5.H5PluginKey;
import com.garrira.android.v2.base.h5.JsMethodName;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

@H5PluginKey(value = MyInvestVoucherH5TaskPlugin.MODULE)
public class MyInvestVoucherH5TaskPlugin extends AbstractH5PluginV2 {
    public static final String MODULE = "InvestmentVoucher";

    public MyInvestVoucherH5TaskPlugin(GarriraRootViewController vc) {
        super(vc);
    }

    @Override
    public boolean isMainPlugin() {
        return true;
    }

    @JsMethodName(value = "push_optimal")
    public void pushOptimal(JSONObject params) {
        String module = params.optString("module");
        // The list opens only when the page names this same module; a missing "module" key reads
        // as "" and opens nothing.
        if (MODULE.equals(module)) {
            JumpRouter.with(getTaskVC().getActivity())
                    .fragment(BestOptionalInvestListFragment.class).openIn(CommonActivity.class);
        }
    }


}
