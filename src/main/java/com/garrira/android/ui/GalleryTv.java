/*
 * A Gallery that moves one item forward every scrollInterval milliseconds by feeding itself
 * DPAD_RIGHT key presses from a Runnable that reposts itself on a Handler. Touching the gallery
 * pauses the timer, and lifting or cancelling the touch restarts the full delay. Flings become a
 * single left or right key step instead of a momentum scroll. The autoScrolling flag records
 * whether the timer should run, so detaching only drops the pending callback, and reattaching
 * resumes it unless stopAutoScroll was called.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class GalleryTv extends Gallery {
    private int scrollInterval = 4000;
    private boolean flingSwitch = true;
    /**
     * Created with the constructing thread's Looper, so the view must be built on a thread that
     * has one, normally the main thread.
     */
    private Handler handler = new Handler();
    private boolean autoScrolling = true;

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollToNext();
            // Reposting itself keeps the cycle going from a single post until removeCallbacks is
            // called.
            handler.postDelayed(this, scrollInterval);
        }
    };


    public GalleryTv(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Auto-scroll starts at construction and restarts on attach. The handler keeps this view
        // referenced until the callback is removed.
        handler.postDelayed(scrollRunnable, scrollInterval);
    }

    public GalleryTv(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler.postDelayed(scrollRunnable, scrollInterval);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAutoScroll();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                startAutoScroll();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result;
        if (flingSwitch) {
            // A finger moving right, for example from x=300 to x=500, steps to the previous item
            // via DPAD_LEFT. A finger moving left steps to the next item.
            int action = isFlingRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
            onKeyDown(action, null);
            result = true;
        } else {
            result = super.onFling(e1, e2, velocityX, velocityY);
        }
        return result;
    }

    private boolean isFlingRight(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    private void scrollToNext() {
        onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
    }

    public void startAutoScroll() {
        // Removing first stops two chains from running at once, which would advance the gallery
        // twice per interval.
        handler.removeCallbacks(scrollRunnable);
        handler.postDelayed(scrollRunnable, scrollInterval);
        autoScrolling = true;
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(scrollRunnable);
        // Clearing the flag also keeps onAttachedToWindow from restarting the timer.
        autoScrolling = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrolling) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollRunnable);
        super.onDetachedFromWindow();
    }
}
