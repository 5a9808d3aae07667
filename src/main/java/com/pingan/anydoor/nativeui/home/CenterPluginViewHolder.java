/*
 * Shifts a row horizontally to open space for a red message icon, but only while MsgDisplayCache
 * holds messages. scrollTo clamps every position to {-mRedIconGap, 0} with messages or {0, 0}
 * without, so any offset collapses to 0 when the cache is empty. updateRedMsgOffset and
 * scrollByOffset jump directly to a position, and scrollToOffset fires OnScrollEndListener when
 * the target is -mRedIconGap. shakeRedMsgGap instead animates through the Scroller, which
 * computeScroll advances frame by frame.
 */
package com.pingan.anydoor.nativeui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.BounceInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.module.msgcenter.MsgDisplayCache;

public final class CenterPluginViewHolder extends LinearLayout {
    private final static String TAG = "CenterPluginViewHolder";

    private Scroller mScroller;
    private OnScrollEndListener mCallback;

    private int mRedIconGap = 0;

    /**
     * The cache size is re-read on every call, so clamping follows the current message count.
     */
    private int[] computeScrollRange() {
        if (Integer.valueOf(MsgDisplayCache.getInstance().getSize()).intValue() > 0) {
            return new int[]{-mRedIconGap, 0};
        } else {
            return new int[]{0, 0};
        }
    }

    /**
     * The gap is the arc's outer width plus half the largest red icon.
     */
    private void init() {
        mRedIconGap = (int) JarResources.getResources().getDimension(R.dimen.rym_pcenter_arc_out_width)
                + ((int) JarResources.getResources().getDimension(R.dimen.rym_redmsgicon_max_size) / 2);

        if (mScroller == null) {
            mScroller = new Scroller(getContext(), new BounceInterpolator());
        }
    }

    private CenterPluginViewHolder(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        init();
    }

    public CenterPluginViewHolder(Context context) {
        super(context);
        init();
    }

    /**
     * Cancels any running shake first, so the jump is not overwritten by later animation frames.
     */
    private void scrollToOffset(int x) {
        int scrollX = getScrollX();
        HFLogger.d(TAG, "new x = " + x + ", current x = " + scrollX);
        if (mScroller != null && !mScroller.isFinished()) {
            mScroller.abortAnimation();
        }

        if (scrollX == x) {
            HFLogger.d(TAG, "new x == current x, no need to scroll!");
        } else {
            scrollTo(x, 0);

            // 滑动到终点(scrollX == -mRedIconGap)后回调
            if (mCallback != null && x == -mRedIconGap) {
                mCallback.onScrollEnd();
            }
        }
    }

    /**
     * 滚动回调监听器
     * @param callback
     */
    public final void setCallback(OnScrollEndListener callback) {
        mCallback = callback;
    }

    /**
     * 每次draw的时候通过postInvalidate方法进而执行此方法。<BR/>
     * 通过invalidate方法能够达到刷新View的目的(invalidate方法即刷新View)。<BR/>
     * 而invalidate本身与postInvalidate的方法功能一样，区别在于postInvalidate方法能在线程中使用，而invalidate不能。<BR/>
     * Note: 为什么我们首先要去判断computeScrollOffset方法呢?<BR/>
     * computeScrollOffset方法返回true，表明Scroller尚未停止滑动，false表示已经停止了。<BR/>
     * 首先判断一下computeScrollOffset方法返回你true，表明Scroller尚未停止滑动，那个我们就接着滑动。<BR/>
     * 如果false则表明Scroller已经滑动结束了。<BR/>
     * 所以我们要判断Scroller是否结束.
     */
    @Override
    public final void computeScroll() {
        if (mScroller != null && mScroller.computeScrollOffset()) {
            HFLogger.d(TAG, "mScroller.computeScrollOffset() = " + mScroller.computeScrollOffset());
            HFLogger.d(TAG, "mScroller.getCurrX() = " + mScroller.getCurrX());
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * 更新 View 的偏移
     */
    public final void updateRedMsgOffset() {
        if (Integer.valueOf(MsgDisplayCache.getInstance().getSize()).intValue() <= 0) {
            scrollToOffset(0);
        } else {
            scrollToOffset(-mRedIconGap);
        }
    }

    /**
     * 红点间隙的滚动动画
     */
    public final void shakeRedMsgGap() {
        // Starts only when no animation is running. It moves from 0 to -mRedIconGap over 1000 ms
        // with a bounce, and each frame is clamped, so without messages the row stays at 0.
        if (mScroller != null && mScroller.isFinished()) {
            HFLogger.i(TAG, "shakeRedMsgGap, scrollX = " + getScrollX() + ", mRedIconGap = " + mRedIconGap);
            mScroller.startScroll(0, 0, -mRedIconGap, 0, 1000);
            postInvalidate();
        }
    }

    public final void scrollByOffset(int i) {
        if (Integer.valueOf(MsgDisplayCache.getInstance().getSize()).intValue() <= 0) {
            scrollToOffset(0);
        } else {
            // Uses |i| minus the gap. For example, gap 40 turns -30 into -10, and 100 into 60,
            // which the clamp then limits to 0.
            i = (i < 0 ? -i : i) - mRedIconGap;
            HFLogger.d(TAG, "scroll(), scrollX = " + i);
            scrollToOffset(i);
        }
    }

    /**
     * 滚动到指定位置，x 会被限制在可滚动范围内。
     *
     * @param x
     * @param y
     */
    @Override
    public final void scrollTo(int x, int y) {
        // For example, with messages and a gap of 40, x = -60 becomes -40 and x = 15 becomes 0.
        int[] scroll_range = computeScrollRange();

        if (x < scroll_range[0]) {
            x = scroll_range[0];
        }
        if (x > scroll_range[1]) {
            x = scroll_range[1];
        }
        // getScrollX() 方法获得当前点的滑动的坐标位置的
        int currx = getScrollX();
        HFLogger.i(TAG, "scrollTo-->x=" + x);

        if (x == currx) {
            HFLogger.d(TAG, "new x = " + x + ", current x = " + currx + ", no need to scroll!");
        } else {
            super.scrollTo(x, y);
        }
    }

    /**
     * "滑动"完成回调接口
     */
    public interface OnScrollEndListener {
        /**
         * 滑动完成回调方法
         */
        void onScrollEnd();
    }

}
