package com.garrira.android.entity;

import org.json.JSONObject;

/**
 * Reply of the login-password check before a gesture is set: resultId ("00" when the password
 * is right) and the lock key and version the new gesture is saved under, read from the reply's
 * "result" object (or its top level). An unreadable reply leaves all three null.
 */
public class SetupResult {
    public String resultId;
    public String lockKey;
    public String lockVersion;

    public void parse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            JSONObject result = json.optJSONObject("result") != null ? json.optJSONObject("result") : json;
            resultId = json.has("resultId") ? json.optString("resultId") : result.optString("resultId", null);
            lockKey = result.optString("lockKey", null);
            lockVersion = result.optString("lockVersion", null);
        } catch (Exception e) {
            resultId = null;
            lockKey = null;
            lockVersion = null;
        }
    }
}
