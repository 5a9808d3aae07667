/*
 * Sends the four account requests (status, data dictionary, account info and account opening) to
 * the remote service. Each public method builds a JSON body with buildRequest, flattens it with
 * toParamMap into a one-entry string map, and hands that map and the caller's callback to a
 * SaxoAccountService made by createService. Results reach the caller only through the callback.
 * Every method passes a null endpoint, so every service is built against the fallback base
 * address.
 */
package com.garrira.android.finanace.saxo.model.api;

import com.garrira.android.DebugConfig;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.saxo.SaxoAccount;
import com.garrira.android.v2.app.api.entity.saxo.SaxoDicConifg;
import com.garrira.android.v2.app.api.entity.saxo.SaxoStatus;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SaxoAccountApi {
    private static String defaultData = "";
    private static String source = "android";

    private static SaxoAccountService createService(
            String endpoint, ApiClient.ResponseType type) {
        // A blank endpoint falls back to a base chosen by DebugConfig.unusedFlagD; any non-blank
        // endpoint is used as given.
        final String api = StringUtils.isBlank(endpoint) ? DebugConfig.unusedFlagD ? "" : "" : endpoint;
        return ApiClient.requestAs(api, SaxoAccountService.class, type);
    }

    /**
     * Each call starts a fresh object holding the source tag and the data, with defaultData taking
     * the place of blank data; put can throw JSONException, which the callers catch.
     */
    private static JSONObject buildRequest(String data) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("source", source);
        json.put("", !StringUtils.isBlank(data) ?
                data : defaultData);
        return json;
    }

    /**
     * The whole JSON body travels as a single parameter, so the server receives one serialized
     * string rather than one field per key. A null object still yields a one-entry map.
     */
    public static Map<String, String> toParamMap(JSONObject json) {
        Map<String, String> map = new HashMap<String, String>();
        if (json != null) {
            String data = !(json instanceof JSONObject) ?
                    json.toString() : NBSJSONObjectInstrumentation.toString(json);
            map.put("", data);
        } else {
            map.put("", "");
        }
        return map;
    }

    /**
     * An exception while building the request or the service is only printed, and the callback is
     * then never invoked.
     */
    public static void queryStatus(final ResponseCallback<SaxoStatus> callback) {
        try {
            JSONObject json = buildRequest(defaultData);

            final String endpoint = null;
            createService(endpoint, ApiClient.ResponseType.Json)
                    .queryStatus(toParamMap(json), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void queryDataDict(final ResponseCallback<SaxoDicConifg> callback) {
        try {
            JSONObject json = buildRequest(defaultData);

            final String endpoint = null;
            createService(endpoint, ApiClient.ResponseType.Json)
                    .queryDataDict(toParamMap(json), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void queryAccountInfo(final ResponseCallback<SaxoAccount> callback) {
        try {
            JSONObject json = buildRequest(defaultData);

            final String endpoint = null;
            createService(endpoint, ApiClient.ResponseType.Json)
                    .queryAccountInfo(toParamMap(json), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caller entries are put after the base fields, so a key equal to "source" replaces the value
     * buildRequest set. A null params map throws inside the try, so it is printed and the callback
     * is not called.
     */
    public static void openAccount(final Map<String, String> params,
                                   final ResponseCallback<JsonModel> callback) {
        try {
            JSONObject json = buildRequest(defaultData);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }

            final String endpoint = null;
            createService(endpoint, ApiClient.ResponseType.Json)
                    .openAccount(toParamMap(json), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
