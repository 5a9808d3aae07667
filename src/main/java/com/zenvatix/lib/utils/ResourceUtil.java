package com.zenvatix.lib.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Sizes of the quote library in pixels and as written in the resources.
 */
public class ResourceUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDimenPixelSize(Context context, int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    /**
     * The number a dimension resource is written with (18sp gives 18), without conversion.
     */
    public static int getXmlDef(Context context, int id) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(id, value, true);
        return (int) TypedValue.complexToFloat(value.data);
    }
}
