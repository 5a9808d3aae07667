package com.garrira.android.entity;

import org.json.JSONObject;

/**
 * Reply of the security-question step of a trade-password reset: the question (code and text)
 * and the step id to answer under, or the error count and lock time when the question is locked.
 */
public class PwdResetStepResponse extends BaseEntity {
    public String securityQuestion;
    public String questionText;
    public String stepId;
    public int maxErrorTimes;
    public String lockedTime;

    @Override
    protected void getResult(JSONObject result) {
        if (result == null) {
            return;
        }
        securityQuestion = result.optString("securityQuestion");
        questionText = result.optString("questionText");
        stepId = result.optString("stepId");
        maxErrorTimes = result.optInt("maxErrorTimes");
        lockedTime = result.optString("lockedTime");
    }
}
