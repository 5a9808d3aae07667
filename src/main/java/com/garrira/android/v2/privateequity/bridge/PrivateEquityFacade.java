package com.garrira.android.v2.privateequity.bridge;

import android.app.Activity;
import android.content.Context;

import com.garrira.android.v2.app.common.Facade;
import com.garrira.android.v2.base.component.bus.BusInterface;
import com.garrira.android.v2.privateequity.PrivateEquityNavigator;
import com.garrira.android.v2.privateequity.PrivateEquityProductController;

/**
 * Bus entry of the private-equity module: opens its list, main page and product detail through
 * PrivateEquityNavigator, and names the controller of a private-fund tab.
 */
public class PrivateEquityFacade extends Facade {

    /**
     * fundType and monthType preselect the list, jumpFrom tells where it was opened from,
     * selectedIndex picks the tab; replace swaps the current controller, finishCurrent closes the
     * calling page.
     */
    @BusInterface("PrivateEquityFacade/gotoPrivateEquityList")
    public static void gotoPrivateEquityList(Context activity, String fundType, String monthType, boolean replace,
                                             String jumpFrom, String selectedIndex, boolean finishCurrent) {
        new PrivateEquityNavigator().openWithLoginCheck(activity, fundType, monthType, replace, jumpFrom, selectedIndex, finishCurrent);
    }

    @BusInterface("PrivateEquityFacade/goToPEQualifiedConfirm")
    public static void goToPEQualifiedConfirm(Activity activity, String url) {
        new PrivateEquityNavigator().openPrivateEquityMain(activity, url, false);
    }

    @BusInterface("PrivateEquityFacade/goToPEQualifiedConfirmFromDetail")
    public static void goToPEQualifiedConfirmFromDetail(Activity activity, boolean hiddenInfoTip, boolean riskEvaluated) {
        new PrivateEquityNavigator().openProductDetail(activity, hiddenInfoTip, riskEvaluated);
    }

    @BusInterface("PrivateEquityFacade/getPEProductControllerName")
    public static String getPEProductControllerName() {
        return PrivateEquityProductController.class.getName();
    }
}
