/*
 * Stand-in for the Apache Cordova framework: base of a native plugin that the page's exec calls
 * reach through SystemWebView.
 */
package org.apache.cordova;

import android.content.Intent;

import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;

public class CordovaPlugin {

    public CordovaInterface cordova;
    public SystemWebView webView;

    /** Binds the plugin to its host and page, then lets it set itself up. */
    public final void privateInitialize(CordovaInterface cordova, SystemWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
        pluginInitialize();
    }

    protected void pluginInitialize() {
    }

    /** Returns false for an action the plugin does not know. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /** null gives no opinion, so the page's default policy applies. */
    public Boolean shouldAllowNavigation(String url) {
        return null;
    }

    public Boolean shouldAllowRequest(String url) {
        return null;
    }

    public Boolean shouldOpenExternalUrl(String url) {
        return null;
    }

    public Boolean shouldAllowBridgeAccess(String url) {
        return null;
    }
}
