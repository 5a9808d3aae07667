/*
 * Maps the "body" object of the ad response to and from a PluginAdBody using a Jackson streaming
 * parser and generator. _parse walks the object's fields and hands each one to parseField. Only
 * "data" is kept: an array of ad objects that PluginAdInfo$$JsonObjectMapper turns into a list.
 * _serialize writes the list back under "data". The instance parse and serialize methods delegate
 * to these static ones so the HFJson JsonMapper can call them.
 */
package com.pingan.anydoor.module.pluginad.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.garnonia.hyperion.core.hfjson.JsonMapper;

import java.io.IOException;
import java.util.ArrayList;

public final class PluginAdBody$$JsonObjectMapper extends JsonMapper<PluginAdBody> {
  public static PluginAdBody _parse(JsonParser jsonParser) throws IOException {
    PluginAdBody instance = new PluginAdBody();
    // A parser that has not been advanced yet has no current token, so it is moved onto the first
    // one.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object, such as JSON null or an array, is skipped whole and yields
    // null instead of a body.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Moves past an object or array value that parseField did not read, for example an unknown
      // field. After "data" the parser already sits on END_ARRAY, so this call does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(PluginAdBody instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("data".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<PluginAdInfo> list = new ArrayList<PluginAdInfo>();
        // Elements that are not objects come back null from the item parser and are dropped.
        // Example: [{...}, 5, null] gives a list of one item.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          com.pingan.anydoor.module.pluginad.model.PluginAdInfo item = PluginAdInfo$$JsonObjectMapper._parse(jsonParser);
          if (item != null) {
            list.add(item);
  
          }
        }
        instance.setData(list);
      } else {
        // A "data" value that is not an array, such as null or a string, clears the list to null.
        instance.setData((ArrayList<PluginAdInfo>) null);
      }
    }
  }

  public static void _serialize(PluginAdBody instance, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    ArrayList<PluginAdInfo> data = instance.getData();
    // A null list is left out of the output completely rather than written as null.
    if (data != null) {
      jsonGenerator.writeFieldName("data");
      jsonGenerator.writeStartArray();

      for (PluginAdInfo dataElement : data) {
        if (dataElement != null) {
          PluginAdInfo$$JsonObjectMapper._serialize(dataElement, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public PluginAdBody parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  @Override
  public void serialize(PluginAdBody object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }
}
