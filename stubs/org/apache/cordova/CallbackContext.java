/*
 * Stand-in for the Apache Cordova framework: answers one exec call of the page.
 */
package org.apache.cordova;

import org.apache.cordova.engine.SystemWebView;
import org.json.JSONObject;

public class CallbackContext {

    private final String callbackId;
    private final SystemWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, SystemWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public boolean isFinished() {
        return finished;
    }

    public void success(String message) {
        sendResult(true, JSONObject.quote(message));
    }

    public void success(JSONObject message) {
        sendResult(true, String.valueOf(message));
    }

    public void error(String message) {
        sendResult(false, JSONObject.quote(message));
    }

    /** Hands the answer, as JSON text, back to the page's callback; only the first answer counts. */
    private void sendResult(boolean ok, String jsonMessage) {
        if (finished) return;
        finished = true;
        if (webView != null) {
            webView.sendPluginResult(callbackId, ok, jsonMessage);
        }
    }
}
