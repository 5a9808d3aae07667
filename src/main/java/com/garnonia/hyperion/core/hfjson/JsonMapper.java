package com.garnonia.hyperion.core.hfjson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

/**
 * Reads and writes one type as JSON through the streaming parser and generator.
 */
public abstract class JsonMapper<T> {

    /** Reads the object that starts at the parser's current (or next) token; null for a non-object. */
    public abstract T parse(JsonParser jsonParser) throws IOException;

    /** Writes object's fields, wrapped in braces when writeStartAndEnd is set. */
    public abstract void serialize(T object, JsonGenerator jsonGenerator, boolean writeStartAndEnd)
            throws IOException;
}
