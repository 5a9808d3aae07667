/*
 * Handles a tap on the push notification. When the target app reports an installed version, that
 * app is launched. Otherwise the stored download page is opened with a VIEW intent. Each branch
 * records a tracking event before acting.
 */
package com.pingan.anydoor.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.module.app.AppDownloadManager;

public class PushMessageBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // The address is read before the action is checked, so it is fetched for every
            // broadcast, but only the install branch uses it.
            String address = PreferencesUtils.getMessagePushContent(PAAnydoor.getInstance().getContext())
                    .getSimpleURL();
            if (action.equals("push_notification_clicked")) {
                PushMessageGpConfig pushMessageGpConfig = PushMessageGpConfig.getInstance();
                // getVersion returns "0" when the target package is not installed or has an empty
                // version name.
                if (!"0".equals(
                        pushMessageGpConfig.getVersion())) {
                    TalkingDataTracker.setTalkingData("PUSH推送", "推送升级最新版本app消息点击", null);
                    AppDownloadManager appDownloadManager = AppDownloadManager.getInstance();
                    appDownloadManager.launchAppWithUri("com.pingan.yzt", "", "", "");

                }else{
                    TalkingDataTracker.setTalkingData("PUSH推送", "推送安装app消息点击", null);
                    Intent viewIntent = new Intent();
                    viewIntent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(address);
                    viewIntent.setData(content_url);
                    // The new-task flag is needed because the activity is started from a
                    // non-activity context.
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PAAnydoor.getInstance().getContext().startActivity(viewIntent);
                }
            }
        }


    }

}
