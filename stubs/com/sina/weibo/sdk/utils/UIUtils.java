package com.sina.weibo.sdk.utils;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for the Weibo SDK's UI utilities (outside SDK): a toast. */
public class UIUtils {

    public static void showToast(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
