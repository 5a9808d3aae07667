/*
 * Mapper for MappedModel, written in the generated naming pattern so that HFJson picks it up
 * instead of reading fields. parse reads only "name" and then sets byMapper, which lets the tests
 * tell which path produced the object; serialize writes only name.
 */
package com.garnonia.hyperion.core.hfjson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/** Generated-style mapper of MappedModel: marks what it parses. */
public final class MappedModel$$JsonObjectMapper extends JsonMapper<MappedModel> {
    @Override
    public MappedModel parse(JsonParser parser) throws IOException {
        MappedModel model = new MappedModel();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String field = parser.getCurrentName();
            parser.nextToken();
            if ("name".equals(field)) {
                model.name = parser.getValueAsString();
            }
        }
        // Set after the loop, so it is true on every object this mapper returns.
        model.byMapper = true;
        return model;
    }

    @Override
    public void serialize(MappedModel object, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
        generator.writeStartObject();
        generator.writeStringField("name", object.name);
        generator.writeEndObject();
    }
}
