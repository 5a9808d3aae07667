/*
 * Turns each received broadcast into a system notification. onReceive reads the NOTIFY_MSG text
 * and all extras, and showNotification posts them, making a tap open LumiProductDetailActivity
 * flagged as coming from a notification when extras exist.
 */
package com.garrira.android.lumiworld;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;

import java.util.Random;

public class PriceTimeAlarm extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        String notifyMsg = "";
        Bundle bundle = new Bundle();
        // With a null intent the message is empty and an empty bundle is used, so a notification
        // is still posted.
        if(intent != null){
            notifyMsg = intent.getStringExtra("NOTIFY_MSG");
            bundle = intent.getExtras();
        }
       showNotification(context, notifyMsg, bundle);
    }

    private static void showNotification(Context context,String notifyMsg,Bundle bundle) {
        NotificationManager nm = (NotificationManager)GarriraApplication.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder ncb = new NotificationCompat.Builder(context);
        // Blue light, 5000 ms on and 0 ms off.
        ncb.setSmallIcon(R.drawable.icon)
                .setTicker("通知")
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                .setLights(Color.BLUE, 5 * 1000, 0);

        Intent intent = new Intent();
        if(bundle != null){
            intent.setClass(context, LumiProductDetailActivity.class);
            intent.putExtra("isFromNotify", true);
            // CLEAR_TOP with SINGLE_TOP delivers the extras to an existing instance on top as a
            // new intent instead of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(bundle);
        }
        //随机返回一个数字做这个PendingIntent的RequestCode，才能保证每次点击通知栏都能产生一个全新的PendingIntent跳到Activity
        PendingIntent pendingIntent = PendingIntent.getActivity(context, new Random().nextInt(Integer.MAX_VALUE), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ncb.setContentTitle("通知").setContentText(notifyMsg).setContentIntent(pendingIntent);

        Notification n = ncb.build();
        // A random id posts each alert separately instead of replacing the previous one.
        nm.notify(new Random().nextInt(Integer.MAX_VALUE), n);
    }
}
