/*
 * Wraps a JSONObject together with a string key, giving typed get and put helpers, Parcel support
 * and conversions from JSON text. parse and wrap turn text or loose values into an instance,
 * placing arrays and scalars under the key inside a new object, and getChild applies the same
 * rules to a member. Parceling, toString, hashCode and equals all work on the serialized JSON
 * text. copyAs moves the key and JSON into a subclass instance.
 */
package com.garrira.android.http;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Constructor;

/**
 * 基类的序列化并没有子类的域也带上
 */
public class GarriraJsonObject implements Parcelable {
    public static final String TAG = GarriraJsonObject.class.getSimpleName();

    public GarriraJsonObject() {
        this(null, null);
    }

    public GarriraJsonObject(String key) {
        this(key, null);
    }

    /**
     * A null key becomes "" and a null json becomes an empty object, so instances built here never
     * hold null in either field.
     */
    public GarriraJsonObject(String key, JSONObject json) {
        if (key == null) {
            key = "";
        }
        if (json == null) {
            json = new JSONObject();
        }
        this.key = key;
        this.json = json;
    }

    /**
     * 返回副本, JSON 内容为深拷贝.
     */
    public GarriraJsonObject copy() {
        return new GarriraJsonObject(key, copyJson());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the key, then the JSON text; the Parcel constructor reads them back in this same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        JSONObject json = getJson();
        String text = json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json)
                : json.toString();
        dest.writeString(text);
    }

    /**
     * JSON text that cannot be parsed throws a RuntimeException wrapping the JSONException.
     */
    private GarriraJsonObject(Parcel src) {
        key = src.readString();
        String s = src.readString();
        try {
            json = new JSONObject(s);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns false when either key is empty, so two objects with empty keys never match.
     */
    public boolean keyEquals(String key) {
        boolean ret = false;
        if (!StringUtils.isEmpty(this.key) && !StringUtils.isEmpty(key)) {
            ret = this.key.equals(key);
        }
        return ret;
    }

    public boolean hasKey(String key) {
        JSONObject json = getJson();
        return json.has(key);
    }

    protected String key;
    protected JSONObject json;

    public final JSONObject getJson() {
        if (json == null) {
            json = new JSONObject();
        }
        return json;
    }

    /**
     * Makes a deep copy by serializing and parsing again, so nested objects are not shared; a
     * parse failure yields an empty object.
     */
    public JSONObject copyJson() {
        JSONObject ret = null;
        try {
            JSONObject json = getJson();
            String s = json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json)
                    : json.toString();
            ret = NBSJSONObjectInstrumentation.init(s);
        } catch (JSONException e) {
            ret = new JSONObject();
        }
        return ret;
    }

    public static final Creator<GarriraJsonObject> CREATOR = new Creator<GarriraJsonObject>() {
        @Override
        public GarriraJsonObject createFromParcel(Parcel source) {
            return new GarriraJsonObject(source);
        }

        @Override
        public GarriraJsonObject[] newArray(int size) {
            return new GarriraJsonObject[size];
        }
    };

    public String getString(String key) {
        return getString(key, null);
    }

    /**
     * A missing key gives defaultValue, or null for the one-argument form; other values come back
     * converted to text.
     */
    public String getString(String key,
                            String defaultValue) {
        JSONObject json = getJson();
        return json.optString(key, defaultValue);
    }

    /**
     * A JSONException from put, for example for a null key, is rethrown as
     * IllegalArgumentException; put, putInt and putBoolean do the same.
     */
    public GarriraJsonObject putString(String key,
                                     String value) {
        try {
            getJson().put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public String getStringValue(String key) {
        return getString(key);
    }

    /**
     * Any JSON value; as putString, chainable.
     */
    public GarriraJsonObject put(String key, Object value) {
        try {
            getJson().put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /**
     * Missing or non-numeric values give 0.
     */
    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key,
                      int defaultValue) {
        JSONObject json = getJson();
        return json.optInt(key, defaultValue);
    }

    public int optInt(String key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    public GarriraJsonObject putInt(String key,
                                  int value) {
        try {
            getJson().put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /**
     * A missing key gives false.
     */
    public boolean getBoolean(String key) {
        JSONObject json = getJson();
        return json.optBoolean(key);
    }

    public GarriraJsonObject putBoolean(String key, boolean b) {
        try {
            getJson().put(key, b);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public GarriraJsonObject getOrSelf(String key) {
        return getChild(key, key);
    }

    public GarriraJsonObject getJsonObject(String key) {
        return getOrSelf(key);
    }

    /**
     * A present member is wrapped under newKey, or under key when newKey is empty; a missing
     * member gives an empty object with key "". A JSONObject member is shared, not copied, so
     * edits reach the parent. Example: on {"a":{"b":1},"n":[1,2]}, getChild("a","x") has key x and
     * the parent's own {"b":1}, and getChild("n",null) has key n and json {"n":[1,2]}.
     */
    public GarriraJsonObject getChild(String key,
                                    String newKey) {
        GarriraJsonObject json = null;
        if (getJson().has(key)) {
            json = wrap(StringUtils.isEmpty(newKey) ? key : newKey, getJson().opt(key));
        } else {
            json = new GarriraJsonObject();
        }
        return json;
    }

    public String toString() {
        JSONObject json = getJson();
        return key + ":" + (json instanceof JSONObject ?
                NBSJSONObjectInstrumentation.toString(json) : json.toString());
    }


    public String toJsonString() {
        JSONObject json = getJson();
        return json instanceof JSONObject ?
                NBSJSONObjectInstrumentation.toString(json) : json.toString();
    }


    public int hashCode() {
        JSONObject json = getJson();
        return key.hashCode() +
                (json instanceof JSONObject ?
                        NBSJSONObjectInstrumentation.toString(json) : json.toString()).hashCode();
    }

    /**
     * Requires the same key and identical JSON text; the text follows member order, so equal
     * members in another order may compare unequal.
     */
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj == null) {
            ret = false;
        } else if (!(obj instanceof GarriraJsonObject)) {
            ret = false;
        } else {
            GarriraJsonObject b = (GarriraJsonObject) obj;
            boolean sameKey = key.equals(b.key);
            if (!sameKey) {
                ret = false;
            } else {
                JSONObject json1 = getJson();
                JSONObject json2 = b.getJson();
                ret = (json1 instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json1) :
                        json1.toString()).equals(json2 instanceof JSONObject ?
                        NBSJSONObjectInstrumentation.toString(json2) : json2.toString());
            }
        }
        return ret;
    }

    public static GarriraJsonObject of(String jsonText) {
        return parse("", jsonText);
    }

    public static GarriraJsonObject parse(String jsonText) {
        return of(jsonText);
    }

    /**
     * Empty text gives an empty object under key. Otherwise the first JSON value is read: an
     * object or array goes to wrap, and a scalar is stored under key. Example: parse("k", "42")
     * yields key k and {"k":42}. Any failure is logged and rethrown as RuntimeException.
     */
    public static GarriraJsonObject parse(String key,
                                        String jsonText) {
        GarriraJsonObject json = null;
        try {
            if (StringUtils.isEmpty(jsonText)) {
                json = new GarriraJsonObject(key);
            } else {
                Object o = new JSONTokener(jsonText).nextValue();
                if (o instanceof JSONObject || o instanceof JSONArray) {
                    json = wrap(key, o);
                } else {
                    JSONObject tmp = new JSONObject();
                    tmp.put(key, o);
                    json = new GarriraJsonObject(key, tmp);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
        return json;
    }

    /**
     * An object becomes the json itself, an array or other value is put under key in a new object,
     * and a String is parsed as JSON text. parse passes only objects and arrays back here, so the
     * two calls cannot recurse without end.
     */
    public static GarriraJsonObject wrap(String key, Object obj) {
        GarriraJsonObject ret = null;
        try {
            if (obj instanceof JSONObject) {
                ret = new GarriraJsonObject(key, (JSONObject) obj);
            } else if (obj instanceof JSONArray) {
                JSONArray t = (JSONArray) obj;
                JSONObject json = new JSONObject();
                json.put(key, t);
                ret = new GarriraJsonObject(key, json);
            } else if (obj instanceof String) {
                ret = parse(key, (String) obj);
            } else {
                JSONObject json = new JSONObject();
                json.put(key, obj);
                ret = new GarriraJsonObject(key, json);
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
        return ret;
    }

    /**
     * Tries the no-argument, (String) and (String, JSONObject) constructors in that order and
     * stops at the first that succeeds; the do-while(false) gives the break a target. Returns null
     * when all three fail.
     */
    public <T extends GarriraJsonObject> T copyAs(Class<T> clz) {
        T ret = null;
        do {
            try {
                Constructor<T> constructor = clz.getDeclaredConstructor();
                ret = constructor.newInstance();
                break;
            } catch (Exception ignore) {
            }

            try {
                Constructor<T> constructor = clz.getDeclaredConstructor(String.class);
                ret = constructor.newInstance(key);
                break;
            } catch (Exception ignore) {
            }

            try {
                Constructor<T> constructor =
                        clz.getDeclaredConstructor(String.class, JSONObject.class);
                ret = constructor.newInstance(key, json);
            } catch (Exception ignore) {
            }
        } while (false);

        // Whatever the constructor did, the result gets this key and this same JSONObject
        // instance, so both objects share the JSON.
        if (ret != null) {
            ret.key = key;
            ret.json = json;
        }
        return ret;
    }
}
