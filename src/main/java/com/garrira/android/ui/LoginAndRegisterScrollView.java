/*
 * A ScrollView that runs a callback once the soft keyboard is gone. whenKeyboardHidden calls it at
 * once if the keyboard is already hidden. Otherwise it keeps the listener and polls
 * isKeyboardShown every 50 ms. When the keyboard disappears or the poll budget runs out, it calls
 * the listener 250 ms later and clears it.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.garrira.android.util.Logger;

public class LoginAndRegisterScrollView extends ScrollView {

    private OnKeyboardHiddenListener listener;

    public LoginAndRegisterScrollView(Context context) {
        super(context);
    }

    public LoginAndRegisterScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginAndRegisterScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Poll budget: while the keyboard stays shown, the check runs about 31 times, roughly 1.5 s,
     * before firing anyway.
     */
    private int countdown = 30;
    private Runnable checkRunnable = new Runnable() {
        public void run() {
            // Because of short-circuiting, countdown only decreases while the keyboard is still
            // shown.
            if (!isKeyboardShown() || (countdown--) <= 0) {
                if (listener != null) {
                    Logger.e("LoginAndRegisterScrollView", "LoginAndRegisterScrollView ,count = " + countdown);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onKeyboardHidden();
                                listener = null;
                            }
                            // Reset inside the delayed call, so the next wait starts with a full
                            // budget.
                            countdown = 30;
                        }
                    }, 250);
                    return;
                }
            } else {
                postDelayed(this, 50);
            }
        }
    };

    public void whenKeyboardHidden(OnKeyboardHiddenListener listener) {
        if (!isKeyboardShown()) {
            if(listener != null) {
                listener.onKeyboardHidden();
            }
            return;
        }
        this.listener = listener;
        postDelayed(checkRunnable, 50);
    }


    /**
     * Treats the keyboard as shown when the visible window frame ends more than 120px above the screen bottom.
     */
    public boolean isKeyboardShown() {
        Rect r = new Rect();

        View v = getRootView();
        v.getWindowVisibleDisplayFrame(r);

        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Example: a 1920px screen whose visible frame ends at 1200 gives 720, so the keyboard
        // counts as shown.
        int heightDiff = screenHeight - r.bottom;

        return heightDiff != 0 && heightDiff > 120;
    }

    public interface OnKeyboardHiddenListener {
        void onKeyboardHidden();
    }
}
