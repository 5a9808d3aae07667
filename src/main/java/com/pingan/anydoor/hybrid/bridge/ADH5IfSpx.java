/*
 * Handles three H5 bridge calls. getDeviceId reads the telephony device id. The other two turn
 * page JSON into BusEvent posts on the default EventBus: go-back position with code 87, and screen
 * brightness with 85 or 86. Each call replies to the page through ADH5IfManager with 1001, or with
 * 1002 on JSON errors.
 */
package com.pingan.anydoor.hybrid.bridge;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hfhybird.HFJsCallbackParam;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.eventbus.BusEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class ADH5IfSpx
{
    private static final String TAG = "ADH5IfSpx";

    /**
     * A JSONException or SecurityException (such as a missing phone-state permission) leaves jb
     * empty, and the page still gets 1001 with "{}".
     */
    public static void getDeviceId(HFJsCallbackParam param) {
        JSONObject jb = new JSONObject();
        try {
            TelephonyManager tm = (TelephonyManager)PAAnydoor.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            jb.put("deviceId", deviceId);
        } catch (JSONException e) {
            HFLogger.e(TAG, e.toString());
        } catch (SecurityException e) {
            HFLogger.e(TAG, e.toString());
        }
        HFLogger.i(TAG, "-------->getDeviceId:" + NBSJSONObjectInstrumentation.toString(jb));
        ADH5IfManager.postEventJson(param, 1001, NBSJSONObjectInstrumentation.toString(jb));
    }

    public static void setGoBackPosition(HFJsCallbackParam param,String jsonStr, String callback) {
        JSONObject jb = null;
        try {
            jb = NBSJSONObjectInstrumentation.init(jsonStr);
            String tabStr = jb.optString("position");
            // callback must be JSON with a returnType key. A missing key throws before the event
            // is posted, so nothing is posted and the page gets 1002.
            JSONObject jb1 = NBSJSONObjectInstrumentation.init(callback);
            String numStr = jb1.getString("returnType");
            if(!TextUtils.isEmpty(tabStr) ){
                BusEvent bus = new BusEvent(87,tabStr);
                EventBus.getDefault().post(bus);
            }
            HFLogger.i(TAG, "-------->setGoBackPosition:" + "Success=" + tabStr);
            // An empty position posts no event but still reports success, passing returnType
            // along.
            ADH5IfManager.postEvent(param, 1001, "{\"result\":\"success\"}" ,numStr);
        } catch (JSONException e) {
            HFLogger.e(TAG, e.toString());
            ADH5IfManager.postEventObject(param, 1002, "\"error\"");
        }
    }

    public static void setScreenBrightness(HFJsCallbackParam param,String jsonStr, String callback) {
        JSONObject jb0 = null;
        try {
            jb0 = NBSJSONObjectInstrumentation.init(jsonStr);
            String tabStr = jb0.optString("action");
            JSONObject jb1 = NBSJSONObjectInstrumentation.init(callback);
            String numStr = jb1.getString("returnType");
            // Action "0" posts event 85 and "1" posts 86. Any other value posts nothing yet still
            // reports success.
            if(!TextUtils.isEmpty(tabStr)){
                if (tabStr.equals("0")) {
                    BusEvent bus = new BusEvent(85,null);
                    EventBus.getDefault().post(bus);
                }else if (tabStr.equals("1")){
                    BusEvent bus = new BusEvent(86,null);
                    EventBus.getDefault().post(bus);
                }
            }
            HFLogger.i(TAG, "-------->setScreenBrightness:" + "Success=" + tabStr);
            ADH5IfManager.postEvent(param, 1001, "{\"result\":\"success\"}", numStr);
        } catch (JSONException e) {
            ADH5IfManager.postEventObject(param, 1002, "\"error\"");
        }

    }


}
