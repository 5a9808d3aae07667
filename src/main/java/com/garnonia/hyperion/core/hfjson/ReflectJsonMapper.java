/*
 * Maps objects to and from JSON through reflection over their fields. The constructor collects the
 * mapped fields once, walking from the class up through its superclasses, and parse and serialize
 * then read or write those fields by name. Values are converted by readValue and writeValue. These
 * handle text, numbers, booleans, collections and maps themselves and hand any other class to the
 * mapper that HFJson.mapperFor returns, so nested objects recurse through mapper lookups.
 */
package com.garnonia.hyperion.core.hfjson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.garnonia.hyperion.core.hfjson.annotation.HFJsonField;
import com.garnonia.hyperion.core.hfjson.annotation.HFJsonObject;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps a class without a generated mapper through its fields. A class marked HFJsonObject maps
 * the fields its policy names; an unmarked class maps every instance field that is not transient.
 */
final class ReflectJsonMapper<T> extends JsonMapper<T> {

    private final Class<T> cls;
    /**
     * Mapped fields keyed by their JSON name, in insertion order: the class's own declared fields
     * first, then each superclass's in turn. serialize writes them in this order.
     */
    private final Map<String, Field> fields = new LinkedHashMap<String, Field>();

    ReflectJsonMapper(Class<T> cls) {
        this.cls = cls;
        // The walk stops before Object. When a superclass declares a field whose name a subclass
        // already took, the containsKey check keeps the subclass field, so the shadowed one is
        // neither read nor written.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (isMapped(c, field) && !fields.containsKey(field.getName())) {
                    // Made accessible once here so parse and serialize can get and set private
                    // fields directly, without accessors.
                    field.setAccessible(true);
                    fields.put(field.getName(), field);
                }
            }
        }
    }

    /**
     * Decides per field, in this order: static, transient and synthetic fields never map. A field
     * of a class without HFJsonObject, or one marked HFJsonField, always maps. A non-private field
     * of a marked class maps under either policy. A private one maps only under
     * NONPRIVATE_FIELDS_AND_ACCESSORS when it has accessors. The annotation is read from the
     * declaring class c, so each superclass's own marking governs its fields.
     */
    private static boolean isMapped(Class<?> c, Field field) {
        int mod = field.getModifiers();
        if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
            return false;
        }
        HFJsonObject object = c.getAnnotation(HFJsonObject.class);
        if (object == null || field.isAnnotationPresent(HFJsonField.class)) {
            return true;
        }
        HFJsonObject.FieldDetectionPolicy policy = object.fieldDetectionPolicy();
        if (!Modifier.isPrivate(mod)) {
            return true;
        }
        return policy == HFJsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS && hasAccessors(c, field);
    }

    private static boolean hasAccessors(Class<?> c, Field field) {
        // Only the first letter is capitalised: a field count looks for setCount, and getCount or
        // isCount.
        String name = Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1);
        try {
            // getMethod sees only public methods, inherited ones included, and the setter must
            // take exactly the field's type. A missing setter rejects the field before any getter
            // is checked.
            c.getMethod("set" + name, field.getType());
        } catch (NoSuchMethodException e) {
            return false;
        }
        // A no-argument getter under either prefix is enough; its return type is not checked.
        for (String prefix : new String[] { "get", "is" }) {
            try {
                c.getMethod(prefix + name);
                return true;
            } catch (NoSuchMethodException e) {
                // try the next prefix
            }
        }
        return false;
    }

    @Override
    public T parse(JsonParser parser) throws IOException {
        // A fresh parser has no current token yet, so one step is taken. Otherwise parsing starts
        // on the token the caller already stands on, such as a field value inside an enclosing
        // object.
        if (parser.getCurrentToken() == null) {
            parser.nextToken();
        }
        if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
            // skipChildren consumes a whole array when standing on START_ARRAY and does nothing on
            // a scalar, leaving the parser on the value's last token either way.
            parser.skipChildren();
            return null;
        }
        T instance;
        try {
            // Requires a no-argument constructor, which may be private. Any failure, including its
            // absence or an exception it throws, surfaces as an IOException naming the class.
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();
        } catch (Exception e) {
            throw new IOException("cannot create " + cls.getName(), e);
        }
        // Each pass starts on a FIELD_NAME, and the second nextToken moves onto its value. After
        // that value is read or skipped, the parser sits on its last token, so the next pass finds
        // the next name or END_OBJECT.
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            Field field = fields.get(parser.getCurrentName());
            parser.nextToken();
            if (field == null) {
                // Unknown names are ignored, with whole nested objects or arrays skipped.
                parser.skipChildren();
                continue;
            }
            Object value = readValue(parser, field.getGenericType());
            // A JSON null leaves a primitive field at its constructor value instead of failing in
            // field.set. An object field receives the null.
            if (value != null || !field.getType().isPrimitive()) {
                try {
                    field.set(instance, value);
                } catch (IllegalAccessException e) {
                    throw new IOException(e);
                }
            }
        }
        return instance;
    }

    /** Reads the value at the current token as type; JSON null gives null. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    static Object readValue(JsonParser parser, Type type) throws IOException {
        // Dispatches on the declared raw type. For List<Foo> the raw type is List and args[0] is
        // Foo, which the element loop passes down.
        JsonToken token = parser.getCurrentToken();
        if (token == JsonToken.VALUE_NULL) {
            return null;
        }
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[0];
        if (raw == String.class) {
            // An object or array given for a String is skipped and yields null. Any scalar yields
            // its text form.
            if (token.isStructStart()) {
                parser.skipChildren();
                return null;
            }
            return parser.getValueAsString();
        }
        // These getters coerce rather than fail: the JSON string "12" read as int gives 12, and
        // unparsable text gives 0.
        if (raw == int.class || raw == Integer.class) {
            return parser.getValueAsInt();
        }
        if (raw == long.class || raw == Long.class) {
            return parser.getValueAsLong();
        }
        if (raw == double.class || raw == Double.class) {
            return parser.getValueAsDouble();
        }
        if (raw == float.class || raw == Float.class) {
            // float and short are read through the wider getter and narrowed by a cast.
            return (float) parser.getValueAsDouble();
        }
        if (raw == boolean.class || raw == Boolean.class) {
            return parser.getValueAsBoolean();
        }
        if (raw == short.class || raw == Short.class) {
            return (short) parser.getValueAsInt();
        }
        if (Collection.class.isAssignableFrom(raw)) {
            if (token != JsonToken.START_ARRAY) {
                parser.skipChildren();
                return null;
            }
            // Every Collection type gets an ArrayList, so the field's declared type has to accept
            // one. Without a type argument, elements read as Object: scalar text, or null for
            // nested structures.
            Collection list = new ArrayList();
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                list.add(readValue(parser, args.length > 0 ? args[0] : Object.class));
            }
            return list;
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (token != JsonToken.START_OBJECT) {
                parser.skipChildren();
                return null;
            }
            // Keys stay strings. Values use the second type argument, so Map<String, Integer>
            // reads each value as an Integer.
            Map map = new HashMap();
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                String key = parser.getCurrentName();
                parser.nextToken();
                map.put(key, readValue(parser, args.length > 1 ? args[1] : Object.class));
            }
            return map;
        }
        // Untyped values keep only scalars, as text; nested structures are skipped and become
        // null.
        if (raw == Object.class) {
            if (token.isStructStart()) {
                parser.skipChildren();
                return null;
            }
            return parser.getValueAsString();
        }
        // Any other class goes to the mapper HFJson gives for it, which recurses into nested
        // objects.
        return HFJson.mapperFor(raw).parse(parser);
    }

    @Override
    public void serialize(T object, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
        // Passing false lets a caller write these fields into an object it has already opened.
        if (writeStartAndEnd) {
            generator.writeStartObject();
        }
        for (Field field : fields.values()) {
            // Every mapped field is written, and a null value becomes JSON null.
            generator.writeFieldName(field.getName());
            try {
                writeValue(generator, field.get(object));
            } catch (IllegalAccessException e) {
                throw new IOException(e);
            }
        }
        if (writeStartAndEnd) {
            generator.writeEndObject();
        }
    }

    /** Writes any value: text, numbers, booleans, collections, maps and mapped objects. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    static void writeValue(JsonGenerator generator, Object value) throws IOException {
        // Picks the JSON form from the runtime class, not the declared type. Character becomes
        // one-character text, Integer, Short and Byte an int, Long a long, and any other Number a
        // double. Map keys go through String.valueOf, so a key 1 is written as "1". Any other
        // object is written in braces by its class's mapper.
        if (value == null) {
            generator.writeNull();
        } else if (value instanceof String || value instanceof Character) {
            generator.writeString(value.toString());
        } else if (value instanceof Boolean) {
            generator.writeBoolean((Boolean) value);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            generator.writeNumber(((Number) value).intValue());
        } else if (value instanceof Long) {
            generator.writeNumber((Long) value);
        } else if (value instanceof Number) {
            generator.writeNumber(((Number) value).doubleValue());
        } else if (value instanceof Collection) {
            generator.writeStartArray();
            for (Object item : (Collection) value) {
                writeValue(generator, item);
            }
            generator.writeEndArray();
        } else if (value instanceof Map) {
            generator.writeStartObject();
            for (Map.Entry entry : ((Map<?, ?>) value).entrySet()) {
                generator.writeFieldName(String.valueOf(entry.getKey()));
                writeValue(generator, entry.getValue());
            }
            generator.writeEndObject();
        } else {
            ((JsonMapper) HFJson.mapperFor(value.getClass())).serialize(value, generator, true);
        }
    }
}
