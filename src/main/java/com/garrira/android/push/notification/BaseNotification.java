/*
 * Posts a push message as a system notification and, while an activity of the app is on screen,
 * also as an in-app alert that slides down from the top. handle lets the subclass build the
 * notification and uses DefaultNotification when the subclass returns null. It then attaches tap
 * and swipe-away intents keyed by notifyId, posts the notification, and asks PushAlertController
 * which window type can be used before showing a popup or window alert. The static hooks let the
 * clear receiver and host window events reach the alert stored in the shared current controller.
 */
package com.garrira.android.push.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.garrira.android.activity.PushGuideActivity;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.Logger;

public abstract class BaseNotification {
    protected LayoutInflater inflater;

    protected abstract Notification buildNotification(Context context, PushNotifyData data);

    public void handle(Context context, final PushNotifyData data) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Notification notification = buildNotification(context, data);
        // When the subclass returns null, a fresh DefaultNotification builds the notification
        // instead.
        if (notification == null) {
            BaseNotification baseNotification = new DefaultNotification();
            notification = baseNotification.buildNotification(context, data);
        }
        setContentIntent(context, data, notification);
        setDeleteIntent(context, data, notification);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(data.notifyId, notification);
        showFloatAlert(data);
    }

    private synchronized void showFloatAlert(final PushNotifyData data) {
        if (isAppVisible()) {
            PushAlertController.detectWindowType(GlobalApp.getApp(), new PushAlertController.WindowTypeCallback() {
                @Override
                public void onWindowType(int type) {
                    PushAlertController alert = getAlertForWindowType(type);
                    Logger.log("BasicNotification", "receiver push!");
                    // Visibility is checked again here because below API 23 the type arrives only
                    // after the probe window gains focus or a 100 ms delay passes, and the app may
                    // have left the screen in that time. An alert that is already showing is left
                    // alone, so the new push appears only in the tray.
                    if (!alert.isShowing() && BaseNotification.isAppVisible()) {
                        Logger.log("BasicNotification", "show push float!");
                        alert.showAlert(data, GlobalApp.getApp().isAppForeground());
                    }
                }
            });
        }
    }

    public static boolean isAppVisible() {
        return GlobalApp.isAppLaunched && GlobalApp.topActivity != null && !GlobalApp.topActivity.isFinishing();
    }

    private static PushAlertController getAlertForWindowType(int type) {
        Logger.log("BasicNotification", "windowType = " + type);
        // -1 selects the popup attached to the top activity; any other value selects a window
        // alert of that type.
        return type == -1 ? PopupPushAlert.getInstance() : WindowPushAlert.getInstance(type);
    }

    private void setContentIntent(Context context, PushNotifyData data, Notification notification) {
        Intent intent = new Intent(context, PushGuideActivity.class);
        intent.putExtra("basicNotifyData", data);
        // notifyId is the request code, so each notification gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras when an id repeats, and FLAG_ONE_SHOT lets the
        // intent fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, data.notifyId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;
    }

    private void setDeleteIntent(Context context, PushNotifyData data, Notification notification) {
        Intent intent = new Intent(context, NotificationClearReceiver.class);
        intent.setAction("system.notification.clear");
        intent.putExtra("notifyId", data.notifyId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, data.notifyId, intent, PendingIntent.FLAG_ONE_SHOT);
        notification.deleteIntent = pendingIntent;
    }

    public static void onNotificationCleared(int notifyId) {
        PushAlertController current = PushAlertController.getCurrent();
        // An id of 0 matches any showing alert, which is what the receiver passes when the extra
        // is missing. Otherwise only the alert showing the same notification is removed, at once
        // and without animation.
        if (current != null && current.isShowing() && current.getData() != null
                && (notifyId == 0 || notifyId == current.getData().notifyId)) {
            current.dismiss(true);
        }
    }

    public static void onWindowEvent(int event) {
        PushAlertController current = PushAlertController.getCurrent();
        // On a showing alert, event 1 shows its view and event 2 hides it. Event 4 lets the
        // controller react to its host pausing, and other values do nothing.
        if (current != null && current.isShowing()) {
            if (event == 1) { current.setVisibility(View.VISIBLE); }
            if (event == 2) { current.setVisibility(View.GONE); }
            if (event == 4) { current.onHostPaused(); }
        }
    }

}
