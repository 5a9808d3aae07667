/*
 * Base class for the in-app push alert: it inflates the alert layout, slides it in and out with
 * translation animators, counts down five seconds before an animated dismiss, and routes taps on
 * the message or close text. Subclasses only attach and detach the root view. The static current
 * field holds the single active controller that the notification code and the getInstance methods
 * share. createView must run before setData and the animations because it creates the views they
 * use, and releaseState clears those views and the showing flag.
 */
package com.garrira.android.push.notification;

import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garrira.android.activity.PushGuideActivity;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.component.R;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public abstract class PushAlertController implements View.OnClickListener {
    private static final String logTag = PushAlertController.class.getSimpleName();
    protected static PushAlertController current;
    protected static final int margin = DensityUtil.dp2px(5);
    /**
     * Height of the alert and the distance it slides: 50 + 25 dp converted to pixels, plus margin.
     * It also sizes the popup and the window.
     */
    protected static final int slideDistance = DensityUtil.dip2px(50 + 25) + PushAlertController.margin;
    private View rootView;
    private View animTarget;
    private View contentText;
    private View closeText;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    /**
     * Set by createView before inflating and cleared by releaseState, so repeated createView calls
     * while showing keep the existing views.
     */
    private boolean showing;
    private PushNotifyData data;
    private CountDownTimer timer;
    /**
     * Time left on the countdown in whole seconds, held as milliseconds; it is 0 before the first
     * tick and after the countdown finishes.
     */
    private long remainingTime;

    public interface WindowTypeCallback {
        void onWindowType(int type);
    }

    public abstract void showAlert(PushNotifyData data, boolean animate);
    protected abstract void removeView();

    protected void createView(final boolean withTimer) {
        if (!showing) {
            showing = true;
            // The layout's root must be a PushAlertViewLayout, because it is cast to one below to
            // install the gesture handling.
            rootView = View.inflate(GlobalApp.getApp(), R.layout.push_inner_alert_view, null);
            animTarget = rootView.findViewById(R.id.push_inner_anim_view);
            contentText = rootView.findViewById(R.id.push_inner_alert_content_tv);
            contentText.setOnClickListener(this);
            closeText = rootView.findViewById(R.id.push_inner_alert_close_tv);
            closeText.setOnClickListener(this);
            ((PushAlertViewLayout) rootView).setAlertViews(this, contentText, closeText);
            // The show animation slides from slideDistance above down to rest, and the hide
            // animation reverses it; each takes 300 ms.
            showAnimator = ObjectAnimator.ofFloat(animTarget, "translationY", -slideDistance, 0);
            showAnimator.setDuration(300);
            hideAnimator = ObjectAnimator.ofFloat(animTarget, "translationY", 0, -slideDistance);
            hideAnimator.setDuration(300);
            // Only the first show of an alert starts the five-second timer; a re-show after the
            // host pauses passes false and keeps the running one.
            if (withTimer) {
                startTimer2(5 * 1000);
            }
        }
    }

    protected void releaseView() {
        releaseState(true);
    }

    protected void releaseState(boolean stopTimer) {
        // Passing false leaves the countdown running, so a popup that is shown again is still
        // dismissed when the original time runs out.
        if (stopTimer) {
            stopTimer2();
        }
        clearViews();
        showing = false;
    }

    protected void disableClicks() {
        if (contentText != null) {
            contentText.setClickable(false);
        }
        if (closeText != null) {
            closeText.setClickable(false);
        }
    }

    public void dismiss(boolean forceRemove) {
        // When the alert is not showing, removeView still runs to detach anything left behind.
        // When it is showing, clicks are disabled first so taps cannot fire during the slide-out.
        if (!isShowing()) {
            removeView();
        } else if (rootView != null) {
            disableClicks();
            if (forceRemove) {
                removeView();
            } else {
                startDismissAnimation2();
            }
        }
    }

    public void onHostPaused() {}

    public void setVisibility(int visibility) {
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }

    public void setData(PushNotifyData data) {
        this.data = data;
        // The text is set only when a message exists and the views are built, so this must follow
        // createView.
        if (this.data != null && StringUtils.isNotEmpty(data.message) && contentText != null && contentText instanceof TextView) {
            ((TextView) contentText).setText(data.message);
        }
    }

    protected void startShowAnimation() {
        if (animTarget != null && showAnimator != null) {
            showAnimator.start();
            Logger.log(logTag, logTag+":"+"startShowAnimation");
        }
    }

    protected void startDismissAnimation2() {
        if (animTarget != null && hideAnimator != null) {
            hideAnimator.start();
            // Removal is scheduled for when the 300 ms hide animation ends.
            animTarget.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeView();
                }
            }, hideAnimator.getDuration());
            Logger.log(logTag, logTag+":"+"startDismissAnimation()");
        }
    }


    public void clearViews() {
        rootView = null;
        animTarget = null;
        contentText = null;
        closeText = null;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int vid = v.getId();
        // A tap on the message cancels the tray notification with the same id, opens
        // PushGuideActivity with the same extra the notification's tap intent carries, and removes
        // the alert at once. A tap on the close text dismisses it with animation. Taps do nothing
        // when no data is set.
        if (data != null) {
            if (vid == R.id.push_inner_alert_content_tv) {
                ((NotificationManager) GlobalApp.topActivity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(data.notifyId);

                Intent intent = new Intent(GlobalApp.topActivity, PushGuideActivity.class);
                intent.putExtra("basicNotifyData", data);
                IntentUtils.start2(GlobalApp.topActivity, intent);
                dismiss(true);
            } else if (vid == R.id.push_inner_alert_close_tv) {
                dismiss(false);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public PushNotifyData getData() {
        return data;
    }

    public boolean isShowing() {
        return showing;
    }

    public View getRootView() {
        return rootView;
    }

    public static PushAlertController getCurrent() {
        return current;
    }

    public void startTimer2(long milliSecondsInFuture) {
        remainingTime = 0;
        timer = new CountDownTimer(milliSecondsInFuture, 1000) {
            @Override
            public void onTick(long l) {
                // Rounded down to whole seconds: a tick with 3742 ms left stores 3000.
                remainingTime = ((l / 1000) * 1000);
            }

            @Override
            public void onFinish() {
                remainingTime = 0;
                dismiss(false);
            }
        };
        timer.start();
        Logger.log(logTag, logTag+":"+"startTimer()");
    }

    public void stopTimer2() {
        if(timer != null){
            timer.cancel();
            Logger.log(logTag, logTag+":"+"stopTimer()");
        }
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    // -1 means no system window type is usable and an in-activity popup is needed
    public static int getWindowType() {
        // From API 19, without overlay permission, the type becomes -1 on API 24 and up or for one
        // manufacturer, and TYPE_TOAST otherwise. canDrawOverlays is false below API 23, so on API
        // 19–22 this branch always runs. For example, API 21 gives TYPE_TOAST, while API 26 gives
        // -1 without permission and TYPE_SYSTEM_ALERT with it.
        int type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && !canDrawOverlays()) {
                type = isXiaomi() || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ? -1 : WindowManager.LayoutParams.TYPE_TOAST;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    private static boolean canDrawOverlays() {
        // Always false below API 23, where this settings call does not exist.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && Settings.canDrawOverlays(GlobalApp.getApp());
    }

    private static boolean isXiaomi() {
        return TextUtils.equals(android.os.Build.MANUFACTURER, "Xiaomi");
    }

    // Below API 23, probes with an invisible system alert window: if it gains focus callbacks,
    // TYPE_SYSTEM_ALERT is usable; otherwise the computed type is reported after a short delay.
    public static void detectWindowType(Context context, final WindowTypeCallback callback) {
        if (callback != null) {
            final int windowType = getWindowType();
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M && wm != null) {
                try {
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                    lp.width = 0;
                    lp.height = 0;
                    final Handler handler = new Handler(Looper.getMainLooper());
                    final View view = new View(context) {
                        @Override
                        public void onWindowFocusChanged(boolean hasWindowFocus) {
                            // Clearing the handler cancels the delayed fallback, so the computed
                            // type does not follow the focus result.
                            handler.removeCallbacksAndMessages(null);
                            if (getParent() != null) {
                                wm.removeView(this);
                            }
                            callback.onWindowType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        }
                    };
                    wm.addView(view, lp);
                    // If no focus arrives within 100 ms, the probe is removed and the type
                    // computed by getWindowType is reported instead.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wm.removeView(view);
                            handler.removeCallbacksAndMessages(null);
                            callback.onWindowType(windowType);
                        }
                    }, 100);
                } catch (Exception e) {
                    // If adding the probe fails, the type computed by getWindowType is reported.
                    e.printStackTrace();
                    callback.onWindowType(windowType);
                }
            } else {
                // From API 23 the overlay permission can be queried directly, so the computed type
                // is reported at once, on the caller's thread.
                callback.onWindowType(windowType);
            }
        }
    }
}
