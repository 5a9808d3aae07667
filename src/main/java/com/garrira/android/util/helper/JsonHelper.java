package com.garrira.android.util.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small JSON helpers: a chained builder of one object, and a copy of an object that keeps only
 * some fields.
 */
public class JsonHelper {

    /** A model that writes itself as a JSON object. */
    public interface JsonProvider {
        JSONObject toJsonObject();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A new object with only the named fields that the source holds, or null for a null source.
     */
    public static JSONObject filterFields(JSONObject source, String... keys) {
        if (source == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        for (String key : keys) {
            try {
                result.putOpt(key, source.opt(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static class Builder {
        private final JSONObject json = new JSONObject();

        /** A null value leaves the key out; a repeated key takes the last value. */
        public Builder put(String key, Object value) {
            try {
                json.putOpt(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public JSONObject build() {
            return json;
        }

        /** The object as JSON text. */
        @Override
        public String toString() {
            return json.toString();
        }
    }
}
