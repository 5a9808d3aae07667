/*
 * Frame layout that attaches a SoftKeyboardListener to itself when keyboard tracking is turned on
 * and detaches it when turned off or removed from the window. If tracking is requested before the
 * frame has a measured height, the request is kept in pendingAdjust and completed in a runnable
 * posted after the next measure.
 */
package com.garrira.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garrira.android.common.component.SoftKeyboardListener;
import com.garrira.android.util.helper.DensityUtil;

/**
 * 虚拟键盘弹出重新布局容器
 * XML布局文件:
 * 容器重新定义:
 * <com.garrira.android.common.widget.ResizeKeyBoardFrame>
 * ...
 * </com.garrira.android.common.widget.ResizeKeyBoardFrame>
 * 开始监听键盘弹出: resize.setKeyboardVisible(true)
 */
public class ResizeKeyBoardFrame extends FrameLayout {

    protected boolean keyboardApplied = false;
    protected boolean pendingAdjust = false;
    /**
     * Built with 60 dp converted to pixels.
     */
    protected SoftKeyboardListener keyboardHelper = new SoftKeyboardListener(DensityUtil.dpToPx(60.0F));

    public ResizeKeyBoardFrame(Context context) {
        super(context);
    }

    public ResizeKeyBoardFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeKeyBoardFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each measure while pending posts a runnable, so several may queue.
        if (!keyboardApplied && pendingAdjust) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because setKeyboardVisible(false) may run before the posted
                    // runnable; once one runnable attaches, the flag is cleared and later ones do
                    // nothing.
                    if (pendingAdjust) {
                        keyboardHelper.attach(ResizeKeyBoardFrame.this);
                        keyboardApplied = true;
                        pendingAdjust = false;
                    }
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaches the helper so it does not stay tied to a frame that has left the window.
        this.setKeyboardVisible(false);
    }

    public void setKeyboardVisible(boolean visible) {
        if (visible) {
            if (!keyboardApplied) {
                // A measured height of zero means layout has not happened yet, so the attach is
                // deferred to onMeasure.
                if (this.getMeasuredHeight() > 0) {
                    keyboardHelper.attach(this);
                    keyboardApplied = true;
                    pendingAdjust = false;
                } else {
                    pendingAdjust = true;
                }
            }
        } else {
            // Cleared even when nothing is attached, so a deferred attach is dropped.
            pendingAdjust = false;
            if (keyboardApplied) {
                keyboardHelper.detach(this, true);
                keyboardApplied = false;
            }
        }
    }

    public int getKeyBoardHeight() {
        return this.keyboardHelper.getLastKeyboardHeight();
    }

    public void setKeyBoardListener(SoftKeyboardListener.KeyboardListener listener, boolean keyboardvisible) {
        // Passes the listener and flag straight to the helper; works whether or not tracking is
        // on.
        this.keyboardHelper.registerListener(listener, keyboardvisible);
    }
}
