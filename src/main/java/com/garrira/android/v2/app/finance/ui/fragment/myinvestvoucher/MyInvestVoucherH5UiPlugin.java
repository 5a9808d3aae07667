/*
 * Wires the investment-voucher H5 page to native code. onCreate adds a MyInvestVoucherH5TaskPlugin
 * to the task controller's plugin manager. pushOptimal opens BestOptionalInvestListFragment inside
 * CommonActivity when the JSON it receives names the "InvestmentVoucher" module.
 */
package com.garrira.android.v2.app.finance.ui.fragment.myinvestvoucher;

import android.os.Bundle;

import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.app.finance.ui.fragment.BestOptionalInvestListFragment;
import com.garrira.android.v2.app.h5.taskplugin.myinvestvoucher.MyInvestVoucherH5TaskPlugin;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.h5.AbstractH5UiPlugin;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class MyInvestVoucherH5UiPlugin extends AbstractH5UiPlugin {
    public MyInvestVoucherH5UiPlugin(GarriraRootViewController taskVC) {
        super(taskVC);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        MyInvestVoucherH5TaskPlugin myInvestVoucherH5TaskPlugin = new MyInvestVoucherH5TaskPlugin(getTaskVC());
        getTaskVC().getH5TaskPluginManager().addPlugin(myInvestVoucherH5TaskPlugin);
    }

    /**
     * Any other module value is ignored. A missing "module" key throws JSONException, which is
     * only printed, so nothing opens.
     */
    public void pushOptimal(JSONObject result) {
        try {
            String module = result.getString("module");
            if ("InvestmentVoucher".equals(module)){
                JumpRouter.from(getTaskVC().getActivity()).target(BestOptionalInvestListFragment.class).open(CommonActivity.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
