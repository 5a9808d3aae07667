/*
 * Maps the top-level ad response object, with its "code", "message" and "body" fields, to and from
 * a PluginAdJsonContent. _parse steps through the object's fields and passes each one to
 * parseField. parseField sends "body" to PluginAdBody$$JsonObjectMapper and reads the two strings
 * itself. _serialize writes body only when it is present, and always writes code and message.
 */
package com.pingan.anydoor.module.pluginad.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.garnonia.hyperion.core.hfjson.JsonMapper;

import java.io.IOException;

public final class PluginAdJsonContent$$JsonObjectMapper extends JsonMapper<PluginAdJsonContent> {
  public static PluginAdJsonContent _parse(JsonParser jsonParser) throws IOException {
    PluginAdJsonContent instance = new PluginAdJsonContent();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object yields null. HFJson.parse would then return null, and
    // PluginAdManager's getBody() call throws and only logs.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(PluginAdJsonContent instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("body".equals(fieldName)) {
      // A non-object body yields null here, which makes the getBody().getData() chain in
      // PluginAdManager throw and log instead of replacing the saved list.
      instance.setBody(PluginAdBody$$JsonObjectMapper._parse(jsonParser));
    } else if ("code".equals(fieldName)) {
      instance.setCode(jsonParser.getValueAsString(null));
    } else if ("message".equals(fieldName)) {
      instance.setMessage(jsonParser.getValueAsString(null));
    }
  }

  public static void _serialize(PluginAdJsonContent instance, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (instance.getBody() != null) {
      jsonGenerator.writeFieldName("body");
      PluginAdBody$$JsonObjectMapper._serialize(instance.getBody(), jsonGenerator, true);
    }
    // A null code or message is written as JSON null; a null body is left out entirely.
    jsonGenerator.writeStringField("code", instance.getCode());
    jsonGenerator.writeStringField("message", instance.getMessage());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public PluginAdJsonContent parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  @Override
  public void serialize(PluginAdJsonContent object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }
}
