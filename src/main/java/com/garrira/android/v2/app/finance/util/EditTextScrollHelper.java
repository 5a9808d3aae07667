/*
 * Scrolls the ScrollView that contains a touched EditText so the field ends up above the soft
 * keyboard, plus a chosen margin. attach sets the helper as the field's touch listener and then
 * finds the ScrollView by starting from the field. The overridden computeScrollOffset turns the
 * field's screen position, the keyboard height and the margin into an absolute scroll position.
 * scrollToInput makes sure a keyboard listener exists before handing over to the superclass.
 */
package com.garrira.android.v2.app.finance.util;

import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import com.garrira.android.common.component.SoftInputScroller;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;

/**
 * EditText 自动滚动助手
 */
public class EditTextScrollHelper extends SoftInputScroller {

    private static final String TAG = EditTextScrollHelper.class.getSimpleName();

    public EditTextScrollHelper(View bottomScrollView, View scrollTarget, int bottomMargin) {
        super(bottomScrollView, scrollTarget, bottomMargin);
    }

    /**
     * @param editText         输入框
     * @param bottomScrollView 可以控制 ScrollView 的 View，可以是 ScrollView
     * @param bottomMargin     与键盘的顶部距离
     */
    public static EditTextScrollHelper attach(EditText editText, View bottomScrollView, int bottomMargin) {
        // Stays null when either argument is null, and then nothing is attached to the field.
        EditTextScrollHelper scrollListener = null;
        if (editText != null && bottomScrollView != null) {
            scrollListener = new EditTextScrollHelper(bottomScrollView, editText, bottomMargin);
            editText.setOnTouchListener(scrollListener);
            scrollListener.findScrollView(editText);
        }
        return scrollListener;
    }

    @Override
    protected int computeScrollOffset(ScrollView scrollView, View scrollBottomView, View mScrollBottomView, int mBottomMargin) {
        int[] location = new int[2];
        scrollBottomView.getLocationOnScreen(location);
        // With no keyboard listener the height stays 0, so the target is measured from the bottom
        // of the screen.
        int keyboardHeight = 0;
        if (keyboardListenerRef != null) {
            keyboardHeight = keyboardListenerRef.get().getKeyboardHeight();
        }
        Logger.debug(TAG, "目标view的上边界 = " + location[1] + ",目标view的高度 = "
                + scrollBottomView.getHeight() + ",键盘高度 = "
                + keyboardHeight + ",屏幕高度 = "
                + DensityUtil.getScreenHeight());
        // This is the screen y the view's top must reach so its bottom sits the margin above the
        // keyboard; for example, with screen 2000, keyboard 800, view height 100 and margin 20,
        // the result is 1080.
        int mOffset = DensityUtil.getScreenHeight() - keyboardHeight - scrollBottomView.getHeight() - mBottomMargin;
        // This is an absolute scrollY, not a delta: with a top of 1500 and a current scrollY of
        // 200 it gives 1500 - 1080 + 200 = 620, and it goes negative when the view already sits
        // high enough.
        int offset = location[1] - mOffset + scrollView.getScrollY();
        Logger.debug(TAG, "目标view应该到达的屏幕位置 = "
                + mOffset + ",scrollView已经滚动的高度 = "
                + scrollView.getScrollY() + ",scrollView最终需要滚动的高度 = "
                + offset);
        return offset;
    }

    @Override
    protected void scrollToInput() {
        // Registers a no-op listener so the superclass always has a callback when no real one was
        // added.
        if (callback == null) {
            this.addKeyboardListener(new EmptyKeyboardListener());
        }
        super.scrollToInput();
    }

    /**
     * Keyboard callback that ignores every event; it only fills the callback slot.
     */
    public class EmptyKeyboardListener implements ShowCallback {

        @Override
        public void onPrepareShow() {

        }

        @Override
        public void onKeyboardVisibilityChanged(View rootView, boolean isVisible, int keyboardHeight) {

        }
    }
}
