/*
 * Receives push broadcasts and acts on the integer "action" extra. Action 10001 carries
 * pass-through data, which goes to PushController for handling and then as an arrival report to
 * the service. Action 10002 carries the client id, which is saved under "push_cid" so that later
 * reports can include it. Other actions are ignored, and intents with no extras are only logged as
 * errors.
 */
package com.garrira.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.util.Logger;

public class GarriraPushReceiver extends BroadcastReceiver {

    private static final String TAG = GarriraPushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Logger.error(TAG, "bundle is null!");
        } else {
            Logger.debug(TAG, "onReceive() action=" + bundle.getInt("action"));
            switch (bundle.getInt("action")) {
                case 10001:
                    // 获取透传数据
                    boolean isPushClosed = SharedPrefsHelper.getInstance().getBoolean2("pushClosed");
                    // When the user has closed push, the message is neither handled nor reported
                    // as arrived, so it is dropped silently.
                    if (!isPushClosed) {
                        PushController.getInstance().onTransmissionReceived(context, bundle);
                        PushController.getInstance().notifyServiceArrived(context, bundle);
                    }
                    break;

                case 10002:
                    String cid = bundle.getString("clientid");
                    SharedPrefsHelper.getInstance().saveString("push_cid", cid);
                    Logger.debug(TAG, "Get ClientID:" + cid);
                    break;

                default:
                    break;
            }
        }
    }

}
