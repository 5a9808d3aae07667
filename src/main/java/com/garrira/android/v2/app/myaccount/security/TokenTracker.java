/*
 * Sends token analytics events under the "mobile_token_track" name, each with the given url and a
 * token_status entry. trackRequest, trackSuccess and trackFailure add an action value for start,
 * success and failure, and trackFailure also adds the server code and message. trackAction sends
 * the status alone, and trackEvent forwards to trackRequest.
 */
package com.garrira.android.v2.app.myaccount.security;

import com.garrira.android.v2.app.common.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;

public class TokenTracker {

    public static void trackAction(String url, String status) {
        Map<String, Object> extraParams = new HashMap<String, Object>();
        extraParams.put("token_status", status);
        EventTracker.trackWithParams("mobile_token_track", url, extraParams);
    }

    /**
     * Because it forwards to trackRequest, each event sent from here carries the action
     * request_begin.
     */
    public static void trackEvent(String url, String status) {
        trackRequest(url, status);
    }

    public static void trackRequest(String url, String status) {
        Map<String, Object> extraParams = new HashMap<String, Object>();
        extraParams.put("action", "request_begin");
        extraParams.put("token_status", status);
        EventTracker.trackWithParams("mobile_token_track", url, extraParams);
    }

    public static void trackFailure(String url, String status, String mappCode, String mappMessage) {
        Map<String, Object> extraParams = new HashMap<String, Object>();
        extraParams.put("action", "request_mappFailed");
        extraParams.put("mapp_code", mappCode);
        extraParams.put("mapp_message", mappMessage);
        extraParams.put("token_status", status);
        EventTracker.trackWithParams("mobile_token_track", url, extraParams);
    }

    public static void trackSuccess(String url, String status) {
        Map<String, Object> extraParams = new HashMap<String, Object>();
        extraParams.put("action", "request_success");
        extraParams.put("token_status", status);
        EventTracker.trackWithParams("mobile_token_track", url, extraParams);
    }
}
