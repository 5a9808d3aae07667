/*
 * Lets the account module reach screens and views of other modules without referring to them
 * directly, by sending string-keyed messages through the EventBus2 singleton. Each navigation uses
 * post with the context and any extra arguments. The two insurance-entrance setups use request,
 * passing the activity and the RelativeLayout to fill.
 */
package com.garrira.android.myaccount.facade;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.garrira.android.v2.base.component.bus.EventBus2;

public class MyAccountRouter
{
    public static void openWithdraw(Context context, int isShowBuyTips)
    {
        EventBus2.getInstance().post("MyAccountFacade/goWithdraw", context, isShowBuyTips);
    }

    public static void openPushNotifySettings(Context context)
    {
        EventBus2.getInstance().post("AppFacade/goPushNotifySettingFragment", context);
    }

    public static void openSecurity(Context context)
    {
        EventBus2.getInstance().post("MyAccountFacade/goSecurityFragment", context);
    }

    public static void openCalendar(Context context, Bundle bundle, int requestCode)
    {
        EventBus2.getInstance().post("AppFacade/goCalendarActivity", context, bundle, requestCode);
    }

    public static void finishInvestPrepare(Activity activity)
    {
        EventBus2.getInstance().post("AppFacade/FinishInvestPrepareActivity", activity);
    }

    public static void initAccountInsuranceEntrance(Activity activity, RelativeLayout container)
    {
        EventBus2.getInstance().request("InsuranceFacade/initAccountInsuranceEntranceView", activity, container);
    }

    public static void initAssetsInsuranceEntrance(Activity activity, RelativeLayout container)
    {
        EventBus2.getInstance().request("InsuranceFacade/initAssetsInsuranceEntranceView", activity, container);
    }

    public static void openSecurityQuestion(Activity activity)
    {
        // Uses the same key as openSecurityQuestionReset. Only the trailing 1 versus 2 tells the
        // two apart, and the receiver decides what each means.
        EventBus2.getInstance().post("MyAccountFacade/gotoAccountSecurityQuestion", activity, 1);
    }

    public static void openSecurityQuestionReset(Activity activity)
    {
        EventBus2.getInstance().post("MyAccountFacade/gotoAccountSecurityQuestion", activity, 2);
    }
}
