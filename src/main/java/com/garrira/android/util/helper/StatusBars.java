/*
 * Lets a window's content lay out beneath a transparent status bar on API 23 and later, and
 * reports whether that layout flag is set.
 */
package com.garrira.android.util.helper;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBars {

    @TargetApi(Build.VERSION_CODES.M)
    public static void setTranslucentStatusBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && window != null) {
            // Replaces all system UI visibility flags with this one flag rather than adding to
            // them.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static boolean isFullScreen(Window window) {
        // Checks only the layout bit set above, not whether the status bar is hidden.
        return (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) > 0;
    }
}
