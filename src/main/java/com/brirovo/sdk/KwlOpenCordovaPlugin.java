package com.brirovo.sdk;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

import java.util.Arrays;
import java.util.List;

/**
 * The SDK's actions inside another plugin's exec: card recognition goes to KwlCardRecoPlugin,
 * certificate work to KwlInfosecCert, bound to the calling plugin's host and page.
 */
public class KwlOpenCordovaPlugin {

    private static final List<String> CARD_ACTIONS = Arrays.asList("IdForFront", "IdForBack", "bankIdentify", "HKIdForFront");
    private static final List<String> CERT_ACTIONS = Arrays.asList("getPKCS10", "installCert", "signMessageWithArr");

    private static KwlOpenCordovaPlugin instance;

    private final KwlCardRecoPlugin cardPlugin = new KwlCardRecoPlugin();
    private final KwlInfosecCert certPlugin = new KwlInfosecCert();

    public static synchronized KwlOpenCordovaPlugin getInstance() {
        if (instance == null) {
            instance = new KwlOpenCordovaPlugin();
        }
        return instance;
    }

    /** Returns false when the action is none of the SDK's, so the caller handles it. */
    public boolean execute(CordovaInterface cordova, CordovaPlugin caller, String action, JSONArray args,
                           CallbackContext callbackContext) {
        if (CARD_ACTIONS.contains(action)) {
            cardPlugin.privateInitialize(cordova, caller.webView);
            return cardPlugin.execute(cordova, caller, action, args, callbackContext);
        }
        if (CERT_ACTIONS.contains(action)) {
            certPlugin.privateInitialize(cordova, caller.webView);
            return certPlugin.execute(action, args, callbackContext);
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        cardPlugin.onActivityResult(requestCode, resultCode, intent);
    }
}
