/*
 * Holds one recorded event: a few fixed fields plus a free-form JSON object of extra key/value
 * pairs. setUser, setAction, put and putAll all write into that extras object. toJsonObject
 * flattens the extras into the same object as pointType, id and t.
 */
package com.garrira.android.v2.app.common.analytics.model;

import com.garrira.android.util.helper.JsonHelper;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamEvent implements JsonHelper.JsonProvider {
    /**
     * Kept only on the device so buffered points can later be deleted by this value; toJsonObject
     * never writes it.
     */
    private int cacheId;
    private String pointType = "";
    private int id;
    private long startTime;
    private String tag = "";
    private long time;
    /**
     * Shared target of put, putAll, setUser and setAction; setExtras replaces it wholesale,
     * dropping any earlier entries.
     */
    private JSONObject extras = new JSONObject();

    public int getCacheId() {
        return cacheId;
    }

    public void setCacheId(int cacheId) {
        this.cacheId = cacheId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getPointType() {
        return pointType;
    }

    /**
     * Stored as the extras key "user", so it is emitted as a top-level "user" field by
     * toJsonObject.
     */
    public void setUser(String user) {
        this.put("user", user);
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setPointType(String pointType) {
        this.pointType = pointType;
    }

    public void setAction(String action) {
        this.put("action", action);
    }

    public JSONObject getExtras() {
        return extras;
    }

    /**
     * A null map is ignored; each entry goes through put, so a key already present is overwritten
     * by the map's value.
     */
    public void putAll(Map<String, Object> map) {
        if(map != null) {
            Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                this.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    /**
     * With the org.json library a null value removes the key instead of storing it, and a value it
     * rejects, such as a NaN double, throws a JSONException that is only printed.
     */
    public void put(String key, Object value) {
        try {
            extras.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * startTime, tag and cacheId are not serialized. Extras are copied after the fixed keys, so an
     * extra named "id" or "t" replaces the fixed value, e.g. put("t", 5) makes the output t equal
     * 5.
     */
    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("pointType", pointType);
            json.put("id", id);
            json.put("t", time);
            if(extras.length() > 0) {
                Iterator<String> iterator = extras.keys();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    if(extras.get(key) != null) {
                        json.put(key, extras.get(key));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
