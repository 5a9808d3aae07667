/*
 * Shows a short message as a rounded, dark TextView added to an Activity's decor view, and removes
 * it after a delay posted on the main looper. makeText only builds the view. show attaches the
 * view once, centred, and restarts the hide timer, so calling show again while the message is
 * visible extends its time on screen. cancel, run by the timer or by the caller, stops any pending
 * hide and detaches the view.
 */
package com.zenvatix.lib.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A toast drawn in the Activity's own window, for when the app's notifications are off and the
 * system toast would not show.
 */
public class EToast {

    private final Context mContext;
    private final TextView mView;
    private final int mDuration;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            cancel();
        }
    };

    private EToast(Context context, CharSequence text, int duration) {
        mContext = context;
        mDuration = duration;
        mView = new TextView(context);
        mView.setText(text);
        mView.setTextColor(Color.WHITE);
        // Padding scales with screen density: at density 2 the base is 20 px, giving 40 px left
        // and right, 20 px top and bottom, and a 20 px corner radius.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        mView.setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC333333);
        bg.setCornerRadius(pad);
        mView.setBackgroundDrawable(bg);
    }

    public static EToast makeText(Context context, CharSequence text, int duration) {
        return new EToast(context, text, duration);
    }

    public static EToast makeText(Context context, int resId, int duration) {
        return new EToast(context, context.getText(resId), duration);
    }

    public void show() {
        // With a context that is not an Activity nothing is attached, so show only schedules a
        // hide and no message appears.
        if (mView.getParent() == null && mContext instanceof Activity) {
            ViewGroup content = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            content.addView(mView, lp);
        }
        mHandler.removeCallbacks(mHide);
        // Toast.LENGTH_LONG stays on screen 3.5 seconds, and any other duration value 2 seconds.
        mHandler.postDelayed(mHide, mDuration == Toast.LENGTH_LONG ? 3500 : 2000);
    }

    public void cancel() {
        mHandler.removeCallbacks(mHide);
        // Detaching only when a parent exists lets cancel run twice, or before show, without
        // failing.
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }

    public void setText(int resId) {
        mView.setText(resId);
    }

    public void setText(CharSequence s) {
        mView.setText(s);
    }
}
