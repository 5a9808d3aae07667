/*
 * Answers the JS getCurrentPosition call. It registers an update listener on
 * PAAnydoorLocationManager and then triggers a request through that manager's request listener.
 * The reply is posted later from the listener callback, not from this method. The reply carries
 * latitude and longitude as strings, and the other position fields are empty strings.
 */
package com.pingan.anydoor.hybrid.bridge;

import com.garnonia.hyperion.core.hfhybird.HFJsCallbackParam;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.module.location.PAAnydoorLocationManager;
import com.pingan.anydoor.module.location.model.LocationInfo;

import org.json.JSONObject;

/**
 * 定位
 */
public class ADH5IfLocation {
    private static final String TAG = "ADH5IfLocation";
    /**
     * Compared against the string form of each coordinate, not against a number.
     */
    private static final String LOCTION_FAIL = "4.9E-324";

    public static void getCurrentPosition(final HFJsCallbackParam hfJsCallbackParam) {
        // Without a request listener, the call only logs, and the JS caller never receives a
        // reply.
        if (PAAnydoorLocationManager.getInstance().getRequestLocationListener() != null) {
            // The update listener is installed before requestLocation so that an update triggered
            // by this request reaches it.
            PAAnydoorLocationManager.getInstance().setUpdateLocationListener(new PAAnydoorLocationManager.UpdateLocationListener() {
                @Override
                public void updateLocation() {

                    LocationInfo locationInfo = PAAnydoorLocationManager.getInstance().getLocationInfo();
                    // The coordinates are turned into strings by concatenation so they can be
                    // compared with LOCTION_FAIL.
                    String longitude = locationInfo == null ? "" : locationInfo.longitude + "";
                    String latitude = locationInfo == null ? "" : locationInfo.latitude + "";

                    // A fix is rejected only when the info is null or both coordinates equal
                    // LOCTION_FAIL. One coordinate that differs is enough to report the fix.
                    if (locationInfo != null && (!LOCTION_FAIL.equals(longitude) || !LOCTION_FAIL.equals(latitude))) {
                        JSONObject mobNodes = new JSONObject();
                        try {
                            mobNodes.put("latitude", latitude);// 纬度
                            mobNodes.put("longitude", longitude);// 经度
                            mobNodes.put("altitude", "");
                            mobNodes.put("accuracy", "");
                            mobNodes.put("heading", "");
                            mobNodes.put("speed", "");
                            mobNodes.put("timestamp", "");

                            HFLogger.i(TAG, mobNodes.toString());
                            // Sent in the Json format, so the object text reaches JS wrapped as a
                            // quoted string.
                            ADH5IfManager.postEventJson(hfJsCallbackParam, 1001, mobNodes.toString());
                        } catch (Exception e) {
                            ADH5IfManager.postEventJson(hfJsCallbackParam, 1002, "error");
                        }
                    } else {
                        ADH5IfManager.postEventJson(hfJsCallbackParam, 1002, "error");
                    }

                }
            });
            PAAnydoorLocationManager.getInstance().getRequestLocationListener().requestLocation();
        } else {
            HFLogger.e(TAG, "getCurrentPosition ==> PAAnydoorLocationManager.getInstance().getRequestLocationListener() == null");
        }
    }

}
