/*
 * Detects the soft keyboard from global layout passes. On each pass it compares the window's
 * visible frame with the display height and treats a gap larger than minHeight as the keyboard. It
 * notifies registered listeners and the onKeyboardChanged hook when the keyboard appears, changes
 * height or disappears. attach must run, directly or through the view constructor, before anything
 * is reported; detach unregisters, and with clear it also drops the listeners and the view.
 */
package com.garrira.android.common.component;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 监听软键盘的显示与隐藏
 */
public class SoftKeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private WeakReference<View> viewRef;
    private Rect visibleRect;
    private int keyboardHeight = 0, lastKeyboardHeight = 0;
    private List<KeyboardListener> listeners = new ArrayList<>(4);
    /**
     * The gap in pixels that counts as a keyboard; values of 0 or less become 120 when attach
     * runs.
     */
    private int minHeight;

    public SoftKeyboardListener(int minHeight) {
        this(null, minHeight);
    }

    public SoftKeyboardListener(View view, int minHeight) {
        this.minHeight = minHeight;
        if (view != null) {
            attach(view);
        }
    }

    public void attach(Activity activity) {
        attach(activity.getWindow().getDecorView());
    }

    public void attach(View view) {
        if (view != null) {
            viewRef = new WeakReference<>(view);
            // The same Rect is reused across layout passes.
            visibleRect = visibleRect == null ? new Rect() : visibleRect;
            if (minHeight <= 0) {
                minHeight = 120;
            }
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public void detach(View view, boolean clear) {
        if (view == null && viewRef != null) {
            view = viewRef.get();
        }
        if (view != null) {
            // Older API levels only have the earlier name of the removal method.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
        // After clearing, layout passes do nothing until attach is called again.
        if (clear) {
            listeners.clear();
            visibleRect = null;
            if (viewRef != null) {
                viewRef.clear();
            }
            viewRef = null;
        }
    }

    public void registerListener(KeyboardListener listener, boolean add) {
        if (listener != null) {
            if (add) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                    // A new listener gets the current state at once if a keyboard was ever
                    // measured; after a hide, it gets isShown false along with the last height.
                    if (lastKeyboardHeight > 0) {
                        listener.onKeyboardVisibilityChanged(viewRef == null ? null : viewRef.get(), isKeyboardShown(), lastKeyboardHeight);
                    }
                }
            } else {
                listeners.remove(listener);
            }
        }
    }

    public boolean isKeyboardShown() {
        return keyboardHeight > 0;
    }

    public int getLastKeyboardHeight() {
        return lastKeyboardHeight;
    }

    @Override
    public void onGlobalLayout() {
        View targetView = viewRef == null ? null : viewRef.get();
        if (targetView != null) {
            targetView.getRootView().getWindowVisibleDisplayFrame(visibleRect);
            // Pixels hidden at the bottom of the screen; a display of 1920 with a frame bottom of
            // 1100 gives 820.
            int visibleHeight = targetView.getResources().getDisplayMetrics().heightPixels - visibleRect.bottom;
            // 软键盘显示，则回调显示监听函数
            if (keyboardHeight != visibleHeight && visibleHeight > minHeight) {
                keyboardHeight = visibleHeight;
                lastKeyboardHeight = keyboardHeight;
                notifyListeners(targetView);
            }
            // 软键盘隐藏，则回调隐藏监听函数
            else if (keyboardHeight != 0 && visibleHeight <= minHeight) {
                keyboardHeight = 0;
                notifyListeners(targetView);
            }
        }
    }

    private void notifyListeners(View targetView) {
        for (KeyboardListener listener : listeners) {
            listener.onKeyboardVisibilityChanged(targetView, keyboardHeight > 0, lastKeyboardHeight);
        }
        // Listeners are called in registration order, before the subclass hook.
        onKeyboardChanged(targetView, keyboardHeight > 0, lastKeyboardHeight);
    }

    protected void onKeyboardChanged(View contentView, boolean isShown, int height) {
    }

    public interface KeyboardListener {
        void onKeyboardVisibilityChanged(View elementView, boolean isShown, int height);
    }

    /**
     * Returns 0 while the keyboard is hidden, unlike getLastKeyboardHeight.
     */
    public int getKeyboardHeight() {
        return keyboardHeight;
    }
}
