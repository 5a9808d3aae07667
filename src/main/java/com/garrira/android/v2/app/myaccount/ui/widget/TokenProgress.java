/*
 * Drives a bar that loses a fixed step of width each second and snaps back to full width after
 * totalCount ticks, reporting the remaining count through ProgressCallback. start launches a Timer
 * whose background thread posts tickRunnable to the UI thread, and tickRunnable resizes the view
 * through its layout params; stop cancels the timer.
 */
package com.garrira.android.v2.app.myaccount.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

/*
 * Shrinks its width step by step once per second and restarts when the count runs out.
 */
public class TokenProgress extends View {
    /**
     * Width applied on the last tick; the next step subtracts from it.
     */
    private int currentWidth;
    /**
     * Zero means not yet measured; the first tick fills this, fullWidth and currentWidth from the
     * laid-out width, and they are not recomputed later.
     */
    private int stepWidth;
    private int totalCount;
    private int remaining;
    private int fullWidth;
    private Timer timer;
    private ProgressCallback progressCallback;

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public interface ProgressCallback {
        void onProgress(int totalCount, int remaining);
    }

    public TokenProgress(Context context) {
        super(context);
    }

    public TokenProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TokenProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
     * @params totalCount: number of steps in one round
     */
    public void start(final int totalCount) {
        this.totalCount = totalCount;
        this.remaining = totalCount;
        // A new Timer is created on each call; stop cancels only the one most recently stored.
        timer = new Timer();
        // First run at delay 0, then every 1000 ms; post moves the work onto the UI thread because
        // layout params must be changed there.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                post(tickRunnable);
            }
        }, 0, 1000);
    }

    public void stop() {
        if (null != timer) {
            timer.cancel();
        }
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (0 == stepWidth) {
                // Integer division; e.g. width 300 and totalCount 4 give step 100, and ticks then
                // produce widths 200, 100, 0 (forced when remaining hits 1), then 300 with
                // remaining reset to 4.
                stepWidth = getWidth() / (totalCount-1);
                fullWidth = getWidth();
                currentWidth = getWidth();
            }
            // Requires the parent to be a RelativeLayout, otherwise this cast fails.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            --remaining;
            params.width = currentWidth - stepWidth;
            if (1 == remaining) {
                // Forcing zero here absorbs any remainder lost to integer division, so the bar
                // empties fully before the reset.
                params.width = 0;
            }
            if (0 == remaining) {
                remaining = totalCount;
                params.width = fullWidth;
            }
            currentWidth = params.width;
            if (null != progressCallback) {
                // Called before the new width is applied, with remaining already decremented or
                // reset to totalCount.
                progressCallback.onProgress(totalCount, remaining);
            }
            setLayoutParams(params);
            requestLayout();
        }
    };
}
