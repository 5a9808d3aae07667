package com.garrira.android.entity;

import org.json.JSONObject;

/**
 * The two flags of a home reply that the anydoor entry needs: whether the user is logged in and
 * whether a finance user. Read from the reply's "result" object (or its top level) as "isLogin"
 * and "isFinanceUser", given as true/false or "1"/"0"; a reply without them leaves both false.
 */
public class ResponseEntity {
    public boolean isLoggedIn;
    public boolean isFinanceUser;

    public void resolveResponse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            JSONObject result = json.optJSONObject("result") != null ? json.optJSONObject("result") : json;
            isLoggedIn = flag(result, "isLogin");
            isFinanceUser = flag(result, "isFinanceUser");
        } catch (Exception e) {
            isLoggedIn = false;
            isFinanceUser = false;
        }
    }

    private static boolean flag(JSONObject json, String key) {
        String value = json.optString(key);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
