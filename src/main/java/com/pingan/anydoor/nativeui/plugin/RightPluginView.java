/*
 * Lays out plugin tiles in columns of up to three rows, downward from the top padding or upward
 * from the bottom, and scrolls them horizontally. onLayout records each tile's right edge and the
 * total contentWidth, which the scroll range and reportVisiblePlugins depend on, so those need a
 * layout first. fling drives a Scroller that computeScroll advances each frame, and a finished
 * fling posts bus event 66 a second later. animateRotate animates the pluginRotate property, whose
 * setter turns every child about its Y axis.
 */
package com.pingan.anydoor.nativeui.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.ScreenScale;
import com.pingan.anydoor.module.plugin.NewStatusAnimManager;
import com.pingan.anydoor.module.plugin.PluginManager.PluginRequestCallback;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 右侧板块类
 */
public class RightPluginView extends ViewGroup{
    /**
     * Cached child count, refreshed by onLayout, onMeasure and setPluginRotate before use.
     */
    private int childCount;
    private boolean mIsTop = false;

    private int mScreenWidth;
    private int mWidth;
    private int mHeight;
    private int margin = 0;
    private int iconMargin;
    /**
     * Right edge of the last laid-out tile, floored to the view width at the end of onLayout; it
     * is 0 until the first layout.
     */
    private int contentWidth = 0;
    private Scroller mScroller;
    private ObjectAnimator rotateAnimator;
    private float pluginRotate;
    /**
     * Set by fling and cleared by computeScroll once the scroller stops, so event 66 is posted
     * once per fling.
     */
    private boolean scrollPending = false;
    private int twoSpanCount = 0;
    private int pageCount = 0;
    /**
     * Span of the tile being placed. It carries over between children, so a colSpan that fails to
     * parse reuses the previous tile's span, or 0 for the first tile.
     */
    private int colSpanValue = 0;
    /**
     * Left edge of the column holding the most recent two-span tile; later columns are placed
     * relative to it.
     */
    private int rowStartX;
    /**
     * Maps each laid-out PluginInfo to its tile's right edge; rebuilt on every layout.
     */
    private Map pluginPositions;

    /**
     * ===================TalkingData
     */
    private String mainPageName;
    private String displayModeName;


