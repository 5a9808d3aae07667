package com.garrira.android.v2.base.net.response;

import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.component.GlobalApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handling of answers that say the login has expired: code "401", as the HTTP status of the same
 * meaning.
 */
public class ResponseHelper {

    public static boolean isLoginExpired(String code) {
        return "401".equals(code);
    }

    /**
     * Logs the user out and shows the login-expired dialog on the top page; subcode is the
     * answer's result id.
     */
    public static void handleLoginExpired(String url, String requestCode, String subcode, String message) {
        JSONObject content = new JSONObject();
        try {
            content.put("resultId", subcode == null ? "" : subcode);
            content.put("message", message);
        } catch (JSONException e) {
            // put with a String key and value does not throw
        }
        HttpErrorHandler.showLoginExpiredDialog(GlobalApp.topActivity != null ? GlobalApp.topActivity : GlobalApp.getApp(), 401, content.toString());
    }
}
