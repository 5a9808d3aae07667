package com.zalderel.common.utils;

import android.content.Context;
import android.util.TypedValue;

/** Reads dimension resources. */
public class ResourceUtil {

    /** The dimension in whole pixels for this screen. */
    public static int getDimenPixelSize(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    /** The dimension's number as the XML writes it, unit left off ("18sp" gives 18). */
    public static int getXmlDef(Context context, int dimenId) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(dimenId, value, true);
        return (int) TypedValue.complexToFloat(value.data);
    }
}
