/*
 * Lays plugin views out in one horizontal row and lets the user fling through it, tilting the row
 * with a rebound Spring while the fling runs. onMeasure and onLayout place each tagged child at a
 * running offset and record each child's right edge in mItemOffsets; scrollTo clamps every move to
 * computeScrollRange. flingWithVelocity starts the Scroller, picks mCenterIndex and drives the
 * spring; onSpringUpdate then rotates and shifts the children on each spring frame. computeScroll
 * sends the spring back to 0 when the fling ends. After every second time the spring reads 0,
 * reportVisiblePlugins reports the plugins that will sit on screen.
 */
package com.pingan.anydoor.nativeui.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.nineoldandroids.view.ViewHelper;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.ScreenScale;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.module.plugin.NewStatusAnimManager;
import com.pingan.anydoor.module.plugin.PluginManager.PluginRequestCallback;
import com.pingan.anydoor.nativeui.frame.RightScreenView;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class CenterPluginView extends ViewGroup implements SpringListener {
    private final static String TAG = "CenterPluginView";
    private final static int FOLD_ROTATION_ANGLE = 60;

    private Spring mSpring;
    private Scroller mScroller;
    private int mItemGap = 0;
    private RightScreenView.ScrollListener mScrollCallback;
    private boolean mIsTop = false;
    private boolean mIsFlinging = false;
    /**
     * Counts onSpringUpdate frames whose value prints as exactly "0.0"; every even count triggers
     * a delayed exposure report.
     */
    private long mOverFoldCount = 0l;
    /**
     * Maps each laid-out child's PluginInfo to its right edge in content coordinates, so
     * reportVisiblePlugins can test visibility against a scroll position. It is rebuilt on every
     * layout pass.
     */
    private Map mItemOffsets;
    private int mContentWidth = 0;
    /**
     * |velocityX / velocityY| of the last fling; a mostly horizontal fling gives a large ratio and
     * so a stronger tilt.
     */
    private float mVelocityRatio;
    private int mScreenWidth;
    private int mIconMargin;
    private int mWidth;
    private int mCenterIndex = 0;
    private int mFoldOffset = 0;
    /**
     * Spring end value used by the next toggleSpringEnd: true means go to 1, false means go to 0.
     * Each toggle flips it.
     */
    private volatile boolean mSpringTarget;
    /**
     * Number of leading children that fold or unfold in foldChildren, set by layout.
     */
    private int mVisibleCount = 0;
    /**
     * Spring value captured by pauseSpring, restored by resumeSpring.
     */
    private double mSavedSpringValue;
    private boolean mSpringPaused;

    public CenterPluginView(Context context) {
        super(context);
        init();
    }

    private CenterPluginView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        init();
    }

    private CenterPluginView(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, i);
        init();
    }

    /**
     * Returns {min, max} scrollX. For example, content width 1500 in a 1080-wide view gives {0,
     * 420}; content no wider than the view gives {0, 0}, so it cannot scroll.
     */
    private int[] computeScrollRange() {
        return new int[]{0, mContentWidth > getWidth() ? (mContentWidth - getWidth()) : 0};
    }

    /**
     * Finds the child whose centre will sit within half its width of the viewport centre once the
     * fling stops, using the Scroller's final X rather than the current X. It stays 0 if no child
     * matches.
     */
    private synchronized void updateCenterIndex() {
        int count = getChildCount();
        // With 10 or fewer children the centre index and the spring are left untouched;
        // toggleSpringEnd applies the same limit.
        if (count > 10) {
            mCenterIndex = 0;
            int scrollX = mScroller.getFinalX();
            int centerX = scrollX + getWidth() / 2;

            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child != null) {
                    int child_width = child.getWidth() / 2;

                    // 找到滚动结束后位于中心位置的子 View
                    if (Math.abs(centerX - (child.getLeft() + child.getWidth() / 2)) <= child_width) {
                        // Children at least four from the end are taken directly. Nearer the end,
                        // a double-column plugin pushes the centre right by one, or by two if the
                        // next one is double-column too.
                        if (i <= count - 4) {
                            mCenterIndex = i;
                            break;
                        } else {
                            // A near-end child without a PluginInfo or colSpan matches nothing,
                            // and the scan goes on to later children.
                            PluginInfo info = (PluginInfo) child.getTag();
                            if (info != null && info.colSpan != null) {
                                if (!info.colSpan.equals("2")) {
                                    mCenterIndex = i;
                                    break;
                                }

                                // 靠近末尾的双列插件，中心索引向后移动
                                mCenterIndex = i + 1;
                                // If there is no next child, or it has no info, the loop does not
                                // break here and keeps scanning.
                                if ((mCenterIndex < count - 1)) {
                                    View rightView = getChildAt(i + 1);
                                    if (rightView != null) {
                                        PluginInfo rightInfo = (PluginInfo) rightView.getTag();
                                        if (rightInfo != null && rightInfo.colSpan != null) {
                                            if (rightInfo.colSpan.equals("2")) {
                                                mCenterIndex = i + 2;
                                            }
                                            break;
                                        }

                                    }
                                }

                            }

                        }
                    }

                }
            }
        }
    }

    /**
     * Sends the spring toward 1 or 0 and flips mSpringTarget, so calls alternate between the two.
     * After init the first call drives to 1.
     */
    private synchronized void toggleSpringEnd() {
        if (getChildCount() > 10) {
            if (mSpring != null) {
                mSpring.setEndValue(mSpringTarget ? 1.0D : 0.0D);
                mSpringTarget = !mSpringTarget;
            }
        }
    }

    public final void setScrollCallback(RightScreenView.ScrollListener scrollCallback) {
        mScrollCallback = scrollCallback;
    }

    @Override
    public final void computeScroll() {
        // While the Scroller runs, each frame scrolls to its current X and schedules another
        // frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        } else if (mIsFlinging) {
            mIsFlinging = false;
            // Event 14 with false is posted only when the fling ends at the far left.
            if (getScrollX() == 0) {
                EventBus.getDefault().post(new BusEvent(14, Boolean.valueOf(false)));
            }

            // Forcing the target to false makes toggleSpringEnd drive the spring back to 0 and
            // untilt the row. A paused spring is left for resumeSpring to handle.
            if (!mSpringPaused) {
                mSpringTarget = false;
                toggleSpringEnd();
            }
        }
    }

    /**
     * @param velocityX 手指弹起时的 x 方向移动速度
     * @param velocityY 手指弹起时的 y 方向移动速度
     */
    public final synchronized int flingWithVelocity(float velocityX, float velocityY) {
        // This is float division, and a velocityY of 0 gives a ratio of 0 rather than Infinity or
        // NaN. The ratio scales every spring rotation and translation.
        mVelocityRatio = velocityY == 0 ? 0f : Math.abs(velocityX / velocityY);
        int mFinalX = 0;

        int range[] = computeScrollRange();

        mIsFlinging = true;
        if (mScroller != null) {
            // Fling distance is half the finger velocity, reversed because content moves opposite
            // to the finger, and bounded by the scroll range. The final X is known at once and
            // feeds updateCenterIndex.
            mScroller.fling(getScrollX(), 0, (int) (-velocityX * 0.5), 0, range[0], range[1], 0, 0);
            mFinalX = mScroller.getFinalX();
        }

        // 找到中心 View 完成动画，使用 Spring 去做 View 动画
        updateCenterIndex();
        // Re-seats the spring at its present value with only this view as listener, so the next
        // toggle animates smoothly from where it is without stacked listeners.
        double mCurrentValue = mSpring.getCurrentValue();

        mSpring.removeAllListeners();
        mSpring.addListener(this);
        mSpring.setCurrentValue(mCurrentValue, true);

        // After init this drives toward 1. onSpringUpdate then toggles back toward 0 once 1 is
        // reached.
        toggleSpringEnd();
        invalidate();

        return mFinalX;
    }

    public final boolean abortScroller() {
        boolean isScrolling = false;
        if (mScroller != null && !mScroller.isFinished()) {
            mScroller.abortAnimation();
            isScrolling = true;
        }
        return isScrolling;
    }

    /**
     * The value is always saved, but the spring stops and loses its listener only during an
     * unpaused fling, so children stop moving mid-tilt.
     */
    public final synchronized void pauseSpring() {
        mSavedSpringValue = mSpring.getCurrentValue();
        if (mIsFlinging && !mSpringPaused) {
            mSpringPaused = true;
            mSpring.setAtRest();
            mSpring.removeAllListeners();
        }
    }

    /**
     * Does nothing unless pauseSpring actually paused. It restores the saved value and then drives
     * to 0, as computeScroll would have done.
     */
    public final synchronized void resumeSpring() {
        if (mSpringPaused && mSpring != null) {
            mSpring.addListener(this);
            mSpring.setCurrentValue(mSavedSpringValue, true);
            mSpringPaused = false;
            mSpringTarget = false;
            toggleSpringEnd();
        }
    }

    public final int getFoldOffset() {
        return mFoldOffset;
    }

    public final boolean isOverflowing() {
        boolean bOverFlow = false;
        if (mContentWidth > getWidth()) {
            bOverFlow = true;
        }
        return bOverFlow;
    }

    public final void stopScroller() {
        if (mScroller != null) {
            mScroller.forceFinished(true);
        }
    }

    public final boolean isFinished() {
        // Counts as finished only when the spring value is exactly 0.
        return mSpring == null || mSpring.getCurrentValue() == 0.0D;
    }

    /**
     * Folds the first mVisibleCount children by offset, a signed distance in pixels relative to
     * the view width. The second argument is only logged.
     */
    public final void foldChildren(int offset, int i) {
        HFLogger.d(TAG, "scrollAsMultiLineTo(), x = " + offset + ", y = " + i);

        // Zeroing the spring and dropping its listener stops onSpringUpdate from overriding the
        // fold transforms.
        if (mSpring != null) {
            mSpring.setCurrentValue(0.0D);
            mSpring.removeAllListeners();
        }

        // A repeat call with the same offset does nothing.
        if (offset != mFoldOffset && mSpring.getCurrentValue() == 0.0D) {
            int screenwidth = getWidth();
            mFoldOffset = offset;
            // For example, offset 500 on a 1000-wide view gives ratio 0.5 and a rotation of 30
            // degrees.
            float ratio = (float) offset / (float) screenwidth;
            int count = getChildCount();
            for (int j = 0; j < count; j++) {
                View child = getChildAt(j);
                if (child != null) {
                    child.clearAnimation();
                    if (j < mVisibleCount) {
                        float anim_x = 0;
                        // At offset == -width (ratio -1), anim_x = -right, which moves the child
                        // fully past the left edge. For a positive offset, anim_x = ratio * (width
                        // - left); for example, 0.5 * (1000 - 200) = 400 for a child whose left is
                        // 200.
                        if (offset == -screenwidth) {
                            anim_x = ratio * (offset < 0 ? -1 : 1) * ((offset < 0 ? 0 : screenwidth) - child.getRight());
                            ViewHelper.setTranslationX(child, anim_x);
                        } else {
                            anim_x = ratio * (offset < 0 ? -1 : 1) * ((offset < 0 ? 0 : screenwidth) - child.getLeft());
                            ViewHelper.setTranslationX(child, anim_x);
                        }
                        ViewHelper.setRotationY(child, 60f * Math.abs(ratio));
                    }
                }
            }
        } else {
            HFLogger.d(TAG, "No need to fold!");
            return;
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Detaching drops click listeners and all children, so the view must be filled again before
     * reuse.
     */
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view != null) {
                view.removeCallbacks(null);
                view.setOnClickListener(null);
            }
        }

        removeAllViews();
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int left1 = 0;
        int top1 = 0;
        int right1 = 0;
        int bottom1 = 0;
        int index = -1;
        int height = getHeight();
        int offset = 0;
        // Laid-out children and their right edges are recorded afresh on each pass.
        mItemOffsets = new HashMap();

        int childCount = getChildCount();
        int count;
        // When the status animation flag is set, the last child is not part of the row. It is an
        // overlay placed later on top of the plugin whose uid matches the animation text.
        if (NewStatusAnimManager.getInstance().getAnimFlag()) {
            count = childCount - 1;
        } else {
            count = childCount;
        }

        mVisibleCount = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            PluginInfo info = (PluginInfo) child.getTag();
            // Children without a PluginInfo tag are not laid out and take no space.
            if (info != null) {
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();

                mItemOffsets.put(info, offset + w);

                if (!TextUtils.isEmpty(NewStatusAnimManager.getInstance().getAnimText()) && NewStatusAnimManager.getInstance().getAnimText().equals(info.pluginUid)) {
                    left1 = offset;
                    top1 = mIsTop ? 0 : height - h;
                    right1 = offset + w;
                    bottom1 = mIsTop ? h : height;
                    index = i;
                }

                child.layout(offset, mIsTop ? 0 : height - h, offset + w, mIsTop ? h : height);
                // A gap follows each child except index childCount-1. With the animation flag set,
                // that index is never reached, so the last row child is also followed by a gap.
                offset += i == childCount - 1 ? w : w + mItemGap;
                // For example, screen 1080, width 200 and gap 20 give offsets 220, 440, 660, 880
                // and 1100, which counts 4. The +1 after the loop adds the partly visible child,
                // giving 5.
                if (offset <= mScreenWidth) {
                    mVisibleCount++;
                }
            }
        }

        // 最后放动画按钮
        if (!TextUtils.isEmpty(NewStatusAnimManager.getInstance().getAnimText()) && index != -1
                && NewStatusAnimManager.getInstance().getAnimFlag()) {
            // The overlay gets the exact frame of the matched plugin.
            View child = getChildAt(getChildCount() - 1);
            child.layout(left1, top1, right1, bottom1);
        }

        mContentWidth = offset;
        mVisibleCount += 1;

        // Ends with each child pivoting on its left edge with no Y rotation, which clears tilt
        // left by folding or the spring. Translation is not reset here.
        int nChidCount = getChildCount();
        for (int i = 0; i < nChidCount; i++) {
            ViewHelper.setRotationY(getChildAt(i), 85f);
        }

        for (int i = 0; i < nChidCount; i++) {
            View child = getChildAt(i);
            ViewHelper.setPivotX(child, 0f);
            ViewHelper.setRotationY(child, 0f);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int count = getChildCount();
        int childHeightMac = 0;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Children get the parent's specs unchanged. The view's height is the tallest child,
            // and its width comes from the spec.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            childHeightMac = Math.max(child.getMeasuredHeight(), childHeightMac);
        }

        setMeasuredDimension(width, childHeightMac);
    }

    /**
     * Repeats onLayout's placement, offsets, content width and visible count, but without the
     * rotation reset.
     */
    private void layoutChildren() {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        int index = -1;
        int height = getHeight();
        int offset = 0;

        mItemOffsets = new HashMap();

        int childCount = getChildCount();
        int count;
        if (NewStatusAnimManager.getInstance().getAnimFlag()) {
            count = childCount - 1;
        } else {
            count = childCount;
        }

        mVisibleCount = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            PluginInfo info = (PluginInfo) child.getTag();
            if (info != null) {
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();

                mItemOffsets.put(info, offset + w);

                if (!TextUtils.isEmpty(NewStatusAnimManager.getInstance().getAnimText()) && NewStatusAnimManager.getInstance().getAnimText().equals(info.pluginUid)) {
                    left = offset;
                    top = mIsTop ? 0 : height - h;
                    right = offset + w;
                    bottom = mIsTop ? h : height;
                    index = i;
                }

                child.layout(offset, mIsTop ? 0 : height - h, offset + w, mIsTop ? h : height);
                offset += i == childCount - 1 ? w : w + mItemGap;
                if (offset <= mScreenWidth) {
                    mVisibleCount++;
                }
            }
        }

        // 最后放动画按钮
        if (!TextUtils.isEmpty(NewStatusAnimManager.getInstance().getAnimText()) && index != -1
                && NewStatusAnimManager.getInstance().getAnimFlag()) {
            View child = getChildAt(getChildCount() - 1);
            child.layout(left, top, right, bottom);
        }

        mContentWidth = offset;
        mVisibleCount += 1;
    }

    @Override
    public final void onSpringActivate(Spring spring) {

    }

    @Override
    public final void onSpringAtRest(Spring spring) {

    }

    @Override
    public final void onSpringEndStateChange(Spring spring) {

    }

    /**
     * Applies one spring frame. Children from mCenterIndex leftward and rightward get the same Y
     * rotation and a translation that grows with their distance from the centre child.
     */
    @Override
    public final void onSpringUpdate(Spring spring) {
        int childCount = getChildCount();
        // Guards against a centre index left over from a larger child list.
        if (mCenterIndex >= childCount) {
            return;
        }

        // Rotation is ratio * |value| * 40; for example, ratio 1 at value 0.5 gives 20 degrees.
        float value = (float) spring.getCurrentValue();
        // 设置y方向旋转
        float fRotationY = mVelocityRatio * Math.abs(value) * 40f;
        float translationX = 0.0f;
        //左边
        for (int i = mCenterIndex; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != null) {
                child.clearAnimation();
                ViewHelper.setPivotX(child, 0f);
                ViewHelper.setPivotY(child, child.getHeight() / 2.0f);
                ViewHelper.setRotationY(child, fRotationY);

                // The centre child's translation is always 0, since its distance is 0 and nothing
                // has accumulated yet.
                if (i == mCenterIndex) {
                    ViewHelper.setTranslationX(child, mVelocityRatio * (mCenterIndex - i) * value * 50f + translationX);
                    continue;
                }
                PluginInfo info = (PluginInfo) child.getTag();
                // Each double-column child met going left adds value * (half its width + 18) to
                // the running shift for itself and for all children further left. Children without
                // info keep their old translation.
                if (info != null && info.colSpan != null) {
                    if (info.colSpan.equals("2")) {
                        translationX = value * (child.getWidth() / 2 + 18) + translationX;
                    }
                    ViewHelper.setTranslationX(child, mVelocityRatio * (mCenterIndex - i) * value * 50f + translationX);
                }
            }
        }

        //右边
        translationX = 0.0f;
        // The right side mirrors the left with negative shifts. Here the extra shift comes from
        // the preceding child's colSpan. For example, ratio 1 and value 1 move a single-column
        // child two slots right of centre by -100.
        for (int i = mCenterIndex + 1; i < childCount; i++) {
            View child = getChildAt(i);
            if (child != null) {
                child.clearAnimation();
                ViewHelper.setPivotX(child, 0f);
                ViewHelper.setPivotY(child, child.getHeight() / 2.0f);
                ViewHelper.setRotationY(child, fRotationY);
                View preView = getChildAt(i - 1);
                if (preView != null) {
                    PluginInfo info = (PluginInfo) preView.getTag();
                    if (info != null && info.colSpan != null) {
                        if (info.colSpan.equals("2")) {
                            translationX = value * (preView.getWidth() / 2 + 18) + translationX;
                        }
                        ViewHelper.setTranslationX(child, -mVelocityRatio * (i - mCenterIndex) * value * 50f - translationX);
                    }
                }
            }
        }

        // An exact 1.0 means the spring reached the top, so it is turned back toward 0. The tilt
        // swings out and then settles.
        if (String.valueOf(value).equals("1.0")) {
            mSpring.removeAllListeners();
            mSpring.addListener(this);
            toggleSpringEnd();
        }

        if (String.valueOf(value).equals("0.0")) {
            mOverFoldCount += 1;
            // Only every second zero reading triggers the report. After 100 ms, visibility is
            // measured at the Scroller's final X and event 66 is posted.
            if (mOverFoldCount != 0 && mOverFoldCount % 2 == 0) {
                postDelayed(new Runnable() {
                    public final void run() {
                        reportVisiblePlugins(2);
                        EventBus.getDefault().post(new BusEvent(66, null));
                    }
                }, 100);
            }
        }
    }

    @Override
    public final void scrollTo(int x, int y) {
        int range[] = computeScrollRange();
        // Clamps x into the scroll range. For example, range {0, 420} turns 500 into 420 and -30
        // into 0. The listener gets the clamped value and is skipped when nothing moves.
        int left = x < range[0] ? range[0] : x > range[1] ? range[1] : x;
        int right = getScrollX();

        if (left == right) {
            HFLogger.d(TAG, "new x = " + left + ", current x = " + right + ", no need to scroll!");
        } else {
            super.scrollTo(left, y);
            if (mScrollCallback != null) {
                mScrollCallback.onScrolled(left);
            }
        }
    }

    /**
     * Runs from every constructor. It builds the Scroller and the spring, with bounciness 5 and
     * speed 5 and this view as listener, and reads gap, position, screen width and icon sizes.
     */
    private void init() {
        mScroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
        mItemGap = ScreenScale.getInstance().getDefaultPluginGap();
        // 判断底部按钮是否在顶部
        mIsTop = "top".equals(PAAnydoor.getInstance().getPosition());

        // Spring动画
        mSpring = SpringSystem.create().createSpring()
                .setSpringConfig(SpringConfig.fromBouncinessAndSpeed(5.0D, 5.0D))
                .setOvershootClampingEnabled(false)
                .addListener(this);
        // 初始化Spring状态
        mSpringTarget = true;
        // mSpringTarget starts true, so the first toggleSpringEnd drives toward 1.
        mSpringPaused = false;
        mScreenWidth = CommonTools.getScreenWidth(getContext());
        mWidth = ScreenScale.getInstance().getDefaultPluginWidth();
        mIconMargin = (int) JarResources.getResources().getDimension(R.dimen.rym_plugin_default_icon_margin);
    }

    /**
     * An argument of 2 tests the Scroller's final X, meaning where a fling will land. Any other
     * value tests the current scroll position.
     */
    public final void reportVisiblePlugins(int i) {
        // Nothing is reported before the first layout or when no child has a PluginInfo.
        if (mItemOffsets == null || mItemOffsets.size() == 0) {
            return;
        }

        // 检测落点在屏幕内的插件，有就上报
        ArrayList<PluginInfo> list = new ArrayList<PluginInfo>();
        int mScrollView_X;
        if (2 == i) {
            mScrollView_X = mScroller.getFinalX();

        } else {
            mScrollView_X = getScrollX();
        }
        // The right bound allows one icon margin beyond the screen edge.
        int mScroll_right_x = mScrollView_X + mScreenWidth + mIconMargin;

        Iterator iterator = mItemOffsets.entrySet().iterator();
        // A plugin counts as visible when its right edge is within the bound and at least minRight
        // past scrollX. For example, width 200, margin 20 and gap 20 give 160, and double-column
        // plugins need 360. At scroll 0 a right edge of 180 passes.
        int minVisibleWidth = mWidth - mIconMargin - mItemGap;
        while (true) {

            int j;
            if (!iterator.hasNext()) {
                break;
            }

            Map.Entry map_entry = (Map.Entry) iterator.next();
            PluginInfo info = (PluginInfo) map_entry.getKey();
            j = ((Integer) map_entry.getValue()).intValue();
            // 双列插件需要露出更多宽度才算可见
            int minRight = info != null && info.colSpan != null && info.colSpan.equals("2")
                    ? mWidth + minVisibleWidth : minVisibleWidth;

            if (j <= mScroll_right_x && j - mScrollView_X >= minRight) {
                list.add(info);
            }

        }
        // A report is sent even when the list is empty.
        PluginRequestCallback.reportPluginExposure(list, 2, "line");
    }
}
