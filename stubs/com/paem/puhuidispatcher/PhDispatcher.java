package com.paem.puhuidispatcher;

import android.app.Activity;

import com.iloan.pluginHelpler.SendInfoToH5Listener;

import org.json.JSONObject;

/**
 * Stand-in for the loan plugin's dispatcher (outside SDK, not served by any registry). The loan
 * plugin is not part of this app: a request is refused with an error answer naming the plugin
 * id, and a request that isn't JSON throws.
 */
public final class PhDispatcher {

    private static final PhDispatcher INSTANCE = new PhDispatcher();

    private PhDispatcher() {
    }

    public static PhDispatcher getInstances() {
        return INSTANCE;
    }

    public void accept(Activity activity, String request, SendInfoToH5Listener listener) throws Exception {
        JSONObject answer = new JSONObject();
        answer.put("code", "-1");
        answer.put("pluginId", new JSONObject(request).optString("pluginId"));
        answer.put("msg", "loan plugin not installed");
        if (listener != null) {
            listener.sendInfoToH5(answer.toString());
        }
    }
}
