package com.zenvatix.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Context helpers of the quote library.
 */
public class Utils {

    /**
     * The Activity behind a context, following at most depth wrappers; null when there is none.
     */
    public static Activity findActivityContext(Context context, int depth) {
        for (int i = 0; i <= depth && context != null; i++) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
