package com.zalderel.quote.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Reads single values from a view's XML attributes, falling back to a default when the
 * attribute is absent.
 */
public class AttrUtils {

    public static int getResourceId(Context context, AttributeSet attrs, int[] styleable, int index, int defValue) {
        TypedArray a = context.obtainStyledAttributes(attrs, styleable);
        try {
            return a.getResourceId(index, defValue);
        } finally {
            a.recycle();
        }
    }

    public static int getColor(Context context, AttributeSet attrs, int attr, int defValue) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        try {
            return a.getColor(0, defValue);
        } finally {
            a.recycle();
        }
    }
}
