package com.garrira.android.v2.base.net;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LuJsonV2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads an envelope whose result type is not named (a raw LuJsonV2): code, subcode and message,
 * with an object result as a plain JsonModel. A result of any other kind is left null.
 */
class LuJsonV2TypeAdapter implements JsonDeserializer<LuJsonV2> {

    @Override
    public LuJsonV2 deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (!json.isJsonObject()) {
            throw new JsonParseException("envelope is not an object: " + json);
        }
        JsonObject object = json.getAsJsonObject();
        LuJsonV2<JsonModel> envelope = new LuJsonV2<JsonModel>();
        if (object.has("code") && !object.get("code").isJsonNull()) {
            envelope.code = object.get("code").getAsString();
        }
        if (object.has("subcode") && !object.get("subcode").isJsonNull()) {
            envelope.subcode = object.get("subcode").getAsString();
        }
        if (object.has("message") && !object.get("message").isJsonNull()) {
            envelope.message = object.get("message").getAsString();
        }
        JsonElement result = object.get("result");
        if (result != null && result.isJsonObject()) {
            // The result takes the model type the request declares (LuJsonV2<T>), else JsonModel.
            Type resultType = typeOfT instanceof ParameterizedType
                    ? ((ParameterizedType) typeOfT).getActualTypeArguments()[0] : JsonModel.class;
            envelope.result = context.deserialize(result, resultType);
        }
        return envelope;
    }
}
