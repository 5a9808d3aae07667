/*
 * Shows the in-app alert as a PopupWindow anchored to the top activity; it is used when no system
 * window type can be used. getInstance keeps one instance in the shared current slot and replaces
 * a window alert stored there. When the host pauses, the popup is taken down with its countdown
 * still running, then shown again without animation for the time that is left.
 */
package com.garrira.android.push.notification;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.component.GlobalApp;

public class PopupPushAlert extends PushAlertController {
    PopupWindow popupWindow;

    private PopupPushAlert(){
    }

    public synchronized static PushAlertController getInstance() {
        if (current == null || !(current instanceof PopupPushAlert )) {
            current = new PopupPushAlert();
        }
        return current;
    }

    @Override
    public void showAlert(PushNotifyData data, boolean animate) {

        showPopup(data, true);
    }

    private void showPopup(PushNotifyData data, boolean animate) {
        if (isShowing() || data == null) return;
        try {
            // Without animation the popup is shown again only while the countdown has time left,
            // and createView(false) then starts no new timer.
            if (BaseNotification.isAppVisible() && !isShowing() && (animate || getRemainingTime() > 0)) {
                createView(animate);
                View host = GlobalApp.topActivity.getWindow().getDecorView();
                popupWindow = new PopupWindow(getRootView(), ViewGroup.LayoutParams.MATCH_PARENT,
                        PushAlertController.slideDistance, false);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                setData(data);
                // The popup is placed at the top, just below the status bar, full width and
                // slideDistance tall.
                popupWindow.showAtLocation(host, Gravity.TOP, 0, AppStateCache.getInstance().getStatusBarHeight());
                if (animate) {
                    startShowAnimation();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            releaseView();
        }
    }

    @Override
    public void onHostPaused() {
        if (isShowing() && getRemainingTime() > 0) {
            dismissPopup(false);
            // Example: paused with 3000 ms left, the popup returns on the current top activity and
            // the running timer dismisses it about 3 s later.
            showPopup(getData(), false);
        }
    }

    @Override
    protected void removeView() {
        dismissPopup(true);
    }

    private void dismissPopup(boolean releaseTimer) {
        try {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            releaseState(releaseTimer);
        } catch (Exception e) {
            e.printStackTrace();
            releaseView();
        }
    }
}
