/*
 * Exposes two bus entry points, registered under their @BusInterface keys, that place the
 * insurance entrance into a given RelativeLayout. Both skip the call when either argument is null,
 * and they differ only in the source tag passed to AccountInsuranceEntrance.load.
 */
package com.garrira.android.v2.app.finance.bridge;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.garrira.android.v2.app.common.Facade;
import com.garrira.android.v2.app.finance.ui.fragment.accountinsurance.AccountInsuranceEntrance;
import com.garrira.android.v2.base.component.bus.BusInterface;

public class InsuranceFacade extends Facade {
    @BusInterface("InsuranceFacade/initAccountInsuranceEntranceView")
    public static void initAccountInsuranceEntranceView(Activity activity, RelativeLayout relativeLayout){
        if(activity != null && relativeLayout != null)
            AccountInsuranceEntrance.load(activity, relativeLayout, "myaccount");
    }
    @BusInterface("InsuranceFacade/initAssetsInsuranceEntranceView")
    public static void initAssetsInsuranceEntranceView(Activity activity, RelativeLayout rlAssets2){
        if(activity != null && rlAssets2 != null)
            AccountInsuranceEntrance.load(activity, rlAssets2, "assetsanalytics");
    }
}
