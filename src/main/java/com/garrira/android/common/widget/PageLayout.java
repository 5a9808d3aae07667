/*
 * A horizontally paging container that places its page children side by side in one row, with an
 * optional head view above and foot view below that stay still while the row scrolls. onMeasure
 * and onLayout compute the row's total width (contentWidth) and height (maxChildHeight), and
 * scroll math depends on both. Touches go from onInterceptTouchEvent to onTouchEvent, which
 * follows the finger with scrollByClamped; on release handleFling picks a page, and the Scroller,
 * driven by computeScroll, animates to it. Page selection, scroll state and scroll progress are
 * reported through a ViewPager listener and transformer. A scrollToPage call made before the first
 * measure with pages is stored in pendingScroll and replayed from a post after measuring.
 */
package com.garrira.android.common.widget;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 类似ViewPager 支持多分页 以及其它功能
 */
public class PageLayout extends ViewGroup {

    /**
     * Held by reference and treated as non-page children only while their parent is this layout;
     * page counting, measuring and layout all skip them.
     */
    private View headView;
    private View footView;

    private ViewPager.PageTransformer pageTransformer;
    /**
     * Index among page children only, with head and foot skipped; page 0 until something else is
     * selected.
     */
    int currentItem = 0;
    /**
     * -1 means no page has been selected yet; getCurrentItem, onMeasure and pendingScrollRunnable
     * test for it, and removeAllViewsInLayout sets it back.
     */
    int prevItem = -1;
    /**
     * SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING
     */
    //前一个滚动状态
    int preState = ViewPager.SCROLL_STATE_IDLE;
    //当前的滚动状态
    int currentState = ViewPager.SCROLL_STATE_IDLE;
    //用户滑动时true
    boolean dragging = false;
    //onMeasure 时 child个数 大于0时 为true
    boolean pagesMeasured = false;

    /**
     * Both are in this view's coordinates; lastTouch.x is the reference each drag step is measured
     * from, touchDown the point of the last ACTION_DOWN.
     */
    PointF touchDown = new PointF();
    PointF lastTouch = new PointF();

    /**
     * Drives settle animations through computeScroll; only x is ever animated.
     */
    Scroller scroller = null;
    /**
     * Obtained on the first onTouchEvent of a gesture and recycled on ACTION_UP or ACTION_CANCEL.
     */
    VelocityTracker velocityTracker = null;

    //可以滑动的全长，不包括head和foot view
    int contentWidth = 0;
    //除head 和 foot view后，其它view的最大高度
    int maxChildHeight = 0;

    /**
     * 在measure 之前调用scrollToPage时，先保存起来
     * left =0 没有待执行的滚动
     * left =2 top = 页面index ，right = 偏移量，bottom = 动画时间
     */
    Rect pendingScroll = new Rect();

    /**
     * 每个子View占据 的宽度百分比
     * >0 && < 1
     * <=0 or >1 没用
     */
    private float itemWidthPercent = 0;

    /**
     * 子view中间空余的像素
     */
    private int itemMiddleMargin = 0;

    /**
     * 是否所有子View的高度固定，以childMaxHeight为标准
     */
    private boolean itemFixedHeight = false;

    /**
     * 子view 最大高度不固定，每个view都居中对其
     */
    private boolean itemCenterVertical = false;

    /**
     * Receives onPageSelected, onPageScrollStateChanged and onPageScrolled; every call site checks
     * it for null.
     */
    private ViewPager.OnPageChangeListener pageListener = null;

