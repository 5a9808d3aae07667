/*
 * Converts between JSON and TucaoBody with Jackson's streaming parser and generator, and hands
 * each element of the list under "data" to TuchaoInfo$$JsonObjectMapper. Reading runs _parse,
 * which walks the object's fields and passes each one to parseField. Writing runs _serialize,
 * which emits "data" only when the list is non-null. The parse and serialize overrides forward to
 * these static methods, and TuchaoInfoJsonContent$$JsonObjectMapper also calls them directly for
 * its "body" field.
 */
package com.pingan.anydoor.module.pluginad.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.garnonia.hyperion.core.hfjson.JsonMapper;

import java.io.IOException;

public final class TucaoBody$$JsonObjectMapper extends JsonMapper<TucaoBody> {

    public static TucaoBody _parse(JsonParser jsonParser) throws IOException {
        TucaoBody object = new TucaoBody();
        // At the top of a stream no token has been read yet, so one is pulled; for a nested value
        // the caller has already moved the parser onto it.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Any non-object value yields null, and skipChildren consumes it whole if it is an array,
        // so the caller's loop continues from the right place.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(object, fieldName, jsonParser);
            // Skips a whole object or array that parseField did not read, such as one under an
            // unknown key; after "data" the parser already sits on END_ARRAY, so nothing moves.
            jsonParser.skipChildren();
        }
        return object;
    }

    public static void _serialize(TucaoBody object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        java.util.List<TuchaoInfo> lslist_data = object.getData();
        if (lslist_data != null) {
            jsonGenerator.writeFieldName("data");
            jsonGenerator.writeStartArray();
            for (TuchaoInfo _item : lslist_data) {
                // Null entries are dropped, so a list of [a, null, b] is written as two objects.
                if (_item != null) {
                    TuchaoInfo$$JsonObjectMapper._serialize(_item, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }

    public static void parseField(TucaoBody object, String fieldName, JsonParser jsonParser) throws IOException {
        if ("data".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                java.util.ArrayList<TuchaoInfo> list = new java.util.ArrayList<TuchaoInfo>();
                // Each element goes to TuchaoInfo's _parse, and non-object elements come back null
                // and are left out, so [{"appId":"a"}, 7] gives a one-item list.
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    TuchaoInfo tmpval;
                    tmpval = TuchaoInfo$$JsonObjectMapper._parse(jsonParser);
                    if (tmpval != null)
                        list.add(tmpval);
                }
                object.setData(list);
            } else {
                // A JSON null or any non-array value clears data instead of keeping an earlier
                // list.
                object.setData(null);
            }
        }
    }

    @Override
    public final TucaoBody parse(JsonParser jsonParser) throws IOException {
        return _parse(jsonParser);
    }

    @Override
    public final void serialize(TucaoBody object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        _serialize(object, jsonGenerator, writeStartAndEnd);
    }
}
