/*
 * Carries one push message: parseBundle fills its fields from a JSON payload, and the object then
 * travels as a Serializable intent extra to the notification, the alert and PushGuideActivity.
 * notifyId identifies both the tray notification and the in-app alert that shows it.
 */
package com.garrira.android.push.notification;

import android.os.Bundle;

import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;
import java.net.URLDecoder;

import org.json.JSONObject;

public class PushNotifyData implements Serializable, Cloneable {
    private static final String logTag = PushNotifyData.class.getSimpleName();
    public String taskId;
    public String taskType;
    public String message;
    public String title;
    public String startTime;
    public String endTime;
    public PushAction action;
    public int notifyId;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }


    public PushNotifyData parseBundle(Bundle bundle) {
        // Returns this instance filled in, or this instance unchanged when the payload is missing
        // or empty, or null when the bundle is null.
        PushNotifyData result = this;
        if (bundle == null) {
            result = null;
        }else {
            byte[] payload = bundle.getByteArray("payload");
            // The bytes are decoded with the platform default charset.
            String s = payload == null ? "" : new String(payload);
            if (StringUtils.isNotEmpty(s)) {
                Logger.log(logTag, "payloadData---->"+s);
                try {
                    // The id is the clock modulo Integer.MAX_VALUE, so it is non-negative and fits
                    // an int. It is assigned before parsing, so a malformed payload still gets an
                    // id.
                    notifyId = (int)(System.currentTimeMillis() % Integer.MAX_VALUE);
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(s);
                    // optString yields an empty string for missing keys.
                    title = jsonObject.optString("title");
                    message = jsonObject.optString("message");

                    action = new PushAction();
                    String encodedUrl = jsonObject.optString("action");
                    if(StringUtils.isNotEmpty(encodedUrl)){
                        // The action value arrives URL-encoded; for example "a%2Fb" decodes to
                        // "a/b". When the value is absent, url stays null.
                        action.url =  URLDecoder.decode(encodedUrl, "UTF-8");
                    }
                    startTime = jsonObject.optString("startTime");
                    endTime = jsonObject.optString("endTime");
                    taskId = jsonObject.optString("taskId");
                    taskType = jsonObject.optString("taskType");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * The copy is shallow, so it shares the same PushAction.
     */
    public PushNotifyData copy() throws CloneNotSupportedException {
        PushNotifyData obj = null;
        try {
            obj = (PushNotifyData) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
