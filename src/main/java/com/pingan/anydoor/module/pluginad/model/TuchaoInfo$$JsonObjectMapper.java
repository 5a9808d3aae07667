/*
 * Reads and writes the eleven string properties of TuchaoInfo as a flat JSON object, with the same
 * streaming walk as the other mappers in this package. _parse positions the parser, loops over the
 * field names and lets parseField copy each matching value through a setter, while _serialize
 * writes every property through its getter. TucaoBody$$JsonObjectMapper calls both static methods
 * for each element of its "data" array and passes writeStartAndEnd true, so each element is a
 * complete object.
 */
package com.pingan.anydoor.module.pluginad.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.garnonia.hyperion.core.hfjson.JsonMapper;

import java.io.IOException;

public final class TuchaoInfo$$JsonObjectMapper extends JsonMapper<TuchaoInfo> {

    public static TuchaoInfo _parse(JsonParser jsonParser) throws IOException {
        TuchaoInfo object = new TuchaoInfo();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Returning null here is how the enclosing array loop learns to drop a non-object element.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(object, fieldName, jsonParser);
            // Skips nested objects or arrays under any key, because parseField reads only scalars
            // and leaves the parser on the value's start token.
            jsonParser.skipChildren();
        }
        return object;
    }

    /**
     * With writeStartAndEnd false the caller must already have opened an object, since only the
     * field entries are written.
     */
    public static void _serialize(TuchaoInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // Every key is written whether or not its value is null, unlike TucaoBody's "data", which
        // is left out when null.
        jsonGenerator.writeStringField("appId", object.getAppId());
        jsonGenerator.writeStringField("appName", object.getAppName());
        jsonGenerator.writeStringField("buoyId", object.getBuoyId());
        jsonGenerator.writeStringField("buoyName", object.getBuoyName());
        jsonGenerator.writeStringField("createDate", object.getCreateDate());
        jsonGenerator.writeStringField("iconImg", object.getIconImg());
        jsonGenerator.writeStringField("pluginId", object.getPluginId());
        jsonGenerator.writeStringField("pluginName", object.getPluginName());
        jsonGenerator.writeStringField("pluginPath", object.getPluginPath());
        jsonGenerator.writeStringField("spitslotId", object.getSpitslotId());
        jsonGenerator.writeStringField("type", object.getType());
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }

    /**
     * Unknown keys match no branch and are ignored, and a repeated key overwrites the earlier
     * value.
     */
    public static void parseField(TuchaoInfo object, String fieldName, JsonParser jsonParser) throws IOException {
        if ("appId".equals(fieldName)) {
            // getValueAsString(null) turns numbers and booleans into text and gives null for JSON
            // null, objects and arrays, so {"appId":12} stores "12".
            object.setAppId(jsonParser.getValueAsString(null));
        } else if ("appName".equals(fieldName)) {
            object.setAppName(jsonParser.getValueAsString(null));
        } else if ("buoyId".equals(fieldName)) {
            object.setBuoyId(jsonParser.getValueAsString(null));
        } else if ("buoyName".equals(fieldName)) {
            object.setBuoyName(jsonParser.getValueAsString(null));
        } else if ("createDate".equals(fieldName)) {
            object.setCreateDate(jsonParser.getValueAsString(null));
        } else if ("iconImg".equals(fieldName)) {
            object.setIconImg(jsonParser.getValueAsString(null));
        } else if ("pluginId".equals(fieldName)) {
            object.setPluginId(jsonParser.getValueAsString(null));
        } else if ("pluginName".equals(fieldName)) {
            object.setPluginName(jsonParser.getValueAsString(null));
        } else if ("pluginPath".equals(fieldName)) {
            object.setPluginPath(jsonParser.getValueAsString(null));
        } else if ("spitslotId".equals(fieldName)) {
            object.setSpitslotId(jsonParser.getValueAsString(null));
        } else if ("type".equals(fieldName)) {
            object.setType(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public final TuchaoInfo parse(JsonParser jsonParser) throws IOException {
        return _parse(jsonParser);
    }

    @Override
    public final void serialize(TuchaoInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        _serialize(object, jsonGenerator, writeStartAndEnd);
    }
}
