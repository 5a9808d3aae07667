package com.pingan.safekeyboard;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Looks resources up by name in the host app's generated R class (&lt;package&gt;.R$&lt;type&gt;), so
 * the keyboard works inside whichever app holds its resources.
 */
public class MResourse {

    public static int getIdByName(Context context, String type, String name) {
        Object value = getField(context, type, name);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public static int[] getIdsByName(Context context, String type, String name) {
        Object value = getField(context, type, name);
        return value instanceof int[] ? (int[]) value : null;
    }

    private static Object getField(Context context, String type, String name) {
        try {
            Class<?> r = Class.forName(context.getPackageName() + ".R$" + type, true,
                    context.getClassLoader());
            Field field = r.getField(name);
            return field.get(null);
        } catch (Exception e) {
            PASKLog.e("resource " + type + "/" + name + " not found: " + e);
            return null;
        }
    }
}
