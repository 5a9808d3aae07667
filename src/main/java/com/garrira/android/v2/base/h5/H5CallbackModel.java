/*
 * Payload returned to page JavaScript: a type, an optional callback id, data serialized as a
 * string, and an extra JSON object.
 */
package com.garrira.android.v2.base.h5;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

/**
 * H5 回调JS model
 *
 */
public class H5CallbackModel {
    public String type;

    /**
     * Set only through setCallbackId after construction; null until then.
     */
    public String callbackId;//回调方法标识

    public String data;//回调数据

    public JSONObject extra;//额外业务

    public H5CallbackModel(String type, String data, JSONObject extra) {
        this.type = type;
        this.data = data;
        this.extra=extra;
    }

    public H5CallbackModel(String type, JSONObject json, JSONObject extra) {
        this.type = type;
        // The JSON object is serialized through the instrumentation helper. A null json skips that
        // branch and throws on toString, so callers must pass an object.
        this.data = json instanceof JSONObject?NBSJSONObjectInstrumentation.toString(json):json.toString();
        this.extra=extra;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }
}
