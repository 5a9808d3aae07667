/*
 * Turns JSON text into objects, lists and string-keyed maps, and back. Each parse method walks a
 * Jackson streaming parser and hands each value, positioned on its first token, to the mapper that
 * mapperFor() finds and caches per class. The list and map serializers write the brackets
 * themselves and use the same mappers for each item. The single-object serialize goes straight to
 * ReflectJsonMapper instead.
 */
package com.garnonia.hyperion.core.hfjson;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * JSON to objects and back. A class's generated X$$JsonObjectMapper is used when it exists;
 * other classes are mapped field by field (ReflectJsonMapper).
 */
public final class HFJson {

    /**
     * Shared by every call; each call gets a new parser or generator from it.
     */
    static final JsonFactory JSON_FACTORY = new JsonFactory();
    private static final Map<Class<?>, JsonMapper<?>> MAPPERS = new ConcurrentHashMap<Class<?>, JsonMapper<?>>();

    private HFJson() {
    }

    @SuppressWarnings("unchecked")
    static <T> JsonMapper<T> mapperFor(Class<T> cls) {
        // The check and put are separate steps, so two threads may both build a mapper for one
        // class and the later put replaces the earlier.
        JsonMapper<T> mapper = (JsonMapper<T>) MAPPERS.get(cls);
        if (mapper == null) {
            try {
                // For com.x.User this loads com.x.User$$JsonObjectMapper; any failure, such as no
                // such class, falls back to reflection.
                mapper = (JsonMapper<T>) Class.forName(cls.getName() + "$$JsonObjectMapper").newInstance();
            } catch (Exception e) {
                mapper = new ReflectJsonMapper<T>(cls);
            }
            // The fallback is cached too, so the class lookup by name is tried only once per
            // class.
            MAPPERS.put(cls, mapper);
        }
        return mapper;
    }

    public static <T> T parse(String json, Class<T> cls) throws IOException {
        if (json == null) {
            throw new IOException("no JSON text");
        }
        JsonParser parser = JSON_FACTORY.createParser(json);
        try {
            // Mappers expect the parser on the value's first token, here the opening of the
            // object.
            parser.nextToken();
            return mapperFor(cls).parse(parser);
        } finally {
            parser.close();
        }
    }

    public static <T> List<T> parseList(String json, Class<T> cls) throws IOException {
        JsonParser parser = JSON_FACTORY.createParser(json);
        try {
            List<T> list = new ArrayList<T>();
            // Anything other than a top-level array yields an empty list, e.g. "{}" gives [].
            if (parser.nextToken() == JsonToken.START_ARRAY) {
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    // The loop relies on each mapper leaving the parser on its element's last
                    // token, so the next nextToken() reaches the next element or the closing
                    // bracket.
                    list.add(mapperFor(cls).parse(parser));
                }
            }
            return list;
        } finally {
            parser.close();
        }
    }

    public static <T> Map<String, T> parseMap(String json, Class<T> cls) throws IOException {
        JsonParser parser = JSON_FACTORY.createParser(json);
        try {
            Map<String, T> map = new HashMap<String, T>();
            if (parser.nextToken() == JsonToken.START_OBJECT) {
                while (parser.nextToken() != JsonToken.END_OBJECT) {
                    String key = parser.getCurrentName();
                    parser.nextToken();
                    // A JSON null becomes a null map value and never reaches the mapper.
                    map.put(key, parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : mapperFor(cls).parse(parser));
                }
            }
            return map;
        } finally {
            parser.close();
        }
    }

    public static <T> String serialize(T object) throws IOException {
        StringWriter writer = new StringWriter();
        JsonGenerator generator = JSON_FACTORY.createGenerator(writer);
        // Unlike the list and map forms, this never uses a generated mapper.
        ReflectJsonMapper.writeValue(generator, object);
        // Closing flushes the generator's buffer into the writer; without it the returned text
        // could be cut short.
        generator.close();
        return writer.toString();
    }

    public static <T> String serialize(List<T> list, Class<T> cls) throws IOException {
        StringWriter writer = new StringWriter();
        JsonGenerator generator = JSON_FACTORY.createGenerator(writer);
        generator.writeStartArray();
        for (T item : list) {
            writeItem(generator, item, cls);
        }
        generator.writeEndArray();
        generator.close();
        return writer.toString();
    }

    public static <T> String serialize(Map<String, T> map, Class<T> cls) throws IOException {
        StringWriter writer = new StringWriter();
        JsonGenerator generator = JSON_FACTORY.createGenerator(writer);
        generator.writeStartObject();
        for (Map.Entry<String, T> entry : map.entrySet()) {
            generator.writeFieldName(entry.getKey());
            writeItem(generator, entry.getValue(), cls);
        }
        generator.writeEndObject();
        generator.close();
        return writer.toString();
    }

    private static <T> void writeItem(JsonGenerator generator, T item, Class<T> cls) throws IOException {
        if (item == null) {
            // Null items are written as JSON null, keeping list positions and map keys.
            generator.writeNull();
        } else {
            mapperFor(cls).serialize(item, generator, true);
        }
    }
}
