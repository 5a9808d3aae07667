package com.pingan.anydoor.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A flat JSON object to a map and back. Whole numbers come back as Long, text as String.
 */
public class JsonMapCodec {

    /** The JSON object's members; text that is not a JSON object throws IllegalArgumentException. */
    public static HashMap<String, Object> parseMap(String json) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                if (value instanceof Integer) {
                    value = Long.valueOf((Integer) value);
                } else if (value == JSONObject.NULL) {
                    value = null;
                }
                map.put(key, value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return map;
    }

    public static HashMap<String, Object> toMap(String json) {
        return parseMap(json);
    }

    public String toJson(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }
}
