package com.pingan.anydoor.module.crop;

import org.json.JSONException;
import org.json.JSONObject;

/** Helpers of the crop's answers to H5. */
public final class Utils {

    private Utils() {
    }

    /** {"error": message}. */
    public static String getErrorJson(String message) {
        try {
            return new JSONObject().put("error", message).toString();
        } catch (JSONException e) {
            return "{\"error\":\"\"}";
        }
    }
}
