/*
 * Shows the in-app alert as a view added directly to the WindowManager in its own window, using
 * the type chosen by detectWindowType. getInstance reuses the shared current controller only while
 * it is a window alert of the same type; otherwise it builds a new one.
 */
package com.garrira.android.push.notification;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.Logger;

public class WindowPushAlert extends PushAlertController {
    private static final String logTag2 = WindowPushAlert.class.getSimpleName();
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Static, so it records the type of the most recently built instance, which getInstance
     * compares against.
     */
    private static int windowType;

    private WindowPushAlert(int type) {
        windowType = type;
        Application app = GlobalApp.getApp();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            windowManager = app.getSystemService(WindowManager.class);
        }else {
            windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        }
        // The window is full width, slideDistance tall and pinned to the top. It is not focusable,
        // so key input stays with whatever is underneath.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, PushAlertController.slideDistance,
                type,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP;
    }

    public synchronized static PushAlertController getInstance(int windowType) {
        if (current == null || WindowPushAlert.windowType != windowType || !(current instanceof WindowPushAlert)) {
            current = new WindowPushAlert(windowType);
        }
        return current;
    }

    @Override
    public void showAlert(PushNotifyData data, boolean animate) {
        if (!isShowing()) {
            createView(true);
            if (windowManager != null && layoutParams != null && getRootView() != null) {
                setData(data);
                // Without animation the view is added hidden, for onWindowEvent to show later;
                // with animation the slide-in starts here.
                if (!animate) {
                    setVisibility(View.GONE);
                } else {
                    startShowAnimation();
                }
                windowManager.addView(getRootView(), layoutParams);
                Logger.log(logTag2, logTag2+":"+"showWindow()");
            }
        }
    }

    @Override
    protected void removeView() {
        if (windowManager != null && getRootView() != null) {
            try {
                // State is released whether or not the removal throws, so the alert is not left
                // marked as showing.
                windowManager.removeViewImmediate(getRootView());
                releaseView();
            } catch (Exception e) {
                releaseView();
                e.printStackTrace();
            }
        }
    }
}
