package com.garrira.android.entity;

import org.json.JSONObject;

/**
 * The reply of a gesture-password call: its code ("00" done, "02" wrong login password, "03"
 * locked), the lock key and version to keep, and the error counts for the message. A reply that
 * can't be read leaves code empty.
 */
public class ResultModel {
    public String code = "";
    public String lockKey;
    public String lockVersion;
    public int errorCount;
    public int maxErrorCount;
    public int lockHours;

    public void parse(String content) {
        try {
            JSONObject json = new JSONObject(content);
            code = json.optString("code");
            lockKey = json.optString("lockKey");
            lockVersion = json.optString("lockVersion");
            errorCount = json.optInt("errorCount");
            maxErrorCount = json.optInt("maxErrorCount");
            lockHours = json.optInt("lockHours");
        } catch (Exception e) {
            code = "";
        }
    }
}
