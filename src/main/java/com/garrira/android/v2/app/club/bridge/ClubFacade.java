package com.garrira.android.v2.app.club.bridge;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.lumiworld.LumiProductDetailActivity;
import com.garrira.android.lumiworld.PriceTimeAlarm;
import com.garrira.android.util.ClubUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.club.callback.ClubCallback;
import com.garrira.android.v2.app.common.Facade;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.uiplugin.MyLumiH5UiPlugin;
import com.garrira.android.v2.base.component.bus.BusInterface;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.Calendar;

/**
 * The club (points) module's bus keys, posted by RouteFacade: my points page, the goods detail
 * page, the upgrade check before the club opens, and the price-time reminder.
 */
public class ClubFacade extends Facade {

    /** My points page, whose back leads to the given back tag. */
    @BusInterface("ClubFacade/goMyLumiFragment")
    public static void goMyLumiFragment(Context context, String backTag) {
        JumpRouter.with(context).withExtras(MyLumiH5UiPlugin.getExtras()).withBackTag(backTag)
                .toCommonActivity(CommonActivity.class);
    }

    @BusInterface("ClubFacade/goMyLuMiActivity")
    public static void goMyLuMiActivity(Context context) {
        JumpRouter.with(context).withExtras(MyLumiH5UiPlugin.getExtras()).toCommonActivity(CommonActivity.class);
    }

    @BusInterface("ClubFacade/goLumiProductDetailActivity")
    public static void goLumiProductDetailActivity(Context context, String productCode, String tradeType) {
        JumpRouter.with(context).withExtras(LumiProductDetailActivity.newArguments(productCode, tradeType))
                .start(LumiProductDetailActivity.class);
    }

    /** The goods page as a fragment of the current activity. */
    @BusInterface("ClubFacade/goLumiProductDetailFragment")
    public static void goLumiProductDetailFragment(Context context, String productCode, String tradeType) {
        JumpRouter.with(context).withExtras(LumiProductDetailActivity.newArguments(productCode, tradeType))
                .to(DeprecatedH5Fragment.class);
    }

    /** Runs the club's upgrade check; the callback hears how it ended. */
    @BusInterface("ClubFacade/tackleLumiUpgradeEvent")
    public static void tackleLumiUpgradeEvent(Activity activity, ClubCallback callback) {
        ClubUtils.checkClub(activity, callback, true, false);
    }

    /**
     * A reminder ten minutes before notifyTime: PriceTimeAlarm then posts notifyMsg opening the
     * goods page. One alarm per product code (a later one replaces it).
     */
    @BusInterface("ClubFacade/createLumiDetailScheduledNotification")
    public static void createLumiDetailScheduledNotification(Activity activity, String notifyTime, String notifyMsg,
                                                             String notifyTag, String productCode, String tradeType) {
        Calendar calendar = StringUtils.parseCalendar(notifyTime);
        if (calendar == null || productCode == null) {
            return;
        }
        calendar.add(Calendar.MINUTE, -10);
        Context app = activity.getApplicationContext();
        int requestCode = 0;
        for (char c : productCode.toCharArray()) {
            requestCode = 31 * requestCode + c;
        }
        Intent intent = new Intent(app, PriceTimeAlarm.class);
        intent.putExtra("NOTIFY_MSG", notifyMsg);
        intent.putExtras(LumiProductDetailActivity.newArguments(productCode, tradeType));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(app, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }
}
