package com.garrira.android.util.helper;

import com.garrira.android.util.GsonFactory;

import java.lang.reflect.Type;

/**
 * Gson reading and writing with the app's Gson setup.
 */
public class GsonUtils {

    public static String toJson(Object object) {
        return GsonFactory.createGson().toJson(object);
    }

    /** The JSON read as the given type, or null when it is not such JSON. */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GsonFactory.createGson().fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
