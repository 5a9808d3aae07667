/*
 * Listens for the RYM_INTENT_HIJACK broadcast and, one second later, inspects the top activity of
 * the most recent running task. If that activity comes from another package and is not the home
 * launcher found by getLauncherActivityName, a long toast warns the user.
 */
package com.pingan.anydoor.hybrid.broadcastreceiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.widget.Toast;

import com.garnonia.hyperion.core.hflog.HFLogger;

import java.util.List;

/**
 * Warns the user when, shortly after a hijack broadcast, a foreign activity
 * other than the launcher is on top of the task stack.
 */
public class HijackReceiver extends BroadcastReceiver {
    private static String hijackAction    = "RYM_INTENT_HIJACK";

    /**
     * Returns the class name of the activity resolved for the MAIN/HOME intent, or null when the
     * match has no activity info or belongs to the system package "android".
     */
    public static String getLauncherActivityName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo.activityInfo != null && !resolveInfo.activityInfo.packageName.equals("android")) {
            return resolveInfo.activityInfo.name;
        }
        return null;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        if (hijackAction.equals(intent.getAction())) {
            // The Handler posts to the calling thread's looper, so the check runs on that thread
            // after 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
                    List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
                    String name = info.get(0).topActivity.getClassName();
                    String launcherName = getLauncherActivityName(context);
                    HFLogger.d("HijackReceiver", "CURRENT Activity ::" + name + "; launcherName=" + launcherName);
                    // A null launcher name never equals name, so in that case only the package
                    // test decides.
                    if (!info.get(0).topActivity.getPackageName().equals(context.getPackageName()) && !name.equals(launcherName)) {
                        Toast.makeText(context, "您的登录页面已经被覆盖，请确认登陆环境是否安全！", Toast.LENGTH_LONG).show();
                    }
                }
            }, 1000);
        }

    }

}
