package com.garrira.android.entity;

import com.garrira.android.util.helper.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server reply: the envelope's code, subcode and message, and the "result" object handed to the
 * subclass's getResult (null when the reply has none).
 */
public abstract class BaseEntity {

    public String code = "";
    public String subCode = "";
    public String message = "";

    public void resolveResponse(String response) {
        if (StringUtils.isEmpty(response)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(response);
            code = root.optString("code");
            subCode = root.optString("subcode");
            message = root.optString("message");
            getResult(root.optJSONObject("result"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Whether the server answered the request as done ("0000"). */
    public boolean isOK() {
        return "0000".equals(code);
    }

    protected abstract void getResult(JSONObject result);
}