    /**
     * The velocity is negated so that a positive velocity lowers scrollX; the stop position is
     * clamped to the current scroll range.
     */
    synchronized public final void fling(float velocity) {
        scrollPending = true;
        int range[] = getScrollRange();
        if (mScroller != null) {
            mScroller.fling(getScrollX(), 0, -(int) velocity, 0, range[0], range[1], 0, 0);
            invalidate();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll, including those from computeScroll, is clamped to 0 through contentWidth
        // minus the view width; an unchanged x is logged and skipped.
        int range[] = getScrollRange();
        if (x < range[0]) {
            x = range[0];
        }
        if (x > range[1]) {
            x = range[1];
        }
        int currentX = getScrollX();
        if (x != currentX) {
            super.scrollTo(x, y);
        } else {
            HFLogger.d("RightPluginView", "new x = " + x + ", current x = " + currentX + ", no need to scroll!");
        }
    }

    private int[] getScrollRange() {
        int[] scrollRange = new int[2];
        scrollRange[0] = 0;
        // onLayout floors contentWidth to the view width, so after a layout this bound is never
        // negative.
        scrollRange[1] = contentWidth - getWidth();
        return scrollRange;
    }

    private RightPluginView(Context context) {
        super(context);
        init();
    }

    private RightPluginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RightPluginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, null, 0);
        init();
    }

    private void init(){
        // mIsTop decides whether rows grow down from the top or up from the bottom; mWidth equals
        // mHeight, so each span cell is square.
        mIsTop = "top".equals(PAAnydoor.getInstance().getPosition());
        margin = ScreenScale.getInstance().getDefaultPluginGap();
        mHeight = ScreenScale.getInstance().getDefaultPluginWidth();

        mainPageName = JarResources.getResources().getString(R.string.rym_TalkingData_mian_interface);
        displayModeName = JarResources.getResources().getString(R.string.rym_Plugin_display_mode_switch);
        mWidth = mHeight;
        iconMargin = (int) JarResources.getResources().getDimension(R.dimen.rym_plugin_default_icon_margin);
        Interpolator lin = new LinearInterpolator();
        mScroller = new Scroller(getContext(), lin);
        setClipToPadding(false);
        setClipChildren(false);
        mScreenWidth = CommonTools.getScreenWidth(getContext());
        // Example: screen 1080, tile 200 and gap 20 give 1080/220+1 = 5; the leftover 200 then
        // makes it (5+1)*3 = 18.
        pageCount = mScreenWidth / (mWidth + margin) + 1;
        if (mScreenWidth % (mWidth + margin) > 0) {
            pageCount = (pageCount + 1) * 3;
        }
    }

    public void computeScroll() {
        // While the scroller runs, each frame scrolls to the scroller's current position and asks
        // for another frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        } else if (scrollPending) {
            scrollPending = false;
            postDelayed(new Runnable() {
                public final void run() {
                    EventBus.getDefault().post(new BusEvent(66, "RightPluginView comp"));
                }
            }, 1000);
        }
    }

    public final void stopScroll() {
        if (mScroller != null) {
            // If a fling set scrollPending, the next computeScroll after this posts event 66.
            mScroller.forceFinished(true);
        }
    }

    public final boolean isAnimating() {
        return rotateAnimator != null && rotateAnimator.isRunning();
    }

    public float getPluginRotate() {
        return pluginRotate;
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Listeners are dropped so that an animation ending after detach does not post the open
        // event.
        if(rotateAnimator!=null){
            rotateAnimator.removeAllListeners();
            rotateAnimator.removeAllUpdateListeners();
        }
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int startLeft, startTop, leftViewWidth, deltY;
        int spanCount = 0;
        twoSpanCount = 0;
        colSpanValue = 0;
        boolean changeRow = false;
        // Top of the lowest row, used when tiles grow upward from the bottom.
        int bottomY = getHeight() - mHeight - getPaddingBottom();
        startTop = mIsTop ? getPaddingTop() : bottomY;
        // top of the first row, which layout returns to after every three spans
        int firstTop = startTop;
        deltY = startTop;
        startLeft = leftViewWidth = margin;
        rowStartX = margin;
        // Top of the third row; a tile placed at this height ends the current column.
        int maxH = mIsTop ? getPaddingTop() + 2 * mHeight + 2 * margin : bottomY - (2 * mHeight + 2 * margin);
        childCount = getChildCount();
        int animLeft = 0;
        int animTop = 0;
        int animRight = 0;
        int animBottom = 0;
        int index = -1;
        int lastIndex = childCount;
        // With the anim flag set, the last child is kept out of the grid and is later laid over
        // the tile whose pluginUid matches the anim text.
        if (NewStatusAnimManager.getInstance().getAnimFlag()) {
            lastIndex = childCount - 1;
        }
        pluginPositions = new HashMap();

        for (int i = 0; i < lastIndex; i++) {
            View child = getChildAt(i);
            PluginInfo pluginInfo = (PluginInfo) child.getTag();
            // A child without a PluginInfo tag stops layout for it and for every later child.
            if (pluginInfo == null) {
                break;
            }

            try {
                colSpanValue = Integer.valueOf(pluginInfo.getColSpan());
            } catch (Exception e) {
                HFLogger.e("RightPluginView", e);
            }

            spanCount += colSpanValue;

            // A two-span tile also covers the gap between its two cells; for example, start 10,
            // width 100 and gap 10 give a right edge of 220.
            leftViewWidth = mWidth * colSpanValue + startLeft;
            if (colSpanValue == 2) {
                leftViewWidth += margin;
            }

            pluginPositions.put(pluginInfo, Integer.valueOf(leftViewWidth));

            // Remembers the bounds of the tile matching the anim text, so the extra last child can
            // be laid over it.
            if (!TextUtils.isEmpty(NewStatusAnimManager.getInstance().getAnimText()) && NewStatusAnimManager.getInstance().getAnimText().equals(pluginInfo.pluginUid)) {
                animLeft = startLeft;
                animTop = startTop;
                animRight = leftViewWidth;
                animBottom = startTop + mHeight;
                index = i;
            }

            child.layout(startLeft, startTop, leftViewWidth, startTop + mHeight);
            contentWidth = leftViewWidth;
            if (colSpanValue == 2) {
                twoSpanCount++;
                rowStartX = startLeft;
                deltY = startTop;
            }

            // Example, top-down with padding 0, height 100 and gap 10: three one-span tiles land
            // at tops 0, 110 and 220. Because 220 equals maxH and spanCount is 3, the next top
            // returns to 0 and the next left moves from 10 to 120.
            changeRow = (startTop == maxH);
            if (changeRow) {
                // After the third row, the next tile goes one row past the last two-span tile's
                // row (deltY). If three spans have filled the column, it goes back to the first
                // row instead.
                startTop = deltY + (mIsTop ? mHeight + margin : -mHeight - margin);
                if (spanCount % 3 == 0) {
                    startTop = firstTop;
                }
            } else if (mIsTop) {
                startTop += mHeight + margin;
            } else {
                startTop -= mHeight + margin;
            }
            // A two-span tile jumps the next left two cells past its own start. A return to the
            // first row steps one cell right. A partly filled column resumes one cell right of the
            // two-span tile's column.
            if (changeRow) {
                if (colSpanValue == 2) {
                    startLeft = rowStartX + (mWidth << 1) + (margin << 1);
                } else if (startTop == firstTop) {
                    startLeft += (mWidth + margin);
                } else {
                    startLeft = rowStartX + mWidth + margin;
                }
            }
        }

        if (!TextUtils.isEmpty(NewStatusAnimManager.getInstance().getAnimText()) && (index != -1)
                && (NewStatusAnimManager.getInstance().getAnimFlag())) {
            // Runs only when a matching tile was found; otherwise the last child is not laid out
            // in this pass.
            getChildAt(getChildCount() - 1).layout(animLeft, animTop, animRight,
                    animBottom);
        }

        // Keeps the scroll range's upper bound at zero or more when the tiles are narrower than
        // the view.
        if (contentWidth < getWidth()) {
            contentWidth = getWidth();
        }
    }

    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxW, maxH = 0;
        // Width comes straight from the spec. Height is the tallest child times the number of
        // rows, capped at three.
        maxW = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            maxH = Math.max(child.getMeasuredHeight(), maxH);
        }

        // Example: tallest child 100, gap 10 and five children give 3*100 + 20 = 320, plus
        // vertical padding; with no children the height is just the padding.
        if (childCount >= 3) {
            maxH = 3 * maxH + margin * 2;
        } else if (childCount >= 2) {
            maxH = 2 * maxH + margin;
        }
        setMeasuredDimension(maxW, maxH + getPaddingBottom() + getPaddingTop());
    }

    /**
     * ObjectAnimator finds this setter by the "pluginRotate" property name. A value of 0 leaves
     * children flat and 1 turns each by 90 degrees about Y; for example, 0.5 gives 45.
     */
    public void setPluginRotate(float sw) {
        pluginRotate = sw;
        childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            ViewHelper.setRotationY(getChildAt(i), sw * 90);
        }
    }


    public final void reportVisiblePlugins(int scrollState) {
        if (pluginPositions != null && pluginPositions.size() != 0) {
            ArrayList<PluginInfo> curShowPlugin = new ArrayList<PluginInfo>();
            int currentX = 0;
            // In scroll state 2 the scroller's final X is used, so plugins are judged where a
            // fling will stop, not where it is now.
            if (2 == scrollState) {
                currentX = mScroller.getFinalX();
            } else {
                currentX = getScrollX();
            }

            // Example: scroll 0, screen 1080, icon margin 8, tile 200 and gap 20 give leftEnd 1088
            // and minWidth 172. A one-span tile with right edge 210 counts; one ending at 1300
            // does not.
            int leftEnd = currentX + mScreenWidth + iconMargin;
            int minWidth = mWidth - iconMargin - margin;
            Iterator iterator = pluginPositions.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                PluginInfo pluginInfo = (PluginInfo) entry.getKey();
                int value = ((Integer) entry.getValue()).intValue();
                int pluginMinWidth = minWidth;
                if (pluginInfo.colSpan.equals("2")) {
                    pluginMinWidth = minWidth + mWidth;
                }
                // A tile counts when its right edge lies within the screen plus the icon margin,
                // and its right edge is at least pluginMinWidth past the scroll position. Two-span
                // tiles need one extra cell width.
                if (value <= leftEnd && value - currentX >= pluginMinWidth) {
                    curShowPlugin.add(pluginInfo);
                }
            }

            // The list can be empty when tiles exist but none pass the test, and it is still
            // reported.
            PluginRequestCallback.reportPluginExposure(curShowPlugin, 3, "square");
        }
    }

    /**
     * Each call replaces rotateAnimator, so isAnimating reflects only the latest animation.
     */
    public final void animateRotate(final boolean open) {
        final Map params = new HashMap();
        // Opening runs 0 to 1 over 400 ms and tags tracking with Model line. Closing runs 1 to 0
        // over 200 ms with empty tracking params.
        if (open) {
            params.put("Model", "line");
            rotateAnimator = ObjectAnimator.ofFloat(this, "pluginRotate", new float[]{0f, 1f});
            rotateAnimator.setDuration(400);
        } else {
            rotateAnimator = ObjectAnimator.ofFloat(this, "pluginRotate", new float[]{1f, 0f});
            rotateAnimator.setDuration(200);
        }

        rotateAnimator.addListener(new Animator.AnimatorListener() {
            public final void onAnimationCancel(Animator animation) {
            }

            public final void onAnimationEnd(Animator animation) {
                if (open) {
                    // Only the opening animation posts event 11, and it is queued on the view's
                    // handler rather than sent inside the callback.
                    post(new Runnable() {
                        public final void run() {
                            EventBus.getDefault().post(new BusEvent(11, Boolean.valueOf(open)));
                        }
                    });
                }
            }

            public final void onAnimationRepeat(Animator animation) {
            }

            public final void onAnimationStart(Animator animation) {
            }
        });
        rotateAnimator.start();
        RightPluginView pluginView = this;
        // Tracking is queued on the view's handler, so it runs after this method returns.
        post(new Runnable() {
            public final void run() {
                TalkingDataTracker.setTalkingData(pluginView.mainPageName, pluginView.displayModeName, params);
            }
        });
    }
}
