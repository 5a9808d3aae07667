/*
 * Registers the bridge classes with HFNativeFunManager and provides the helpers through which they
 * answer JS. Each reply becomes an HFHybridEvent posted on the default EventBus, carrying the
 * callback param, a status code and a payload in parentheses. Status codes collapse to 1001 or
 * 1002. The return type decides whether the payload is quoted as a string or passed as a raw
 * object literal.
 */
package com.pingan.anydoor.hybrid.bridge;

import android.text.TextUtils;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hfhybird.HFHybridEvent;
import com.garnonia.hyperion.core.hfhybird.HFJsCallbackParam;
import com.garnonia.hyperion.core.hfhybird.HFNativeFunManager;
import com.garnonia.hyperion.core.hflog.HFLogger;

/**
 * jsbridige 注册管理接口
 */
public class ADH5IfManager {
    public final static String RETURN_TYPE_JSON = "Json";
    public final static String RETURN_TYPE_OBJECT = "Object";

    /**
     * Passes each bridge class in turn to HFNativeFunManager.initNativeFun. A class missing from
     * this list is never handed to it.
     */
    public static void initNativeFun() {
        HFNativeFunManager.initNativeFun(ADH5IfCommon.class);
        HFNativeFunManager.initNativeFun(ADH5IfApp.class);
        HFNativeFunManager.initNativeFun(ADH5IfShare.class);
        HFNativeFunManager.initNativeFun(ADH5IfMsgcenter.class);
        HFNativeFunManager.initNativeFun(ADH5IfLogin.class);
        HFNativeFunManager.initNativeFun(ADH5IfVoice.class);
        HFNativeFunManager.initNativeFun(ADH5IfCrop.class);
        HFNativeFunManager.initNativeFun(ADH5IfSpx.class);
        HFNativeFunManager.initNativeFun(ADH5IfLocation.class);
        HFNativeFunManager.initNativeFun(ADH5ifShake.class);
    }


    /**
     * A null param or null json posts nothing. An empty returnType means Json. Any other value,
     * such as "object" or "JSON", matches neither branch and posts nothing.
     */
    public static void postEvent(HFJsCallbackParam hfJsCallbackParam, int code, String json, String returnType) {
        if (hfJsCallbackParam != null && json != null) {
            if (TextUtils.isEmpty(returnType)) {
                returnType = RETURN_TYPE_JSON;
            }
            if (RETURN_TYPE_OBJECT.equals(returnType)) {
                postEventObject(hfJsCallbackParam, code, json);
            } else if (RETURN_TYPE_JSON.equals(returnType)) {
                postEventJson(hfJsCallbackParam, code, json);
            }
        }
    }


    public static void postEventJson(HFJsCallbackParam hfJsCallbackParam, int code, String json) {

        if (hfJsCallbackParam != null && json != null) {
            // The payload is wrapped as a single-quoted string. For example, "success" becomes
            // ('success') and {"a":1} becomes ('{"a":1}').
            String result = "('" + json + "')";
            HFHybridEvent event;
            // Any code other than 1001 is sent as 1002; for example, 0 becomes 1002.
            if (code == 1001) {
                HFLogger.i("PLUGIN_ID_DEV", "PLUGIN_postEventJson33=" + result);
                event = new HFHybridEvent(hfJsCallbackParam, 1001, result);
            } else {
                event = new HFHybridEvent(hfJsCallbackParam, 1002, result);
            }
            EventBus.getDefault().post(event);
            HFLogger.i("PLUGIN_ID_DEV", "PLUGIN_event444=" + event);

        }
    }


    public static void postEventObject(HFJsCallbackParam hfJsCallbackParam, int code, String json) {

        if (hfJsCallbackParam != null && json != null) {
            // No quotes, so the JSON arrives as an object literal: {"result":"true"} becomes
            // ({"result":"true"}).
            String result = "(" + json + ")";
            HFHybridEvent event;
            if (code == 1001) {
                event = new HFHybridEvent(hfJsCallbackParam, 1001, result);
            } else {
                event = new HFHybridEvent(hfJsCallbackParam, 1002, result);
            }

            EventBus.getDefault().post(event);

        }
    }

}
