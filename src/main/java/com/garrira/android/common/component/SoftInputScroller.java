/*
 * Scrolls the ScrollView around a form input so that the input and its container are visible once
 * the soft keyboard opens. bind installs the scroller as the input's touch listener, and touches
 * go to a GestureDetector. A single tap or fling calls scrollToInput, which finds the nearest
 * ScrollView above the input (or else above the container), waits briefly and scrolls to the
 * offset from computeScrollOffset. That offset comes from view positions inside the scroll content
 * when the window resizes for the keyboard, and from on-screen positions otherwise. Views are held
 * weakly, and an optional SoftKeyboardListener lets the scroll skip the wait when the keyboard is
 * already up.
 */
package com.garrira.android.common.component;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;

import java.lang.ref.WeakReference;

/**
 * 用于处理表单OnFocus时自动滚动到可视区域
 */
public class SoftInputScroller extends GestureDetector.SimpleOnGestureListener implements
        View.OnTouchListener {
    /**
     * Weak, so a scroller left attached does not keep the input or the container alive.
     */
    WeakReference<View> inputRef;
    WeakReference<View> containerRef;
    /**
     * Held only weakly here; the SoftKeyboardListener stays reachable through the view tree
     * observer it registers with.
     */
    protected WeakReference<SoftKeyboardListener> keyboardListenerRef;

    GestureDetector gestureDetector;
    /**
     * Extra pixels added to the computed scroll position.
     */
    int extraOffset;
    /**
     * Set once in the constructor when the window's soft input mode lacks the ADJUST_RESIZE bits;
     * its only effect is a longer scroll delay.
     */
    boolean isAdjustPan = false;
    protected ShowCallback callback = null;

    public static interface ShowCallback extends
            SoftKeyboardListener.KeyboardListener {
        void onPrepareShow();
    }

    public static void setAdjustPan(Activity activity) {
        if (activity != null) {
            int mode = activity.getWindow().getAttributes().softInputMode;
            if (!BitFlags.containsAll(mode,
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)) {
                // Because & binds tighter than |, this is the mode with ADJUST_PAN cleared plus
                // ADJUST_RESIZE; a pan-only mode becomes resize-only, and all other bits are kept.
                mode = mode
                        & ~(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
                activity.getWindow().setSoftInputMode(mode);
            }
        }
    }

    public static SoftInputScroller bind(EditText input, View container,
                                         int extraOffset) {
        if (input != null && container != null) {
            SoftInputScroller scroller = new SoftInputScroller(container,
                    input, extraOffset);
            // bindTouchView sets the same listener again and creates the gesture detector; without
            // that call, touches would reach no detector.
            input.setOnTouchListener(scroller);
            scroller.bindTouchView(input);
            return scroller;
        }
        return null;
    }

    public SoftInputScroller(View container, View input, int extraOffset) {
        this.extraOffset = extraOffset;
        containerRef = container == null ? null : new WeakReference<>(container);
        inputRef = input == null ? null : new WeakReference<>(input);
        // The container must not be null, because its context is used to find the activity; the
        // input may be null.
        Activity activity = GarriraUtils.findActivityContext(
                container.getContext(), 100);
        if (activity != null) {
            int mode = activity.getWindow().getAttributes().softInputMode;
            if (!BitFlags
                    .containsAll(mode,
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)) {
                isAdjustPan = true;
            }
        }
    }

    public void bindTouchView(View... views) {
        View input = null;
        if (views != null) {
            int count = views.length;
            // Only the first view given is used; if none is given, the stored input is used
            // instead.
            input = count == 0 ? null : views[0];
        }
        input = input == null && inputRef != null ? inputRef.get() : input;
        if (input != null) {
            // A single detector is created and then reused across calls.
            gestureDetector = gestureDetector != null ? gestureDetector
                    : new GestureDetector(input.getContext(), this);
            input.setOnTouchListener(this);
        }
    }

    public void addKeyboardListener(SoftKeyboardListener.KeyboardListener listener) {
        if (keyboardListenerRef == null) {
            // Created lazily on the container with minHeight 0, which attach raises to 120.
            if (containerRef.get() != null) {
                keyboardListenerRef = new WeakReference<>(
                        new SoftKeyboardListener(containerRef.get(), 0));
            }
        }
        // A ShowCallback is also kept so it receives onPrepareShow before the keyboard opens; a
        // later one replaces an earlier one.
        if (listener instanceof ShowCallback) {
            this.callback = (ShowCallback) listener;
        }
        // If a keyboard height has already been measured, registerListener calls the new listener
        // back at once.
        keyboardListenerRef.get().registerListener(listener, true);
    }

    public void setKeyboardListener(SoftKeyboardListener.KeyboardListener listener) {
        addKeyboardListener(listener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning false lets the input keep its normal touch handling, such as focus and cursor
        // placement.
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        scrollToInput();
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        scrollToInput();
        return false;
    }

    protected void scrollToInput() {
        ScrollView scrollView = findScrollView(inputRef.get());
        if (scrollView == null) {
            scrollView = findScrollView(containerRef.get());
        }
        if (scrollView != null) {
            int delay = isAdjustPan ? 250 : 200;
            // The wait is 250 ms in pan mode and 200 ms in resize mode, and zero when the keyboard
            // is already shown. Without a keyboard listener isShown stays false, so the wait
            // always applies; callback is set only through addKeyboardListener.
            boolean isShown = keyboardListenerRef != null
                    && keyboardListenerRef.get() != null
                    && keyboardListenerRef.get().isKeyboardShown();
            if (isShown) {
                delay = 0;
            }
            if (callback != null && !isShown) {
                callback.onPrepareShow();
            }
            logDebug("prepare show keyboard");
            smoothScrollToInput(scrollView, containerRef.get(), inputRef.get(),
                    extraOffset, delay);
        }
    }

    protected ScrollView findScrollView(View view) {
        // Walks up the parents and needs a non-null view; it returns null once a parent is not a
        // ViewGroup, as happens at the root.
        return view instanceof ScrollView ? (ScrollView) view : (view
                .getParent() instanceof ViewGroup ? findScrollView((ViewGroup) view
                .getParent()) : null);
    }

    public void smoothScrollToInput(final ScrollView scrollView,
                                    final View container, final View input, final int extraOffset,
                                    int delay) {
        if (scrollView != null && container != null) {
            // Positive delays are raised to at least 150 ms, while zero or less scrolls right
            // away.
            if (delay > 0) {
                // The offset is computed when the runnable runs, not when it is posted, and the
                // context is checked again in case the activity has gone away meanwhile.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (scrollView != null && container != null
                                && GarriraUtils.isContextAlive(scrollView.getContext())) {
                            scrollView.smoothScrollTo(
                                    0,
                                    computeScrollOffset(scrollView, container,
                                            input, extraOffset));
                        }
                    }
                }, Math.max(delay, 150));
            } else {
                scrollView.smoothScrollTo(
                        0,
                        computeScrollOffset(scrollView, container, input,
                                extraOffset));
            }
        }
    }

    protected int computeScrollOffset(ScrollView scrollView, View container,
                                      View input, int extraOffset) {
        Activity activity = GarriraUtils.findActivityContext(
                scrollView.getContext(), 100);
        View referView = null;
        // With no activity found, resize mode is assumed; if no reference view turns up either,
        // neither branch changes the result, which stays extraOffset.
        boolean isAdjustResize = true;
        if (activity != null) {
            int mode = activity.getWindow().getAttributes().softInputMode;
            isAdjustResize = BitFlags
                    .containsAll(mode,
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        if (isAdjustResize) {
            // referView is the container itself, or its ancestor that is a direct child of the
            // scroll content; it is null when the container is the ScrollView itself or lies
            // outside it.
            referView = findReferenceView(
                    (ViewGroup) scrollView.getChildAt(0), container);
        }

        int scrollOffset = scrollView.getScrollY();
        // The largest scroll position; content 2000 px tall in an 800 px ScrollView gives 1200.
        int maxOffset = scrollView.getChildAt(0).getHeight()
                - scrollView.getHeight();
        // 无法计算时直接使用额外偏移量
        int finalOffset = extraOffset;
        StringBuilder builder = new StringBuilder(32);
        // A null referView, in either mode, falls through to the screen-position branch.
        if (referView != null) { // <<<adjust resize >>>>
            // 状态栏
            int state[] = new int[] { 0, 0 };
            scrollView.getLocationOnScreen(state);
            // The ScrollView's top on screen, measured below the status bar.
            int locationOffset = state[1]
                    - DensityUtil.getStatusBarHeight(scrollView.getContext());
            // The reference view's bottom in content coordinates minus the ScrollView's bottom in
            // its parent's coordinates.
            int referOffset = referView.getBottom() - scrollView.getBottom();
            int targetOffset = referView instanceof ViewGroup ? computeTargetOffset(
                    (ViewGroup) referView, container) : 0;
            int requireOffset = referOffset + targetOffset + locationOffset
                    + extraOffset;
            builder.append("adjust-resize>").append("locationOffset=")
                    .append(locationOffset).append(",referOffset=")
                    .append(referOffset).append(",targetOffset=")
                    .append(targetOffset).append(",scrollOffset=")
                    .append(scrollOffset).append(",requireOffset=")
                    .append(requireOffset);
            // Clamped to the scroll range; with a maximum of 1200, a required 1500 scrolls to 1200
            // and a required -50 scrolls to 0.
            finalOffset = Math.max(0, Math.min(requireOffset, maxOffset));
        } else { // <<<adjust pan >>>>
            if (activity != null && input != null) {
                View content = activity.findViewById(android.R.id.content);
                // Display height minus content height, which is positive when the content view is
                // shorter than the screen.
                int windowOffset = content == null ? 0
                        : content.getResources().getDisplayMetrics().heightPixels
                        - content.getHeight();
                int inputState[] = new int[] { 0, 0 };
                int containerState[] = new int[] { 0, 0 };
                input.getLocationOnScreen(inputState);
                container.getLocationOnScreen(containerState);
                // Gap on screen between the input's bottom and the container's bottom; a container
                // bottom of 900 and an input bottom of 850 give 50.
                int referOffset = containerState[1] + container.getHeight()
                        - inputState[1] - input.getHeight();
                builder.append("adjust-pan>").append("referOffset=")
                        .append(referOffset).append("scrollOffset=")
                        .append(scrollOffset);
                // Scrolls only when the window is shorter than the display or the view is already
                // scrolled; otherwise it returns to the top.
                if (windowOffset > 0 || scrollOffset > 0) {
                    // A scrollY of 100, an extraOffset of 20 and a referOffset of 50 give 170
                    // before clamping.
                    int requireOffset = scrollOffset + extraOffset
                            + referOffset;
                    builder.append(",windowOffset=").append(windowOffset)
                            .append(",requireOffset=").append(requireOffset);
                    finalOffset = Math.max(0, Math.min(requireOffset, maxOffset));
                } else {
                    finalOffset = 0;
                }
            }
        }
        builder.append(",finalOffset=").append(finalOffset);
        if (builder.length() > 0) {
            logDebug(builder.toString());
        }
        return finalOffset;
    }

    /**
     * 获取要参照的基准view,如果container能在parent中找到,基准即为Container
     */
    private static View findReferenceView(ViewGroup parent, View container) {
        // Climbs from the container until its parent is the scroll content; the first test catches
        // a container that is the ScrollView itself.
        return parent.getParent() == container
                || !(container.getParent() instanceof ViewGroup) ? null
                : ((((container.getParent()) != parent) ? findReferenceView(
                parent, ((View) container.getParent())) : container));
    }

    /**
     * 目标view到参照view的距离,如果父子关系都相等说明view不需要滚动到可视区域
     */
    private static int computeTargetOffset(ViewGroup parent, View view) {
        // Sums, level by level from view up to parent, how far each view's bottom lies below its
        // parent's visible bottom, which is negative when above. A container with bottom 300
        // directly inside a 500 px parent with scrollY 0 gives -200, and a view that is the parent
        // itself gives 0.
        return view.getParent() instanceof ViewGroup ? (((parent.getParent()) == (view
                .getParent()) ? 0
                : ((view.getBottom() - ((View) view.getParent()).getHeight())
                - ((View) view.getParent()).getScrollY())
                + ((parent == view.getParent()) ? 0
                : computeTargetOffset(parent, (View) view.getParent()))))
                : 0;
    }

    public static void logDebug(String msg) {
        Logger.debug("soft_input", msg);
    }
}
