/*
 * ScrollView with a pull-to-refresh header: its single child is a vertical LinearLayout whose
 * first child, headerContainer, starts at height 0. When the content is at the top and a downward
 * drag passes the touch slop, onInterceptTouchEvent claims the gesture and onTouchEvent sets the
 * header to a third of the drag distance while fading header children. On release the header
 * animates open to headerHeight and then calls onPullRefresh, or closes to 0 if it was not pulled
 * far enough. Callers close it with animateHeaderClose, which also lets touches through again;
 * content goes into getRootContainer below the header.
 */
package com.garrira.android.v2.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrira.android.util.helper.DensityUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PullScrollView extends ScrollView {

    /**
     * Minimum downward travel in pixels between two events before a drag counts as a pull.
     */
    private int touchSlop;

    private LinearLayout rootContainer;// 根容器
    private FrameLayout headerContainer;// 放置各种Header View
    private OnScrollChangedListener scrollListener;// 对外暴露滚动接口
    private OnPullListener pullListener;// 对外暴露下拉刷新接口

    private float lastX;// 上次触点的X坐标
    private float lastY;// 上次触点的Y坐标

    /**
     * Shared by the intercept and touch handlers; reset on up or cancel in both.
     */
    private boolean pulling;// 是否正在下拉
    /**
     * While true, onTouchEvent consumes every event without scrolling.
     */
    private boolean animating = false;// 是否正在执行动画

    private float pullStartY;// 下拉开始的位置
    private static final int DEFAULT_HEADER_HEIGHT = DensityUtil.dipToPx(90.0F);
    /**
     * Target height of the open animation and threshold used by isHeaderExpanded.
     */
    private int headerHeight = DEFAULT_HEADER_HEIGHT;// Header展开状态下的高度

    /**
     * Filled by setHeader from fixed child positions of the header view.
     */
    private List<View> fadeViews = new ArrayList<View>();// 所有需要渐显的View
    private List<View> textViews = new ArrayList<View>();// 刷新描述文字
    private List<String> pullDescriptions = new ArrayList<String>();// 下拉刷新描述列表

    public PullScrollView(Context context) {
        this(context, null);
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public void setOnScrollListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }

    /**
     * 初始化各个组件
     * @param context 上下文
     * @param attrs 属性对象
     */
    private void initViews(Context context, AttributeSet attrs) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        rootContainer = new LinearLayout(getContext());
        rootContainer.setOrientation(LinearLayout.VERTICAL);

        // ScrollView takes one direct child, so all content has to go into rootContainer.
        addView(rootContainer);

        headerContainer = new FrameLayout(getContext());
        rootContainer.addView(headerContainer);
    }

    /**
     * 设置下拉刷新Header
     * @param headerView headerView
     */
    public void setHeader(View headerView) {
        if (headerContainer != null) {
            headerContainer.removeAllViews();
            headerContainer.addView(headerView);

            if (headerView instanceof ViewGroup) {
                // Children 4 and 5 become text views and 0 to 3 fade views; iterating downward
                // means fadeViews.get(0) is child 3, textViews.get(0) is child 5 and
                // textViews.get(1) is child 4. Missing indexes are skipped.
                for (int i = 5; i >= 0; --i) {
                    View childView = ((ViewGroup) headerView).getChildAt(i);
                    if (childView != null) {
                        if (i == 5 || i == 4) {
                            textViews.add(childView);
                        } else {
                            fadeViews.add(childView);
                        }
                    }
                }
            }

            ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
            // The header starts collapsed; the container already has layout params from being
            // added to rootContainer.
            params.height = 0;
            headerContainer.setLayoutParams(params);
        }
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    /**
     * 设置描述文字
     * @param descriptions 下拉刷新的描述列表数据
     */
    public void setPullRefreshDesc(List<String> descriptions) {
        this.pullDescriptions = descriptions;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down event is still passed to ScrollView so ordinary scrolling keeps working
                // when no pull follows.
                if (isAtTop()) {
                    pulling = false;
                    lastX = ev.getX();
                    pullStartY = ev.getY();
                    lastY = pullStartY;
                    // 获取下拉描述文字并显示
                    setRandomPullDescription();
                }
                result = super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulling) {
                    return true;
                } else if (isAtTop()) {
                    // Small moves update lastY, so the slop is measured from the previous event;
                    // for example with slop 16 and lastY 100, y 120 starts a pull while y 110 only
                    // moves lastY to 110.
                    if (ev.getY() - lastY > touchSlop) {
                        pulling = true;
                        return true;
                    } else {
                        lastX = ev.getX();
                        lastY = ev.getY();
                    }
                }

                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                result = false;
                pulling = false;
                break;
            default:
                if (pulling) {
                    return true;
                }
                result = super.onInterceptTouchEvent(ev);
                break;
        }

        return result;
    }

    private boolean isAtTop() {
        return getScrollY() == 0;
    }

    /**
     * 更新header高度并且处理view渐显
     */
    private void updateHeaderHeight() {
        // Called before lastY is updated, so it uses the position from the previous event; a 300
        // px drag gives a 100 px header, and a drag above the start point leaves the header as it
        // was.
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();

        float diff = lastY - pullStartY;
        if (diff >= 0) {
            params.height = Math.round(diff)  / 3;
            headerContainer.setLayoutParams(params);

            updateFadeViewsAlpha();
            updateTextViewsAlpha();
        }
    }

    /**
     * 处理图片变化
     */
    private void updateFadeViewsAlpha() {
        // Needs at least one fade view; if the first one's top is 112, t = (112 - 44) / 34 = 2,
        // giving alpha 0.5 at index 0, 0.25 at index 1 and 0 at indexes 2 and 3.
        int t = (fadeViews.get(0).getTop() - 44) / 34;
        for (int i = fadeViews.size() - 1; i >= 0; --i) {
            float alpha = 0.25 * (t - i) > 0 ? (float) (0.25 * (t - i)) : 0;
            fadeViews.get(i).setAlpha(alpha);
        }
    }

    /**
     * 处理刷新提示的文字变化
     */
    private void updateTextViewsAlpha() {
        // Needs at least two text views; the alpha comes from the second one's top, for example
        // top 27 gives 0.6 for both.
        float alpha = textViews.get(1).getTop() / 45f;
        Iterator<View> iterator = textViews.iterator();
        while (iterator.hasNext()) {
            View textView = iterator.next();
            textView.setAlpha(alpha);
        }
    }

    /**
     * 设置随机描述头文字
     */
    private void setRandomPullDescription() {
        // Picks an index in [0, size) and writes into textViews.get(0), header child 5, which must
        // be a TextView.
        if (pullDescriptions != null && !pullDescriptions.isEmpty()) {
            if (textViews != null && !textViews.isEmpty()) {
                TextView tv = (TextView) textViews.get(0);
                int index = (int)(Math.random() * pullDescriptions.size());
                tv.setText(pullDescriptions.get(index));
            }
        }
    }

    /**
     * A pull can also start here when the intercept did not claim the gesture, for example when
     * the first moves went straight to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = true;
        if (animating) {
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (pulling) {
                    updateHeaderHeight();
                    lastX = ev.getX();
                    lastY = ev.getY();
                } else {
                    if (isAtTop() && ev.getY() - lastY > touchSlop) {
                        pulling = true;
                        updateHeaderHeight();
                        lastX = ev.getX();
                        lastY = ev.getY();
                    }
                    result = super.onTouchEvent(ev);
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (pulling) {
                    pulling = false;
                    // Compares the measured height, which lags the layout params until the next
                    // layout pass.
                    if (isHeaderExpanded()) {
                        animateHeaderOpen();
                    } else {
                        animateHeaderClose();
                    }
                } else {
                    result = super.onTouchEvent(ev);
                }
                break;
            default:
                result = super.onTouchEvent(ev);
                break;
        }

        return result;
    }

    // Header是否伸展到最大长度
    public boolean isHeaderExpanded() {
        return headerContainer.getHeight() >= headerHeight;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    // 将HeaderView展开到Header高度时候的动画
    private void animateHeaderOpen() {
        // Touches stay swallowed from here until animateHeaderClose clears the flag; fade views
        // are hidden while the header is held open.
        animating = true;
        ViewHeightAnimation animation = new ViewHeightAnimation(headerContainer,
                headerHeight);
        animation.setDuration(100);
        animation.setAnimationListener(animationListener);
        headerContainer.startAnimation(animation);
        Iterator<View> it = fadeViews.iterator();
        while (it.hasNext()) {
            it.next().setAlpha(0.0f);
        }
    }

    // 停止下拉刷新并且关闭HeadView的时候动画
    public void animateHeaderClose() {
        // Clears the flag set by the open animation so touches flow again; no listener is
        // attached, so closing triggers no refresh.
        animating = false;
        ViewHeightAnimation heightAnimation = new ViewHeightAnimation(headerContainer, 0);
        heightAnimation.setDuration(100);
        headerContainer.startAnimation(heightAnimation);
        Iterator<View> it = fadeViews.iterator();
        while (it.hasNext()) {
            it.next().setAlpha(0.0f);
        }
    }

    // 当动画停止后通知进行刷新的动画监听
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The refresh callback fires only after the open animation ends.
            if (pullListener != null) {
                pullListener.onPullRefresh();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    public void setPullListener(OnPullListener pullListener) {
        this.pullListener = pullListener;
    }

    public LinearLayout getRootContainer() {
        return rootContainer;
    }

    /**
     * 滚动监听器
     */
    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * 下拉刷新监听器
     */
    public interface OnPullListener {
        void onPullRefresh();
    }
}
