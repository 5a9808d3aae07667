/*
 * Holds a static statusBarColor that starts at -1, and a private nested View subclass that has
 * only the context-and-attributes constructor.
 */
package com.garrira.android.myaccount.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StatusBarUtil {
    private static int statusBarColor = -1;

    private static class StatusBarView extends View {
        public StatusBarView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
