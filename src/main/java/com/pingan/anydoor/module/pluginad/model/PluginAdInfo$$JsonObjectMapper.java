/*
 * Maps one ad object to and from a PluginAdInfo with Jackson's streaming API. _parse walks the
 * object's fields and sends each to parseField. parseField sets string fields and builds the two
 * string arrays, "imgUrl" and "url", and ignores field names it does not list. _serialize writes
 * all eight string fields and writes each array only when it is not null.
 */
package com.pingan.anydoor.module.pluginad.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.garnonia.hyperion.core.hfjson.JsonMapper;

import java.io.IOException;
import java.util.ArrayList;

public final class PluginAdInfo$$JsonObjectMapper extends JsonMapper<PluginAdInfo> {
  public static PluginAdInfo _parse(JsonParser jsonParser) throws IOException {
    PluginAdInfo instance = new PluginAdInfo();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object element, such as a number in the data array, is skipped and returns null, which
    // PluginAdBody$$JsonObjectMapper then drops.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // For a field not listed in parseField whose value is an object or array, this skips the
      // whole value so the loop resumes at the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(PluginAdInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("adCode".equals(fieldName)) {
      // getValueAsString(null) gives null for JSON null and for objects or arrays, so a wrongly
      // typed value leaves the field null instead of failing.
      instance.setAdCode(jsonParser.getValueAsString(null));
    } else if ("context".equals(fieldName)) {
      instance.setContext(jsonParser.getValueAsString(null));
    } else if ("imgUrl".equals(fieldName)) {
      // The array is read to its END_ARRAY here, so the skipChildren call after parseField has
      // nothing left to skip.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> list = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String item = jsonParser.getValueAsString(null);
          // JSON nulls and nested containers give null here and are left out. As a result, indexes
          // in imgUrl can shift against url when only one of the two arrays contains such an
          // entry.
          if (item != null) {
            list.add(item);
  
          }
        }
        // An empty JSON array gives an empty array, not null; only a non-array value gives null.
        instance.setImgUrl(list.toArray(new String[list.size()]));
      } else {
        instance.setImgUrl((String[]) null);
      }
    } else if ("location".equals(fieldName)) {
      instance.setLocation(jsonParser.getValueAsString(null));
    } else if ("pluginId".equals(fieldName)) {
      instance.setPluginId(jsonParser.getValueAsString(null));
    } else if ("position".equals(fieldName)) {
      instance.setPosition(jsonParser.getValueAsString(null));
    } else if ("targetPluginId".equals(fieldName)) {
      instance.setTargetPluginId(jsonParser.getValueAsString(null));
    } else if ("type".equals(fieldName)) {
      instance.setType(jsonParser.getValueAsString(null));
    } else if ("url".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> list = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String item = jsonParser.getValueAsString(null);
          if (item != null) {
            list.add(item);
  
          }
        }
        instance.setUrl(list.toArray(new String[list.size()]));
      } else {
        instance.setUrl((String[]) null);
      }
    } else if ("userState".equals(fieldName)) {
      instance.setUserState(jsonParser.getValueAsString(null));
    }
  }

  public static void _serialize(PluginAdInfo instance, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // writeStringField writes JSON null for a null getter value, so every string field always
    // appears in the output.
    jsonGenerator.writeStringField("adCode", instance.getAdCode());
    jsonGenerator.writeStringField("context", instance.getContext());
    String[] imgUrls = instance.getImgUrl();
    // Unlike the string fields, a null array is left out instead of being written as null.
    if (imgUrls != null) {
      jsonGenerator.writeFieldName("imgUrl");
      jsonGenerator.writeStartArray();

      for (String imgUrl : imgUrls) {
        // A null element is written as JSON null, which parsing later drops.
        jsonGenerator.writeString(imgUrl);
      }
      jsonGenerator.writeEndArray();
    }
    jsonGenerator.writeStringField("location", instance.getLocation());
    jsonGenerator.writeStringField("pluginId", instance.getPluginId());
    jsonGenerator.writeStringField("position", instance.getPosition());
    jsonGenerator.writeStringField("targetPluginId", instance.getTargetPluginId());
    jsonGenerator.writeStringField("type", instance.getType());
    String[] urls = instance.getUrl();
    if (urls != null) {
      jsonGenerator.writeFieldName("url");
      jsonGenerator.writeStartArray();

      for (String url : urls) {
        jsonGenerator.writeString(url);
      }
      jsonGenerator.writeEndArray();
    }
    jsonGenerator.writeStringField("userState", instance.getUserState());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override
  public PluginAdInfo parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  @Override
  public void serialize(PluginAdInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }
}
