/*
 * Parses a response body made of code, subcode and message plus a result object into status fields
 * and a JSON payload, keeping the raw body text for asModel. isSuccess compares the code, and copy
 * and copyFields duplicate both the payload and the status fields.
 */
package com.garrira.android.http;

import org.json.JSONObject;
import org.json.JSONTokener;

import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;

import java.lang.reflect.Constructor;

import service.garrira.model.LuJson;

public class GarriraMappJson extends GarriraJsonObject {
    protected String message = "";
    protected String subcode = "";
    protected String code = "-1";
    protected String detailMessage;
    protected String resultId = "";
    protected String resultMsg = "";
    private String rawBody;

    @Override
    public GarriraJsonObject copy() {
        return copyFields();
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }

    public String getDetailMessage() {
        return detailMessage;
    }

    public String getResultId() {
        return resultId;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    /**
     * The payload is result.data when that member exists, otherwise result itself. Parse errors
     * are logged and leave the fields read so far. A body with no result object keeps code,
     * subcode and message with an empty payload. A non-object root keeps every default, such as
     * code "-1", and so does empty text.
     */
    public static GarriraMappJson parse2(String key, String jsonText) {
        GarriraMappJson json = new GarriraJsonObject(key, null).copyAs(GarriraMappJson.class);
        json.rawBody = jsonText;
        if (!StringUtils.isEmpty(jsonText)) {
            JSONTokener tokener = new JSONTokener(jsonText);
            try {
                JSONObject rootJson = (JSONObject) tokener.nextValue();
                if (rootJson != null) {
                    json.code = rootJson.optString("code");
                    json.subcode = rootJson.optString("subcode");
                    json.message = rootJson.optString("message");
                    JSONObject jsonObject = rootJson.optJSONObject("result");
                    json.resultId = jsonObject.optString("resultId");
                    json.resultMsg = jsonObject.optString("resultMsg");
                    json.detailMessage = jsonObject.optString("message");
                    if (jsonObject.has("data")) {
                        json.json = jsonObject.optJSONObject("data");
                    } else {
                        json.json = jsonObject;
                    }
                }
            } catch (Exception e) {
                Logger.e("GarriraMappJson", e.getLocalizedMessage());
            }
        }
        return json;
    }

    public static GarriraMappJson fromResponse(String key, String jsonText) {
        return parse2(key, jsonText);
    }

    /**
     * Only the exact code "0000" counts; the default "-1" does not.
     */
    public boolean isSuccess() {
        return "0000".equals(code);
    }

    public String toString() {
        return super.toString() + " ,code:" + code + " ,subcode:" + subcode + " ,message:" + message;
    }


    /**
     * Builds the model through its no-argument constructor and fills it from the raw body; any
     * failure returns null.
     */
    public <T extends LuJson> T asModel(Class<T> clz) {
        T m = null;
        try {
            Constructor<T> constructor = clz.getDeclaredConstructor();
            m = constructor.newInstance();
            m.fillResponse(rawBody);
        } catch (Exception ignore) {
            m = null;
        }
        return m;
    }

    /**
     * super.copy() deep-copies the key and JSON; the status fields are then copied across, except
     * rawBody.
     */
    public GarriraMappJson copyFields() {
        GarriraMappJson json = super.copy().copyAs(GarriraMappJson.class);
        json.message = message;
        json.subcode = subcode;
        json.code = code;
        json.resultMsg = resultMsg;
        json.resultId = resultId;
        json.detailMessage = detailMessage;
        return json;
    }

}
