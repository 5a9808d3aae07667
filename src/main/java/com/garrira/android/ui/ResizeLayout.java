/*
 * A layout that guesses from its own layout bounds whether the soft keyboard is up and notifies a
 * listener. After each layout pass it takes the screen height, subtracts the top of the visible
 * window frame and the layout's bottom edge, and calls the listener when the remainder exceeds 250
 * pixels. The callback can fire on every layout while that holds. The context must be an Activity.
 * Otherwise the cast fails and the exception is swallowed.
 */
package com.garrira.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garrira.android.util.Logger;

public class ResizeLayout extends RelativeLayout{

    private static final String TAG = ResizeLayout.class.getSimpleName();

    public interface SoftKeyboardListener {
        void onKeyboardShown();
    }

    /**
     * May stay null, in which case the check only logs.
     */
    private SoftKeyboardListener listener;

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        try {
            Activity activity = (Activity) getContext();
            Rect rect = new Rect(); //取屏幕显示的区域大小
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int statusBarHeight = rect.top;
            //屏幕的高度
            int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
            // Example: screen 1920, frame top 60 and bottom 1000 give 860, which is above 250, so
            // the listener is called.
            int heightDifference = screenHeight - statusBarHeight - b;
            if (heightDifference > 250) { //键盘弹起, resize
                Logger.log(TAG, "need resize");
                if (listener != null) {
                    Logger.log(TAG, "resize call back");
                    listener.onKeyboardShown();
                }
            }
        } catch (Exception ignore) {
        }
    }

    public final void setOnSoftKeyboardListener(final SoftKeyboardListener listener) {
        this.listener = listener;
    }
}