    public PageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Quintic ease-out: fast at the start and flat near the end, e.g. t = 0.5 gives (-0.5)^5 +
        // 1 = 0.96875, so almost all the distance is covered in the first half of the duration.
        Interpolator sInterpolator = new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        };
        scroller = new Scroller(context, sInterpolator);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        final float density = context.getResources().getDisplayMetrics().density;

        //每次view移动最小像素
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

        //最小滑动速度
        minFlingVelocity = (int) (400 * density);
        //最小滑动距离
        minFlingDistance = (int) (25 * density);
        // Caps the velocity computed on release, in pixels per second; the fling thresholds above
        // scale with density, e.g. at density 2 a fling needs over 800 px/s and 50 px of travel.
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * These four setters only store the value; it is read in onMeasure and onLayout, so it takes
     * effect on the next measure and layout pass, which they do not request.
     */
    public void setItemWidthPercent(float itemWidthPercent) {
        this.itemWidthPercent = itemWidthPercent;
    }

    public void setItemMiddleMargin(int itemMiddleMargin) {
        this.itemMiddleMargin = itemMiddleMargin;
    }

    public void setItemFixedHeight(boolean itemFixedHeight) {
        this.itemFixedHeight = itemFixedHeight;
    }

    public void setItemCenterVertical(boolean itemCenterVertical) {
        this.itemCenterVertical = itemCenterVertical;
    }

    /**
     * Passing the same view does nothing; passing null just removes the old head. The new head is
     * appended with addView, so it may sit anywhere among the children, which is why page lookups
     * skip it by reference rather than by position.
     */
    public void setHeadView(View headView) {
        if (this.headView != headView) {
            if (this.headView != null) {
                removeViewInLayout(this.headView);
            }
            this.headView = headView;
            if (this.headView != null) {
                addView(this.headView);
            }
        }
    }

    /**
     * Same replacement rules as setHeadView; the foot is laid out below the page row rather than
     * above it.
     */
    public void setFootView(View footView) {
        if (this.footView != footView) {
            if (this.footView != null) {
                removeViewInLayout(this.footView);
            }
            this.footView = footView;
            if (this.footView != null) {
                addView(this.footView);
            }
        }
    }

    public void setPageListener(ViewPager.OnPageChangeListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * A non-null transformer is called from dispatchPageScrolled and makes setScrollState give
     * pages hardware layers while scrolling.
     */
    public void setPageTransformer(ViewPager.PageTransformer pageTransformer) {
        this.pageTransformer = pageTransformer;
    }

    /**
     * 没有子View 返回-1
     *
     * @return current page view index
     */
    public int getCurrentItem() {
        // Returns -1 only when nothing was ever selected and there are no pages; otherwise
        // currentItem is returned as stored.
        if (prevItem == -1 && getPageItemCount() == 0) {
            return -1;
        }
        return currentItem;
    }

    /**
     * 上一次滚动到的 view 的index
     *
     * @return pre scroll to view index
     */
    public int getPrevItem() {
        return prevItem;
    }

    public int getCurrentState() {
        return currentState;
    }

    public int getPreState() {
        return preState;
    }

    public View getHeadView() {
        return headView;
    }

    public View getFootView() {
        return footView;
    }

    /**
     * @return 子view的数量，不包括 head 和 foot
     */
    public int getPageItemCount() {
        // GONE pages are counted, and head or foot are subtracted only while attached here,
        // matching the numbering used by getPageAt.
        int count = getChildCount();
        if (headView != null && headView.getParent() == this) {
            count--;
        }
        if (footView != null && footView.getParent() == this) {
            count--;
        }
        return count;
    }

    /**
     * The page at a page index: head and foot are skipped, wherever they stand among the children.
     */
    private View getPageAt(int page) {
        // The post-decrement counts down one step per page child: for page = 1 the first page
        // compares 1 == 0 and drops to 0, and the second page then matches. Returns null when the
        // index is past the last page.
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child != headView && child != footView && page-- == 0) {
                return child;
            }
        }
        return null;
    }

    /**
     * These factories give children from XML and children added without params MarginLayoutParams,
     * which measuring, layout and computePageOffset cast to.
     */
    public MarginLayoutParams createLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    protected MarginLayoutParams createDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    protected MarginLayoutParams createLayoutParams(LayoutParams lp) {
        return new MarginLayoutParams(lp);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams lp) {
        return createLayoutParams(lp);
    }

    /**
     * Positions are in content coordinates: pages run left to right from the left padding, and
     * horizontal scrolling is done with scrollX rather than by moving children, so the row can be
     * wider than this view.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();

        final int width = right - left;
        int childLeft;
        int childTop;
        int childWidth;
        int childHeight;
        int childRight;
        int childBottom;
        final int paddingRight = getPaddingRight();
        // Inner width between the paddings, used only to centre head and foot.
        final int offset = width - paddingLeft - paddingRight;
        //head view
        if (headView != null && headView.getParent() == this && headView.getVisibility() != GONE) {
            final LayoutParams lp = headView.getLayoutParams();
            final MarginLayoutParams marginParams = (MarginLayoutParams) lp;
            final int hSpace = marginParams.leftMargin + marginParams.rightMargin;
            childWidth = headView.getMeasuredWidth();
            // Centres horizontally but never closer to the edge than leftMargin: inner width 1000,
            // head 400 wide with no margins gives (1000 - 400) / 2 = 300, so left = paddingLeft +
            // 300.
            childLeft = paddingLeft + Math.max(marginParams.leftMargin, (offset - (childWidth + hSpace)) / 2);
            childRight = childLeft + childWidth;
            childTop = paddingTop + marginParams.topMargin;
            childBottom = childTop + headView.getMeasuredHeight();
            headView.layout(childLeft, childTop, childRight, childBottom);
            // From here on paddingTop is the top of the page row, so pages and foot start below
            // the head and its bottom margin.
            paddingTop = childBottom + marginParams.bottomMargin;
        }

        //foot view
        if (footView != null && footView.getParent() == this && footView.getVisibility() != GONE) {
            final LayoutParams lp = footView.getLayoutParams();
            final MarginLayoutParams marginParams = (MarginLayoutParams) lp;
            final int hSpace = marginParams.leftMargin + marginParams.rightMargin;
            childWidth = footView.getMeasuredWidth();
            childLeft = paddingLeft + Math.max(marginParams.leftMargin, (offset - (childWidth + hSpace)) / 2);
            childRight = childLeft + childWidth;
            // The foot goes under the row, whose height maxChildHeight was set by the last
            // onMeasure.
            childTop = paddingTop + maxChildHeight + marginParams.topMargin;
            childBottom = childTop + footView.getMeasuredHeight();
            footView.layout(childLeft, childTop, childRight, childBottom);
        }

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                if (child == headView || child == footView) {
                    continue;
                }
                final MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();

                childWidth = child.getMeasuredWidth();
                childHeight = child.getMeasuredHeight();
                // paddingLeft is reused as a running x cursor across pages, advanced after each
                // placed page.
                childLeft = paddingLeft + params.leftMargin;

                // Centring applies only when heights are not forced equal: row height 200 and a
                // 100 tall page with no margins puts its top 50 below the row top.
                if (itemCenterVertical && !itemFixedHeight) {
                    //每个元素都居中对其
                    childTop = paddingTop + params.topMargin + (maxChildHeight - (params.topMargin + childHeight + params.bottomMargin)) / 2;
                } else {
                    childTop = paddingTop + params.topMargin;
                }


                childRight = childLeft + childWidth;
                childBottom = childTop + childHeight;

                child.layout(childLeft, childTop, childRight, childBottom);
                // A GONE page does not move the cursor. Example: left padding 40, pages 300 wide,
                // no margins, gap 20 gives pages at 40..340 and 360..660.
                if (itemMiddleMargin > 0) {
                    paddingLeft = childRight + params.rightMargin + itemMiddleMargin;
                } else {
                    paddingLeft = childRight + params.rightMargin;
                }
            }
        }

    }

    /**
     * Measures head first, then pages (whose height excludes the head), then optionally remeasures
     * pages to one height, then the foot; contentWidth and maxChildHeight are left for layout and
     * scrolling to read.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        //左右两边的偏移量
        final int offset = getPaddingLeft() + getPaddingRight();
        //上下两边的偏移量
        final int verticalOffset = getPaddingTop() + getPaddingBottom();
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int childWidthMeasureSpec;
        int childHeightMeasureSpec;
        int childHeight;

        maxChildHeight = 0;
        int calculatedLineHeight = 0;
        boolean needRemeasure = false;
        contentWidth = 0;

        int headWidth = 0;
        int headHeight = 0;
        // Stays false unless page children exist, which keeps scrollToPage storing requests
        // instead of using unmeasured positions.
        pagesMeasured = false;

        if (headView != null && headView.getParent() == this && headView.getVisibility() != GONE) {
            LayoutParams lp = headView.getLayoutParams();
            MarginLayoutParams params = (MarginLayoutParams) lp;
            int vSpace = params.topMargin + params.bottomMargin;
            int hSpace = params.leftMargin + params.rightMargin;
            childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, verticalOffset + vSpace, lp.height);
            childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, offset + hSpace, lp.width);

            headView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            headWidth = headView.getMeasuredWidth() + hSpace;
            headHeight = headView.getMeasuredHeight() + vSpace;
        }

        //每个 item view的宽度
        int perWidthSpec = 0;

        // Pages get an EXACTLY width that is a share of the inner width, not of the parent spec:
        // width 1080, paddings 40 in total and percent 0.8 give (int) (0.8 * 1040) = 832.
        if (itemWidthPercent > 0 && itemWidthPercent < 1) {
            //这里，传子元素自身宽度的大小 并不是parent 的宽度
            perWidthSpec = MeasureSpec.makeMeasureSpec((int) (itemWidthPercent * (widthSize - offset)), MeasureSpec.EXACTLY);
        }
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE
                    && child != headView
                    && child != footView) {
                final LayoutParams lp = child.getLayoutParams();
                final MarginLayoutParams params = (MarginLayoutParams) lp;
                int vSpace = params.topMargin + params.bottomMargin;
                int hSpace = params.leftMargin + params.rightMargin;
                if (perWidthSpec == 0) {
                    childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, offset + hSpace, lp.width);
                } else {
                    childWidthMeasureSpec = perWidthSpec;
                }
                // Height available to a page is the parent height minus padding, page margins and
                // the head's full height including its margins.
                childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, verticalOffset + vSpace + headHeight, lp.height);

                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

                // The gap is added before every page except the first measured: three pages 300
                // wide, no margins, gap 20 give contentWidth 940.
                if (contentWidth != 0 && itemMiddleMargin > 0) {
                    contentWidth += itemMiddleMargin;
                }
                contentWidth += child.getMeasuredWidth() + hSpace;

                childHeight = child.getMeasuredHeight() + vSpace;

                // needRemeasure becomes true only when a page raises an already nonzero running
                // maximum, e.g. outer heights 100 then 150.
                if (calculatedLineHeight < childHeight) {
                    if (calculatedLineHeight != 0) {
                        needRemeasure = true;
                    }
                    calculatedLineHeight = childHeight;
                }
            }
        }
        maxChildHeight = calculatedLineHeight;
        // With fixed height, pages whose outer height differs from the tallest are measured again;
        // widths are rebuilt the same way as in the first pass.
        if (itemFixedHeight) {
            if (needRemeasure) {
                final int fixedHeightSpec = MeasureSpec.makeMeasureSpec(calculatedLineHeight, MeasureSpec.EXACTLY);
                for (int i = 0; i < count; i++) {
                    final View child = getChildAt(i);
                    if (child.getVisibility() != GONE
                            && child != headView
                            && child != footView) {
                        final LayoutParams lp = child.getLayoutParams();
                        final MarginLayoutParams params = (MarginLayoutParams) lp;
                        int vSpace = params.topMargin + params.bottomMargin;
                        int hSpace = params.leftMargin + params.rightMargin;
                        if (calculatedLineHeight != (child.getMeasuredHeight() + vSpace)) {
                            if (perWidthSpec == 0) {
                                childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, offset + hSpace, lp.width);
                            } else {
                                childWidthMeasureSpec = perWidthSpec;
                            }
                            // MATCH_PARENT against an EXACTLY spec of the row height minus vSpace
                            // forces the page to that height: row 150 and margins of 10 give a
                            // page 140 tall.
                            childHeightMeasureSpec = getChildMeasureSpec(fixedHeightSpec, vSpace, LayoutParams.MATCH_PARENT);
                            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                        }
                    }
                }
            }
        }

        if (footView != null && footView.getParent() == this && footView.getVisibility() != GONE) {
            LayoutParams lp = footView.getLayoutParams();
            MarginLayoutParams params = (MarginLayoutParams) lp;
            int vSpace = params.topMargin + params.bottomMargin;
            int hSpace = params.leftMargin + params.rightMargin;
            // The foot gets whatever height is left below the padding, the head and the page row.
            childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, verticalOffset + vSpace + maxChildHeight + headHeight, lp.height);
            childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, offset + hSpace, lp.width);

            footView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            // headHeight now totals head plus foot, and headWidth becomes the wider of the two,
            // both including margins.
            headHeight += (footView.getMeasuredHeight() + vSpace);
            headWidth = Math.max(headWidth, footView.getMeasuredWidth() + hSpace);
        }

        int minimumWidth = Math.max(getSuggestedMinimumWidth(), offset);
        int minimumHeight = Math.max(getSuggestedMinimumHeight(), verticalOffset);

        // Desired width is the wider of the page row and the head or foot; with an EXACTLY spec
        // the parent's width wins, so contentWidth can exceed the view width, which is what makes
        // the row scrollable.
        int width = resolveSize(Math.max(contentWidth, headWidth) + offset, widthMeasureSpec);
        width = Math.max(width, minimumWidth);

        int height = resolveSize(maxChildHeight + headHeight + verticalOffset, heightMeasureSpec);
        height = Math.max(height, minimumHeight);

        setMeasuredDimension(width, height);

        // The runnable is posted rather than run here so it executes after this traversal, when
        // page positions from onLayout exist; it is posted for a stored request or while no page
        // is selected.
        if (getPageItemCount() > 0) {
            pagesMeasured = true;
            if (pendingScroll.left != 0 || prevItem == -1) {
                //如果没有 2 的时候 需要自己处理一下top index
                post(pendingScrollRunnable);
            }
        }
    }

    /**
     * 有保存的滚动时，前往保存的页面；
     * 否则如果还没有选中过页面，则选中当前index
     */
    Runnable pendingScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // A left of 2 marks a request stored by scrollToPage, with page, offset and duration
            // in top, right and bottom.
            if (pendingScroll != null && pendingScroll.left != 0) {
                if (pendingScroll.left == 2) {
                    // Cleared before replaying so a later measure pass cannot post the same
                    // request again.
                    pendingScroll.left = 0;
                    scrollToPage(pendingScroll.top, pendingScroll.right, pendingScroll.bottom);
                }
            } else {
                // First selection with no stored request: reports currentItem, page 0 unless
                // changed, through onPageSelected without scrolling.
                if (prevItem == -1) {
                    setCurrentPageIndex(currentItem);
                }
            }
        }
    };

    /**
     * Paging touch slop in pixels, the horizontal travel a finger needs before a drag starts.
     */
    int touchSlop;
    //用户baseline 最小速度
    int minFlingVelocity;
    //最小滑动距离
    int minFlingDistance;
    int maxFlingVelocity;

    /**
     * 横向滑动超过touchSlop 时拦截事件，交由onTouchEvent 处理拖动
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no pages, touch handling falls back to ViewGroup.
        if (getPageItemCount() == 0) {
            return super.onInterceptTouchEvent(ev);
        }


        final int action = ev.getAction() & MotionEvent.ACTION_MASK;

        // Up or cancel ends any drag and lets the children have the gesture.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // Release the drag.
            dragging = false;
            return false;
        }

        if (!isEnabled()) {
            dragging = false;
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // lastTouch.x still equals the down point here unless a drag has begun, so
                    // both distances are measured from where the finger went down.
                    float dx = ev.getX() - lastTouch.x;
                    float xDiff = Math.abs(dx);
                    float dy = ev.getY() - touchDown.y;
                    float yDiff = Math.abs(dy);

                    // Needs travel past the slop and more than twice the vertical travel: slop 16,
                    // down at (100, 100), move to (140, 110) gives 40 > 16 and 20 > 10, so the
                    // drag starts.
                    if (xDiff > touchSlop && xDiff * .5f > yDiff) {
                        ViewParent parent = getParent();
                        if (parent != null) {
                            // Stops ancestors from intercepting the rest of this horizontal
                            // gesture.
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        // Moves the reference to the slop boundary so the first scroll step covers
                        // only travel past the slop; in the example above lastTouch.x becomes 116.
                        lastTouch.x = dx > 0 ? touchDown.x + touchSlop : touchDown.x - touchSlop;
                        lastTouch.y = ev.getY();
                        dragging = true;
                        setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                /*
                 * Remember location of down touch.
                 */
                touchDown.set(ev.getX(), ev.getY());
                lastTouch.set(touchDown);

                // A touch during a settle animation stops the pages where they are and begins a
                // drag at once, so this gesture is taken from the children.
                scroller.computeScrollOffset();
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    // again we can't use traditional scrolling
                    dragging = true;
                    setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
                }
                break;
        }

        // true hands the rest of the gesture to onTouchEvent.
        return dragging;
    }


    /**
     * 处理拖动和松开后的翻页
     * <p>
     * 有page 并且可用时，事件都被消费 返回true
     *
     * @param ev
     * @return
     */

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getPageItemCount() == 0) {
            return super.onTouchEvent(ev);
        }

        // if edge flags is set, dont continue
        if (!isEnabled() || (ev.getAction() == MotionEvent.ACTION_DOWN
                && ev.getEdgeFlags() != 0)) {
            return false;
        }

        // Each event of a gesture is fed to the tracker so the release velocity covers the whole
        // drag.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(ev);


        // The action is not masked here, so multi-touch actions carrying a pointer index match no
        // case and are only consumed.
        final int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                /*
                 * If being flinged and user touches, stop the fling. isFinished
                 * will be false if being flinged.
                 */
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    // Same as in onInterceptTouchEvent: touching a running animation stops it and
                    // starts dragging.
                    dragging = true;
                    setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
                }

                // Remember where the motion event started
                lastTouch.x = ev.getX();
                touchDown.x = ev.getX();
                touchDown.y = ev.getY();
                break;
            }

            case MotionEvent.ACTION_MOVE:

                if (dragging) {
                    // Scroll to follow the motion event
                    final float x = ev.getX();
                    // Positive when the finger moves left, which scrolls content right: scrollX
                    // 200 and a 30 px move left give a target of 230.
                    final int deltaX = (int) (lastTouch.x - x);

                    lastTouch.x = x;
                    if (deltaX != 0) {
                        // scrollByClamped takes an absolute position, so the delta is added to the
                        // current scrollX; with duration 0 the move is immediate.
                        scrollByClamped(deltaX + getScrollX(), 0);
                    }
                } else {
                    // Before a drag, travel is measured from the down point with the same test as
                    // onInterceptTouchEvent.
                    float dx = ev.getX() - touchDown.x;
                    float xDiff = Math.abs(dx);
                    float dy = ev.getY() - touchDown.y;
                    float yDiff = Math.abs(dy);

                    if (xDiff > touchSlop && xDiff * .5f > yDiff) {
                        ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        lastTouch.x = dx > 0 ? touchDown.x + touchSlop : touchDown.x - touchSlop;
                        lastTouch.y = ev.getY();
                        dragging = true;
                        setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
                    } else {
                        // Below the slop the reference follows the finger, so a drag that starts
                        // later steps from the latest position.
                        lastTouch.x = ev.getX();
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                /*
                 * If we're in the drag mode, compute velocity and settle to a page.
                 */
                if (dragging) {
                    // Update x so we can have a good estimate for velocity.
                    lastTouch.x = ev.getX();

                    // Positive when the finger ended to the right of where it went down, meaning
                    // the user pulled toward the previous page.
                    final int totalDelta = (int) (lastTouch.x - touchDown.x);
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Units of 1000 give pixels per second; x velocity is negative for a finger
                    // moving left.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int initialVelocity = (int) velocityTracker.getXVelocity();

                    handleFling(totalDelta, initialVelocity);
                }
                // Recycled on every up or cancel, so the next gesture obtains a new tracker.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                dragging = false;
                break;
        }
        // With pages present and the view enabled, every event is consumed, whether or not a drag
        // started.
        return true;
    }

    /**
     * Picks the page to settle on from the drag distance and release velocity, moving at most one
     * page, then animates there. currentItem must be a valid page index, since its width is read
     * directly.
     */
    protected void handleFling(int deltaX, int velocity) {
        int dividendIndex = currentItem;
        int width = getPageAt(currentItem).getWidth();

        int absVelocity = (velocity > 0) ? velocity : -velocity;
        // Drags of minFlingDistance or less always settle back on the current page.
        if (Math.abs(deltaX) > minFlingDistance) {
            // Fast release: moving left goes to the next page unless on the last; moving right
            // goes back only when velocity / 10 + distance exceeds half the page width, e.g. width
            // 600, 1200 px/s and 100 px give 220 < 300 and stay, while 200 px gives 320 and goes
            // back.
            if (absVelocity > minFlingVelocity) {
                //惯性左滑
                if (velocity < 0 && currentItem < getPageItemCount() - 1) {
                    dividendIndex++;
                }
                //惯性右滑
                if (velocity > 0 && (velocity / 10) + deltaX > width / 2 && currentItem > 0) {
                    dividendIndex--;
                }
            } else {
                // Slow release changes page only past half a page width: with width 600 a drag of
                // -350 goes forward and one of -250 stays.
                int halfWidth = width / 2;
                if (deltaX > halfWidth && currentItem > 0) {
                    dividendIndex--;
                }
                if (deltaX < -halfWidth && currentItem < getPageItemCount() - 1) {
                    dividendIndex++;
                }
            }
        }
        // Selection is reported before the settle animation starts.
        setCurrentPageIndex(dividendIndex);


        //如果没有移动距离，直接回到IDLE状态

        int startX = getScrollX();
        // Scroll position that centres the chosen page, clamped to the scroll range.
        int finalX = getScrollXForPage(dividendIndex);
        if (finalX != startX) {
            int delta = finalX - startX;
            // The release speed is passed as a positive number; a nonzero value selects the
            // speed-based branch of computeScrollDuration.
            int duration = computeScrollDuration(delta, width, absVelocity);
            animateScrollBy(delta, duration);
        } else {
            // Nothing to animate, so computeScroll will not reach the settle step; posting it
            // returns the state to idle.
            post(settleRunnable);
        }

    }

    /**
     * Settle the current state.
     */
    Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            setScrollState(ViewPager.SCROLL_STATE_IDLE);
        }
    };

    /**
     * 滚动到某一页，还没有measure时先保存起来，measure 后再执行
     *
     * @param page     the i th view
     * @param offset   按pagedir的方向偏移量
     * @param duration 动画执行时间
     */
    public void scrollToPage(int page, int offset, int duration) {
        // Out-of-range pages are ignored once measured, while any stored request is cleared first.
        if (pagesMeasured) {
            pendingScroll.setEmpty();
            if (page < 0 || page >= getPageItemCount()) {
                return;
            }
            // True when the selection changed or this is the first selection; onPageSelected is
            // reported here.
            boolean setPrevItem = setCurrentPageIndex(page);
            View view = getPageAt(page);
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int width = (getWidth() - paddingRight - paddingLeft);
            int center = paddingLeft + width / 2;
            int prev = view.getLeft();
            // Puts the page's centre at the centre of the inner area, then adds offset: inner
            // width 1080 with no padding centres at 540, and a page at left 960 and 800 wide gives
            // 1360 - 540 = 820.
            int x = ((prev + view.getWidth() / 2) - center) + offset;

            // Clamped to the scroll range; a negative duration lets animateScrollBy compute one.
            int delta = scrollByClamped(x, duration);
            //没有动画时，滚动已经结束
            if (duration == 0 || delta == 0) {
                // Without an animation computeScroll will not settle, so idle is posted here; a
                // changed selection also reports scroll progress for the new page, since
                // onScrollChanged may not run when delta is 0.
                if (setPrevItem && pageListener != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            dispatchScrollPosition(getScrollX());
                        }
                    });
                }
                post(settleRunnable);
            }
        } else {
            // Before pages are measured, the request is kept with left set to 2 for
            // pendingScrollRunnable.
            pendingScroll.set(2, page, offset, duration);
        }
    }

    public void setCurrentPage(int page, int offset, int duration) {
        scrollToPage(page, offset, duration);
    }

    /**
     * x is an absolute scroll position, clamped to 0..range minus extent; returns the distance
     * actually applied, or 0 when already there.
     */
    private int scrollByClamped(int x, int duration) {

        final int currentScrollX = getScrollX();
        // The extent is the view width, so with no padding, contentWidth 2000 and width 1000, the
        // largest scrollX is 1000.
        int scrollWidth = computeHorizontalScrollRange() - computeHorizontalScrollExtent();

        x = Math.max(0, Math.min(x, scrollWidth));
        if (x != currentScrollX) {
            int deltaX = x - currentScrollX;
            if (deltaX != 0) {
                animateScrollBy(deltaX, duration);
                return deltaX;
            }
        }
        return 0;
    }

    /**
     * duration > 0 时用scroller 执行动画，否则直接scrollTo
     * <p>
     * duration = 行进到对面的时间，单位毫秒，< 0 时自动计算
     *
     * @param deltaX
     * @param duration
     */
    private void animateScrollBy(int deltaX, int duration) {
        // A positive duration animates through the Scroller and puts the state into settling; zero
        // scrolls at once without changing the state.
        final int oldX = getScrollX();

        if (duration < 0) {
            // Duration from the current page's width at zero velocity.
            duration = computeScrollDuration(deltaX, getPageAt(currentItem).getWidth(), 0);
        }

        if (duration > 0) {
            setScrollState(ViewPager.SCROLL_STATE_SETTLING);
            scroller.startScroll(oldX, 0, deltaX, 0, duration);
            // Triggers computeScroll on the next draw, which steps the Scroller.
            invalidate();
        } else {
            scrollTo(oldX + deltaX, 0);
        }
    }

    /**
     * Scroll position that centres a page, with the same arithmetic as scrollToPage minus offset:
     * inner width 1080 and a page at left 720, 300 wide, give 870 - 540 = 330. Indexes outside the
     * pages return 0.
     */
    protected int getScrollXForPage(int index) {

        if (index < 0
                || index >= getPageItemCount()) {
            return 0;
        }

        View view = getPageAt(index);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int width = (getWidth() - paddingRight - paddingLeft);
        int center = paddingLeft + width / 2;
        int prev = view.getLeft();
        int x = ((prev + view.getWidth() / 2) - center);

        //限制在可滚动范围内
        return Math.max(0, Math.min(computeHorizontalScrollRange() - computeHorizontalScrollExtent(), x));
    }

    /**
     * Returns milliseconds, never above MAX_SCROLL_DURATION; width is a page width and velocity a
     * positive speed or 0.
     */
    protected int computeScrollDuration(int delta, int width, int velocity) {
        int duration = BASE_SCROLL_DURATION;
        int distance = Math.abs(delta);
        int preItemWidth = 0;
        if (itemMiddleMargin > 0) {
            preItemWidth = itemMiddleMargin;
        }
        // With speed, time is half the inner width, bent by a sine of the distance ratio, divided
        // by speed, times 8: inner 1000, distance of a full page and 8000 px/s give 500 * 1.2334 =
        // 616.7, 1000 * 616.7 / 8000 rounds to 77, so 616 ms.
        if (velocity > 0) {
            // 距离对时间的影响不是线性的，用正弦曲线缓和
            float distanceRatio = Math.min(1.0f, (float) distance / width);
            float distanceInfluence = (float) Math.sin((float) ((distanceRatio - 0.5f) * (0.3f * Math.PI / 2.0f)));

            int totalDelta = getWidth() - getPaddingLeft() - getPaddingRight();
            totalDelta = totalDelta / 2;
            float influencedDistance = totalDelta * distanceInfluence + totalDelta;
            duration = 8 * Math.round(1000 * Math.abs(influencedDistance / Math.abs(velocity)));
        } else {
            // Without speed, time grows with pages travelled plus one: distance 600, page width
            // 600, no gap and inner width 1000 give 2 * 100 * 1000 / 600 = 333 ms.
            float pageDelta = (float) distance / (width + preItemWidth);
            pageDelta += 1;
            int totalDelta = getWidth() - getPaddingLeft() - getPaddingRight();
            duration = (int) (pageDelta * BASE_SCROLL_DURATION * ((float) totalDelta / width));
        }


        duration = Math.min(duration, MAX_SCROLL_DURATION);
        return duration;
    }

    /**
     * Both in milliseconds.
     */
    private static final int BASE_SCROLL_DURATION = 100;
    private static final int MAX_SCROLL_DURATION = 650;

    /**
     * Scrollbars never get a negative offset.
     */
    @Override
    protected int computeHorizontalScrollOffset() {
        return Math.max(0, super.computeHorizontalScrollOffset());
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // With no pages the range is just the inner width; otherwise it is contentWidth plus
        // paddings, so range minus extent is contentWidth minus the inner width.
        int count = getPageItemCount();
        final int contentWidth = this.contentWidth;
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int clientWidth = getWidth() - paddingLeft - paddingRight;
        int scrollRange = clientWidth;
        if (count != 0) {
            int scrollOffset = getScrollX();
            int overscrollRight = Math.max(0, contentWidth - clientWidth);
            scrollRange = contentWidth + paddingLeft + paddingRight;

            // When scrolled outside the normal range the range grows by the overshoot: scrollX -50
            // adds 50, and scrollX 1100 with a 1000 limit adds 100.
            if (scrollOffset < 0) {
                scrollRange -= scrollOffset;
            } else if (scrollOffset > overscrollRight) {
                scrollRange += scrollOffset - overscrollRight;
            }
            scrollRange = Math.max(scrollRange, 0);
        }
        return scrollRange;
    }

    @Override
    public void computeScroll() {
        // Called during drawing: while the Scroller runs, applies its position and asks for
        // another frame; once it has finished and the state is still settling, posts the switch to
        // idle.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            if (oldX != x || oldY != y) {
                scrollTo(x, y);
            }

            ViewCompat.postInvalidateOnAnimation(this);
        } else if (currentState == ViewPager.SCROLL_STATE_SETTLING) {
            //aminimation finish here
            post(settleRunnable);
        }
    }

    /**
     * Pages get hardware layers while a transformer runs a scroll and none when idle; head and
     * foot are left alone.
     */
    private void setChildrenLayerType(boolean start) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child != headView
                    && child != footView) {
                ViewCompat.setLayerType(child, start ? ViewCompat.LAYER_TYPE_HARDWARE :
                        ViewCompat.LAYER_TYPE_NONE, null);
            }
        }
    }

    /**
     * Reports onPageSelected when the index changes, or on the first selection even for the same
     * index; prevItem takes the old currentItem, so a first selection of page 2 leaves prevItem at
     * 0. Returns whether anything was reported.
     */
    private boolean setCurrentPageIndex(int item) {
        boolean setPrevItem = true;
        if (currentItem != item || prevItem == -1) {
            prevItem = currentItem;
            currentItem = item;
            if (pageListener != null) {
                pageListener.onPageSelected(item);
            }
        } else {
            setPrevItem = false;
        }
        return setPrevItem;
    }

    /**
     * Only real changes are recorded and reported, so repeated DRAGGING or IDLE calls have no
     * effect.
     */
    private boolean setScrollState(int newState) {
        boolean reportChange = true;
        if (currentState != newState) {
            preState = currentState;
            currentState = newState;
            if (pageListener != null) {
                pageListener.onPageScrollStateChanged(newState);
            }
            if (pageTransformer != null) {
                // PageTransformers can do complex things that benefit from hardware layers.
                setChildrenLayerType(newState != ViewPager.SCROLL_STATE_IDLE);
            }
        } else {
            reportChange = false;
        }
        return reportChange;
    }

    /**
     * head 和 foot 跟随滚动保持不动
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (headView != null && headView.getParent() == this) {
            // Translating head and foot by the scroll amount cancels the scroll for them, so they
            // stay in place while the pages move.
            headView.setTranslationX(l);
        }
        if (footView != null && footView.getParent() == this) {
            footView.setTranslationX(l);
        }
        // Every scroll change, from drags, animations or direct scrollTo, reports progress.
        dispatchScrollPosition(l);
    }

    /**
     * Finds the pair of neighbouring pages the scroll lies between and reports ViewPager-style
     * position and offset relative to the current page's resting position.
     */
    private void dispatchScrollPosition(int scrollX) {
        if (pageListener != null || pageTransformer != null) {
            final int curScrollX = getScrollXForPage(currentItem);
            int dest = currentItem;
            // dest is the neighbour in the direction scrolled past the current page's rest
            // position, or the current page when exactly at rest or at an end.
            if (dest < getPageItemCount() - 1 && scrollX > curScrollX) {
                dest++;
            }
            if (dest > 0 && scrollX < curScrollX) {
                dest--;
            }

            int pos;
            int startX;
            int endX;
            // Scrolling forward reports the current page with an offset toward the next; scrolling
            // back reports the previous page with an offset toward the current one.
            if (dest > currentItem) {
                //向左滚动的时候
                pos = currentItem;
                startX = curScrollX;
                endX = dest == pos ? curScrollX : getScrollXForPage(dest);
            } else {
                startX = dest == currentItem ? curScrollX : getScrollXForPage(dest);
                pos = dest;
                endX = curScrollX;
            }
            int distance = endX - startX;

            // Example: current page 1 rests at 500, page 2 at 1100 and scrollX is 800, giving page
            // 1, 0.5 and 300 px; scrollX 200 with page 0 at rest 0 gives page 0, 0.4 and 200 px.
            if (distance > 0) {
                //left 已经移动的距离
                int left = scrollX - startX;
                float f = left / (float) distance;
                dispatchPageScrolled(pos, f, left);
            } else {
                //=0的时候
                dispatchPageScrolled(pos, 0, 0);
            }
        }
    }

    /**
     * Forwards the position to the listener, then gives each page touching the visible window its
     * offset to the transformer.
     */
    private void dispatchPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {

        if (pageListener != null) {
            pageListener.onPageScrolled(pos, positionOffset, positionOffsetPixels);
        }
        if (pageTransformer != null) {
            int childCount = getChildCount();
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int scrollx = getScrollX();
            // The visible window in content coordinates runs from scrollX plus the left padding
            // across the inner width.
            int cur = scrollx + paddingLeft;
            int end = cur + (getWidth() - paddingLeft - paddingRight);

            for (int i = 0, page = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() != GONE
                        && child != headView
                        && child != footView) {
                    // Only pages with an edge inside the window are transformed; GONE pages are
                    // skipped but still counted.
                    int left = child.getLeft();
                    int right = child.getRight();

                    //view 没有显示区不在显示
                    if ((left >= cur && left <= end) || (right >= cur && right <= end)) {
                        float offset = computePageOffset(child, page, scrollx);
                        pageTransformer.transformPage(child, offset);
                    }
                }
                // The page counter skips only head and foot, so it matches getPageAt numbering.
                if (child != headView && child != footView) {
                    page++;
                }
            }
        }
    }

    /**
     * 计算view 相对于当前滚动位置的偏移，单位是一个page 的宽度
     */
    private float computePageOffset(View child, int index, int scrollX) {
        // Offset is in page widths, where a page width includes its margins and the gap; it is
        // positive when scrolled past the page's rest position.
        int widthPer = child.getWidth();
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        widthPer += lp.leftMargin + lp.rightMargin;
        if (itemMiddleMargin > 0) {
            // The first and last pages have only one neighbour gap, so they take half of it.
            if (index == 0 || (index == getPageItemCount() - 1)) {
                //第一个view 和最后一个view + padding/2
                widthPer += itemMiddleMargin / 2;
            } else {
                widthPer += itemMiddleMargin;
            }
        }

        // Example: page 300 wide, no margins, gap 20 gives 320 for a middle page, so scrolling 160
        // past its rest position yields 0.5.
        float percent = (float) (scrollX - getScrollXForPage(index)) / widthPer;
        return percent;
    }

    /**
     * Besides removing all children, drops head and foot and resets selection and stored
     * scrolling, so the next measure with pages selects page 0 again.
     */
    @Override
    public void removeAllViewsInLayout() {
        super.removeAllViewsInLayout();
        headView = null;
        footView = null;

        currentItem = 0;
        prevItem = -1;
        pagesMeasured = false;
        pendingScroll.setEmpty();
    }
}
