/*
 * Static navigation entry points that open no screens themselves. Each posts a string-named event
 * on the EventBus2 singleton, with its arguments in the same order, and the handler registered
 * under that name does the work. goToNaviTab and startSafeQuestion only forward to goHomeActivity
 * and goSecurityProtectionActivity. Renaming a method here changes nothing on the bus. Changing an
 * event string or the order of posted arguments must be matched by the handler.
 */
package com.garrira.android.v2.app.user.navigation2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.CurBankCardModel;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.NaviTab;

public class NavigationFacade {

    public static void goHomeActivity(final Context context, final NaviTab tab) {
        EventBus2.getInstance().post("AppFacade/goHomeActivity", context, tab);
    }

    public static void goToNaviTab(Context context, NaviTab tab) {
        goHomeActivity(context, tab);
    }

    public static void goInvestPrepareActivity(Context context, int type, Bundle bundle) {
        EventBus2.getInstance().post("MyAccountFacade/goInvestPrepareActivity", context, type, bundle);
    }

    public static void goSecurityProtectionActivity(Context context, Bundle b, int burst_point_ahead_id) {
        EventBus2.getInstance().post("MyAccountFacade/goSecurityProtectionActivity", context, b, burst_point_ahead_id);
    }

    public static void startSafeQuestion(Activity activity, Bundle b, int burst_point_ahead_id) {
        // An Activity is a Context, so this posts exactly what goSecurityProtectionActivity posts.
        goSecurityProtectionActivity(activity, b, burst_point_ahead_id);
    }

    public static void goSecurityActivity(Activity context, int type) {
        EventBus2.getInstance().post("MyAccountFacade/goSecurityActivity", context, type);
    }

    public static void gotoFaceCheckSuccessPage(Activity activity, CurBankCardModel mBankCardModel, boolean fromChangeBankCard) {
        EventBus2.getInstance().post("MyAccountFacade/gotoFaceCheckSuccessPage", activity, mBankCardModel, fromChangeBankCard);
    }

    public static void gotoQuickBindFacePage(Bundle b, Activity activity, boolean fromIsRealName, boolean fromRealName, boolean isCredit) {
        // Unlike the other methods, the Bundle is posted before the Activity. Keep this order,
        // since the event carries its arguments in posted order.
        EventBus2.getInstance().post("MyAccountFacade/gotoQuickBindFacePage", b, activity, fromIsRealName, fromRealName, isCredit);
    }

    public static void gotoAssetControlFacePage(Bundle b, Activity activity, boolean greaterLimit, boolean allAsset, boolean fromLimitSetSuccess) {
        EventBus2.getInstance().post("MyAccountFacade/gotoAssetControlFacePage", b, activity, greaterLimit, allAsset, fromLimitSetSuccess);
    }

    public static void forwardToProtocolsWithUrl(Activity activity, String title, String id) {
        // The event string names forwardToProtocolsFragmentWithUrl on FinanceAppFacade rather than
        // this method's name, so search for that string to find the handler.
        EventBus2.getInstance().post("FinanceAppFacade/forwardToProtocolsFragmentWithUrl", activity, title, id);
    }

    public static void dispatchTokenEntry(Activity activity, String uri){
        EventBus2.getInstance().post("MyAccountFacade/dispatchTokenEntry", activity, uri);
    }

    public static void gotoSetTradingPwd(Activity activity, boolean showErrorTip) {
        EventBus2.getInstance().post("MyAccountFacade/gotoSetTradingPwd", activity, showErrorTip);
    }

    public static void goSetTradePwdPage(Activity activity, boolean webAuth, String alertMsg, boolean fromBindCard, boolean loadingActivity, boolean fromCreditAuth) {
        EventBus2.getInstance().post("MyAccountFacade/goSetTradePwdPage", activity, webAuth, alertMsg, fromBindCard, loadingActivity, fromCreditAuth);
    }
}
