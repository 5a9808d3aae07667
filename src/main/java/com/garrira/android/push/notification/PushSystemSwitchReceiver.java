/*
 * Marks the stored push switch as allowed on any broadcast it receives, without reading the
 * intent's action or extras.
 */
package com.garrira.android.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrira.android.push.PushController;
import com.garrira.android.util.Logger;

public class PushSystemSwitchReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("PushSystemSwitchReceiver", "onReceive");
        PushController.getInstance().setStoredSwitchStatus("SWITCH_ALLOW");
    }
}
