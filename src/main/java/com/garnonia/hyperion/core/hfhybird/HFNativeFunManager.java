package com.garnonia.hyperion.core.hfhybird;

import com.garnonia.hyperion.core.hflog.HFLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * The native functions a page may call: the public static methods, whose first parameter is an
 * HFJsCallbackParam, of the classes registered here. A page calls one with
 * prompt(JSON.stringify({method: name, types: [...], args: [successCallback, failCallback, ...]})).
 */
public final class HFNativeFunManager {

    private static final String TAG = "HFNativeFunManager";
    private static final Map<String, Method> FUNCTIONS = new HashMap<String, Method>();

    private HFNativeFunManager() {
    }

    /** Registers cls's bridge methods under their names; a later class wins a name. */
    public static void initNativeFun(Class<?> cls) {
        for (Method method : cls.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (Modifier.isStatic(method.getModifiers()) && types.length > 0 && types[0] == HFJsCallbackParam.class) {
                synchronized (FUNCTIONS) {
                    FUNCTIONS.put(method.getName(), method);
                }
            }
        }
    }

    /** Reads a page call; null when message is not one. */
    static JSONObject readCall(String message) {
        if (message == null || !message.trim().startsWith("{")) {
            return null;
        }
        try {
            JSONObject call = new JSONObject(message);
            return call.has("method") ? call : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Runs a page call with param as its callbacks; the method's answer as text ("" for none),
     * or null when no such method is registered or it fails.
     */
    static String callNativeFun(JSONObject call, HFJsCallbackParam param) {
        Method method;
        synchronized (FUNCTIONS) {
            method = FUNCTIONS.get(call.optString("method"));
        }
        if (method == null) {
            HFLogger.e(TAG, "no native function " + call.optString("method"));
            return null;
        }
        JSONArray args = call.optJSONArray("args");
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        values[0] = param;
        for (int i = 1; i < types.length; i++) {
            values[i] = convert(args == null ? null : args.opt(i + 1), types[i]);
        }
        try {
            Object answer = method.invoke(null, values);
            return answer == null ? "" : String.valueOf(answer);
        } catch (Exception e) {
            HFLogger.e(TAG, e);
            return null;
        }
    }

    private static Object convert(Object value, Class<?> type) {
        boolean missing = value == null || value == JSONObject.NULL;
        if (type == int.class || type == Integer.class) {
            return missing ? 0 : value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
        }
        if (type == long.class || type == Long.class) {
            return missing ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
        }
        if (type == double.class || type == Double.class) {
            return missing ? 0d : value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
        }
        if (type == boolean.class || type == Boolean.class) {
            return !missing && Boolean.parseBoolean(value.toString());
        }
        return missing ? null : value.toString();
    }
}
