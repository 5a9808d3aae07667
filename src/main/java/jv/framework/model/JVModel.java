/*
 * Reflection fills a model's public fields from a JSON object. The constructor runs
 * setDefaultValue first, so a subclass field initializer, which runs after it, replaces the
 * default. modelFromJsonObject then walks the fields, converts each present key through convert
 * (which recurses into nested models and lists), and calls modelDidCreateFromJsonObject last.
 */
package jv.framework.model;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jv.util.JVUtility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the jv framework's models. A new model holds its setDefaultValue values;
 * modelFromJsonObject copies each key of a JSON object into the public field of the same name,
 * converted to the field's type, and leaves the fields whose key is absent as they are.
 */
public class JVModel {

    public JVModel() {
        setDefaultValue();
    }

    /** Gives the fields their values before any JSON is read. */
    public void setDefaultValue() {
    }

    /** Runs after modelFromJsonObject has filled the fields. */
    protected void modelDidCreateFromJsonObject() {
    }

    public void modelFromJsonObject(JSONObject json) {
        if (json == null) {
            return;
        }
        for (Field field : getClass().getFields()) {
            int modifiers = field.getModifiers();
            // Static and final fields are never set, and a field whose key is missing keeps its
            // default.
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || !json.has(field.getName())) {
                continue;
            }
            try {
                // The field's current value is passed in, so a JSON null on a primitive keeps it
                // and a nested model already present is filled in place.
                field.set(this, convert(json.opt(field.getName()), field.getType(), field.getGenericType(), field.get(this)));
            } catch (Exception e) {
                // A failing conversion, such as "abc" for an int, is logged and skipped, and the
                // remaining fields are still read.
                JVUtility.DLOG_ERROR("JVModel", field.getName() + ": " + e);
            }
        }
        // The hook runs even when some fields failed.
        modelDidCreateFromJsonObject();
    }

    private static Object convert(Object value, Class<?> type, Type genericType, Object current) throws Exception {
        if (value == null || value == JSONObject.NULL) {
            // A null can't go into a primitive, so the current value stays; object fields become
            // null.
            return type.isPrimitive() ? current : null;
        }
        if (type == String.class) {
            // Non-string values become their text: 5 gives "5".
            return String.valueOf(value);
        }
        if (type == JSONObject.class) {
            return value instanceof JSONObject ? value : new JSONObject(value.toString());
        }
        if (type == JSONArray.class) {
            return value instanceof JSONArray ? value : new JSONArray(value.toString());
        }
        if (JVModel.class.isAssignableFrom(type)) {
            // A fresh nested model needs a public no-argument constructor.
            JVModel model = current != null ? (JVModel) current : (JVModel) type.newInstance();
            model.modelFromJsonObject(value instanceof JSONObject ? (JSONObject) value : new JSONObject(value.toString()));
            return model;
        }
        if (List.class.isAssignableFrom(type)) {
            JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray(value.toString());
            // A raw List has Object items, and the last branch keeps them as they are; a JSON null
            // item becomes null because current is null.
            Type itemType = genericType instanceof ParameterizedType ? ((ParameterizedType) genericType).getActualTypeArguments()[0] : Object.class;
            Class<?> itemClass = itemType instanceof Class ? (Class<?>) itemType : Object.class;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.opt(i), itemClass, itemClass, null));
            }
            return list;
        }
        if (type == boolean.class || type == Boolean.class) {
            // Only "1" or "true", ignoring case, give true: "yes" gives false.
            return value instanceof Boolean ? value : Boolean.valueOf("1".equals(value.toString()) || Boolean.parseBoolean(value.toString()));
        }
        if (type == int.class || type == Integer.class) {
            // Numbers are truncated (3.9 gives 3) and text is trimmed (" 42 " gives 42).
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
        }
        if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
        }
        if (type == float.class || type == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(value.toString().trim());
        }
        // Any other type takes the value only when it already has that type; otherwise the field
        // keeps its value.
        return type.isInstance(value) ? value : current;
    }
}
