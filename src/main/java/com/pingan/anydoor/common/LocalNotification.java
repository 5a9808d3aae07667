/*
 * Posts a local push notification. The constructor prepares a builder from the PAAnydoor context
 * with vibration, a system small icon and a large bitmap. showPushNotification makes sure a file
 * exists under "anydoorNTime" in external storage, fills the title and text from the stored
 * MessagePushContent, adds a broadcast for taps and posts under a fixed id. After posting it
 * serializes the post time to that file and records a TalkingData arrival event, with a label that
 * depends on whether a specific app package is installed.
 */
package com.pingan.anydoor.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.model.FileSave;
import com.pingan.anydoor.common.model.MessagePushContent;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.common.utils.SerializeUtils;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.module.app.AppManager;

import java.io.File;
import java.io.IOException;

/**
 * Push消息通知栏内容管理类
 * <p/>
 */
public final class LocalNotification {

    /**
     * 通知栏实例Id
     */
    private static final int NOTIFICATION_ID = 1001;

    /**
     * 文件路径
     */
    private String pushFilePath;
    /**
     * 生成通知栏实例
     */
    private NotificationManager notificationManager;

    /**
     * 生成通知栏实例构造器，用来拼接通知栏信息
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * 上下文引用
     */
    private Context mContext;
    /**
     * 通知栏图标
     */
    private Bitmap bitmap;

    /**
     * When there is no context, every field stays null and showPushNotification returns before
     * using them.
     */
    public LocalNotification() {
        // 上下文赋值
        mContext = PAAnydoor.getInstance().getContext();
        if (mContext != null) {
            /**
             * 通知栏实例取得
             */
            notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // 通知栏实例构建取得
            notificationBuilder = new NotificationCompat.Builder(mContext);

            // The resource must be a BitmapDrawable, because any other drawable type throws
            // ClassCastException at this cast.
            bitmap = ((BitmapDrawable) JarResources.getResources().getDrawable(R.drawable.rym_yzt)).getBitmap();
            notificationBuilder.setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_DEFAULT)//设置通知优先级
                    .setOngoing(false)//获取通知状态，ture的时候不能被删除
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSmallIcon(android.R.drawable.ic_dialog_email)//这里是设置小图标
                    .setLargeIcon(bitmap);//设置大图标
        }
    }

    /**
     * 更新通知栏图标
     */
    private void updateNotificationContent() {
        // 通知栏图标设置
        bitmap = ((BitmapDrawable) JarResources.getResources()
                .getDrawable(R.drawable.rym_yzt)).getBitmap();
        notificationBuilder.setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)//设置通知优先级
                .setOngoing(false)//获取通知状态，ture的时候不能被删除
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(android.R.drawable.ic_dialog_email)//这里是设置小图标
                .setLargeIcon(bitmap);//设置大图标
    }

    public final void showPushNotification() {
        if (mContext == null) {
            return;
        }
        // Below API 9 nothing is shown or saved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Creates the directory if it is missing, and gives up without notifying when it is
            // missing and mkdirs fails.
            if (!Environment.getExternalStoragePublicDirectory("/anydoorNTime/").exists()
                    && !Environment.getExternalStoragePublicDirectory("/anydoorNTime/").mkdirs()) {
                HFLogger.d("LocalNotification", "创建失败");
                return;
            } else {
                // Creates the file empty if needed, and any creation failure or IOException ends
                // the method before the notification.
                File file = Environment.getExternalStoragePublicDirectory("/anydoorNTime/anydoorPush.txt");
                if (!file.exists()) {
                    try {
                        if (!file.createNewFile()) {
                            HFLogger.d("LocalNotification", "文件创建失败");
                            return;
                        }
                    } catch (IOException e) {
                        HFLogger.e("LocalNotification", e.toString());
                        return;
                    }
                }
            }
            // The serialized FileSave at the end is written to this path.
            pushFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/anydoorNTime/anydoorPush.txt";
            // 通知内容设置
            MessagePushContent pushText = null;
            // The result is used at once, so this method must return a non-null
            // MessagePushContent.
            pushText = PreferencesUtils.getMessagePushContent(PAAnydoor.getInstance().getContext());
            String title = pushText.getSimpleVersionDesc();
            String content = pushText.getVersionDescription();
            // 构建内容
            notificationBuilder.setContentTitle(title).setContentText(content);
            /**
             * 点击通知时发送广播
             */
            Intent mIntent = new Intent();
            mIntent.setAction("push_notification_clicked");
            // A tap sends a broadcast with action "push_notification_clicked". FLAG_ONE_SHOT lets
            // the PendingIntent be sent only once.
            PendingIntent pushNotificationFlag = PendingIntent.getBroadcast(mContext, 0, mIntent, PendingIntent.FLAG_ONE_SHOT);
            notificationBuilder.setContentIntent(pushNotificationFlag);

            /**
             * 创建通知栏
             */
            Notification notification = notificationBuilder.build();

            // 消息相关设置
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            /**
             * 发送通知
             */
            notificationManager.notify(NOTIFICATION_ID, notification);

            // The post time is saved only after notify, so a failed save does not stop the
            // notification.
            FileSave fileSave = new FileSave();
            fileSave.setPushTime(System.currentTimeMillis());
            SerializeUtils.saveObject(fileSave, pushFilePath);
            /**
             * PUSH推送升级前后到达率统计
             */
            if (AppManager.getInstance().isInstalled("com.pingan.yzt")) {
                // Both branches log under the same "PUSH推送" category, and the label tells whether
                // the package was already installed.
                TalkingDataTracker.setTalkingData("PUSH推送", "推送安装app消息到达", null);
            } else {
                TalkingDataTracker.setTalkingData("PUSH推送", "推送升级最新版本app消息到达", null);
            }
        }

    }

}
