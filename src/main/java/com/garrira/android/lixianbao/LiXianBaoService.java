/*
 * Background service whose only work is to run LiXianBaoManager.check on each start command; the
 * static start() decides whether to launch it at all.
 */
package com.garrira.android.lixianbao;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garrira.android.GarriraApplication;
import com.garrira.android.lixianbao.update.UpdateRequestManager;

public class LiXianBaoService extends Service {
    public LiXianBaoService() {}

    public static void start() {
        // A forced update skips the throttle, and short-circuiting means the check time is then
        // not refreshed.
        if(UpdateRequestManager.isForceUpdate() || LiXianBaoPrefs.getInstance().shouldCheck()) {
            LiXianBaoLog.log("LiXianBaoService.start");
            Intent intent = new Intent(LiXianBaoService.class.getName());
            // setPackage keeps the action intent inside this app.
            intent.setPackage(GarriraApplication.getApp().getPackageName());
            intent.putExtra("FROM", "LiXianBaoService.start");
            GarriraApplication.getApp().startService(intent);
        }
        else {
            LiXianBaoLog.log("LiXianBaoService.start but can't check ");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command runs a check; the return value is the Service default.
        LiXianBaoManager.getInstance().check();
        return super.onStartCommand(intent, flags, startId);
    }
}
