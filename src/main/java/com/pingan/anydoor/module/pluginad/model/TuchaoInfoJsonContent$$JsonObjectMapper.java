/*
 * Maps the outermost response object, with its "body", "code" and "message" keys, between JSON and
 * TuchaoInfoJsonContent. Parsing uses the same field loop as the other mappers. "body" goes to
 * TucaoBody$$JsonObjectMapper, which hands each list element to TuchaoInfo$$JsonObjectMapper, so
 * one pass walks the whole tree. Writing nests the same way.
 */
package com.pingan.anydoor.module.pluginad.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.garnonia.hyperion.core.hfjson.JsonMapper;

import java.io.IOException;

public final class TuchaoInfoJsonContent$$JsonObjectMapper extends JsonMapper<TuchaoInfoJsonContent> {

    public static TuchaoInfoJsonContent _parse(JsonParser jsonParser) throws IOException {
        TuchaoInfoJsonContent object = new TuchaoInfoJsonContent();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(object, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return object;
    }

    public static void _serialize(TuchaoInfoJsonContent object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // A null body leaves out the key entirely, while code and message are always written; the
        // nested call passes true so the body gets its own braces.
        if (object.getBody() != null) {
            jsonGenerator.writeFieldName("body");
            TucaoBody$$JsonObjectMapper._serialize(object.getBody(), jsonGenerator, true);
        }
        jsonGenerator.writeStringField("code", object.getCode());
        jsonGenerator.writeStringField("message", object.getMessage());
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }

    public static void parseField(TuchaoInfoJsonContent object, String fieldName, JsonParser jsonParser) throws IOException {
        if ("body".equals(fieldName)) {
            // A body that is not an object makes _parse return null, so "body": [] or "body": "x"
            // leaves body null.
            object.setBody(TucaoBody$$JsonObjectMapper._parse(jsonParser));
        } else if ("code".equals(fieldName)) {
            // Stored as text, so {"code":0} gives "0".
            object.setCode(jsonParser.getValueAsString(null));
        } else if ("message".equals(fieldName)) {
            object.setMessage(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public final TuchaoInfoJsonContent parse(JsonParser jsonParser) throws IOException {
        return _parse(jsonParser);
    }

    @Override
    public final void serialize(TuchaoInfoJsonContent object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        _serialize(object, jsonGenerator, writeStartAndEnd);
    }
}
