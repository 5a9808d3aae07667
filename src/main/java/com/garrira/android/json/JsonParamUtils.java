package com.garrira.android.json;

import com.garrira.android.codec.UrlBuilder;

import java.util.Map;

/**
 * Turns a JSON request body into the form fields a service call posts; UrlBuilder.buildParams does
 * the work.
 */
public final class JsonParamUtils {

    private JsonParamUtils() {
    }

    public static Map<String, String> toParams(String json) {
        return UrlBuilder.buildParams(json);
    }
}
