/*
 * Hosts one content child between a header container that slides down from above and a footer
 * container that rises from below. Vertical drags at the content's scroll limits become
 * pull-to-refresh at the top and push-to-refresh at the bottom. onInterceptTouchEvent and
 * onTouchEvent use isAtTop and isAtBottom to choose a side; pulls move the header through
 * offsetHeader, and pushes call moveContent directly. moveContent maps the moved distance to one
 * of seven states, and updateRefreshState and dispatchRefreshEvent pass each change to the header
 * view, the footer view and the registered OnRefreshListener. The touch, animation and layout code
 * share refreshState, moveDistance, refreshing, initialTouchY, activePointerId and beingDragged,
 * and onMeasure has to run first because it finds the content child and fixes initialOffset.
 */
package com.garrira.android.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.util.LinkedList;
import java.util.Queue;

/**
 * The constructor creates the two containers, so every child added afterwards, including children
 * inflated from XML, comes after them; the first child that is neither a container nor a header or
 * footer view becomes the content.
 */
@SuppressLint("ClickableViewAccessibility")
public class RefreshLayout extends ViewGroup {

    /**
     * A single-entry attribute set, so the constructor reads the enabled flag at index 0 of the
     * TypedArray.
     */
    private static final int[] ENABLED_ATTRS = new int[] { android.R.attr.enabled };

    /**
     * At 2.0 the header animation and the footer animator slow down more sharply than with the
     * default factor of 1.
     */
    private static final float DECELERATE_INTERPOLATION_FACTOR = 2.0f;
    /**
     * A density-independent size; the constructor multiplies it by screen density for both header
     * and footer heights, e.g. density 3 gives 150 px.
     */
    private static final float MIN_HEADER_PULL_HEIGHT = 50.0f;
    /**
     * maxPullDistance is headerHeight times this factor, e.g. 150 px gives 180 px, and a header
     * distance of exactly that value is START_FROM_TOP.
     */
    private static final float MAX_HEADER_PULL_DISTANCE_FACTOR = 1.2f;
    /**
     * Milliseconds for the header animation; OffsetAnimation.configure also falls back to it when
     * given a non-positive duration.
     */
    private static final int ANIMATE_TO_START_DURATION = 180;

    /**
     * Odd nonzero states belong to the header and even nonzero ones to the footer;
     * getRefreshDirection and finishRefresh rely on that parity. Each side climbs SHOW, START,
     * KEEP in steps of two, which updateRefreshState uses when it inserts an intermediate state.
     */
    private static final int REFRESH_STATE_HIDE = 0;
    private static final int REFRESH_STATE_SHOW_FROM_TOP = 1;
    private static final int REFRESH_STATE_SHOW_FROM_BOTTOM = 2;
    private static final int REFRESH_STATE_START_FROM_TOP = 3;
    private static final int REFRESH_STATE_START_FROM_BOTTOM = 4;
    private static final int REFRESH_STATE_KEEP_FROM_TOP = 5;
    private static final int REFRESH_STATE_KEEP_FROM_BOTTOM = 6;

    /**
     * Header top at the start of an animation, set in animateHeaderTo and read by OffsetAnimation
     * as its starting point.
     */
    protected int refreshOffset;
    /**
     * Header container top when fully hidden: the negative of its measured height, set once in
     * onMeasure. With a 150 px header height the container is 450 px tall, so this is -450.
     */
    protected int initialOffset;

    private View contentView;

    private FrameLayout headerViewContainer, footerViewContainer;
    private View headerView, footerView;
    /**
     * Re-read after every offsetHeader call and again when the header animation ends.
     */
    private int headerTop; // The headerViewContainer's top
    /**
     * Pull and push distances are measured from this Y, and the push handler moves it when the
     * finger goes back down.
     */
    private float initialTouchY; // The touch point
    private boolean beingDragged; // Whether or not the move is started
    /**
     * pullDistanceToRefresh is compared with half the finger travel on release; the constructor
     * sets both values to the same number.
     */
    private float maxPullDistance, pullDistanceToRefresh = -1; // maximum pull distance, and the distance need to refresh

    /**
     * Platform distance a finger must travel before a move counts as a drag in either direction.
     */
    private int touchSlop;
    /**
     * Heights are in pixels; the widths come from the display and serve both as default view
     * params and as the exact measured width of the containers.
     */
    private int headerHeight;
    private int footerHeight;
    private int headerWidth;
    private int footerWidth;
    /**
     * Makes initialOffset and headerTop come from the first measure only; later size changes leave
     * them unchanged.
     */
    private boolean hasInitializedOffset = false;
    /**
     * -1 means no pointer is tracked; move and up events then return false.
     */
    private int activePointerId = -1;
    /**
     * Positions of the two containers among the children, used by getChildDrawingOrder; -1 until
     * found.
     */
    private int headerChildIndex = -1;
    private int footerChildIndex = -1;

    private final DecelerateInterpolator decelerateInterpolator;

    private boolean pullRefreshEnabled = true;
    private boolean pushRefreshEnabled = true;
    /**
     * headerEnabled and footerEnabled decide whether headerView and footerView are reattached,
     * measured and laid out as direct children; the footer side starts off.
     */
    private boolean headerEnabled = true;
    private boolean footerEnabled = false;
    /**
     * When false, a pull moves only the header and the content stays put; pushes move the content
     * either way.
     */
    private boolean pullScrollWithContent = true;

    /**
     * One reusable instance; animateHeaderTo reconfigures and restarts it each time.
     */
    private final OffsetAnimation offsetAnimation = new OffsetAnimation();

    /**
     * Current state constant; updateRefreshState is the only method that changes it.
     */
    int refreshState = REFRESH_STATE_HIDE;
    /**
     * Set when dispatchRefreshEvent receives the start marker while a side is showing, and cleared
     * when the state returns to HIDE. While it is set, touches are consumed and only a reverse
     * swipe is acted on.
     */
    boolean refreshing = false;
    /**
     * On the header side this is the header container's bottom edge (headerTop plus its height),
     * so it is 0 when hidden; on the footer side it is how far the content is pushed up.
     */
    int moveDistance = 0;
    private boolean touchBlocked;

    private OnRefreshListener refreshListener;

    /**
     * Cached result of getScrollAbleView, or a view supplied through setScrollAbleView.
     */
    private View scrollableView = null;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A ViewGroup skips its own drawing by default; this turns it back on.
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        decelerateInterpolator = new DecelerateInterpolator(DECELERATE_INTERPOLATION_FACTOR);

        // Reads android:enabled from the layout attributes, defaulting to enabled, and recycles
        // the TypedArray afterwards as the API requires.
        final TypedArray a = context.obtainStyledAttributes(attrs, ENABLED_ATTRS);
        setEnabled(a.getBoolean(0, true));
        a.recycle();

        // Both widths come from the default display in pixels, not from this view's own width.
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        headerWidth = display.getWidth();
        footerWidth = display.getWidth();
        headerHeight = (int) (MIN_HEADER_PULL_HEIGHT * metrics.density);
        footerHeight = (int) (MIN_HEADER_PULL_HEIGHT * metrics.density);

        // Added in the constructor, so the containers are children 0 and 1 before any content
        // child arrives.
        createHeaderContainer();

        createFooterContainer();

        // e.g. headerHeight 150 gives 180, and the refresh threshold starts at the same value.
        maxPullDistance = headerHeight * MAX_HEADER_PULL_DISTANCE_FACTOR;
        pullDistanceToRefresh = maxPullDistance;

        // Both sides start hidden; dispatchRefreshEvent shows the moving side once its state
        // leaves HIDE.
        setViewsVisibility(GONE, true);
        setViewsVisibility(GONE, false);
    }

    private void createHeaderContainer() {
        headerViewContainer = new FrameLayout(getContext());
        addView(headerViewContainer);
    }

    private void createFooterContainer() {
        footerViewContainer = new FrameLayout(getContext());
        addView(footerViewContainer);
    }

    public FrameLayout getHeaderContainer() {
        return headerViewContainer;
    }

    public FrameLayout getFooterViewContainer() {
        return footerViewContainer;
    }

    /**
     * Returns false for a null view, a missing container, or a view that is already first in the
     * container; otherwise it replaces the container's content. The view starts GONE until
     * dispatchRefreshEvent shows it. Without layout params it gets the full header width and
     * headerHeight with bottom gravity, so it sits at the bottom of a container three headers tall
     * and is revealed first as the container slides down.
     */
    public boolean setHeaderView(View view) {
        boolean result = false;
        if (headerViewContainer != null && view != null && headerViewContainer.getChildAt(0) != view) {
            headerViewContainer.removeAllViews();
            view.setVisibility(GONE);
            if (view.getLayoutParams() == null) {
                headerViewContainer.addView(view, new FrameLayout.LayoutParams(headerWidth, headerHeight, Gravity.BOTTOM));
            } else {
                headerViewContainer.addView(view);
            }
            result = true;
        }
        return result;
    }

    /**
     * Follows the same replacement rules as setHeaderView. Default params are footerWidth by
     * footerHeight at the container's top-left, which matches the footer container's measured
     * height.
     */
    public boolean setFooterView(View view) {
        boolean result = false;
        if (footerViewContainer != null && view != null && footerViewContainer.getChildAt(0) != view) {
            footerViewContainer.removeAllViews();
            view.setVisibility(GONE);
            if (view.getLayoutParams() == null) {
                footerViewContainer.addView(view, new FrameLayout.LayoutParams(footerWidth, footerHeight));
            } else {
                footerViewContainer.addView(view);
            }
            result = true;
        }
        return result;
    }

    /**
     * Draws the header container second to last and the footer container last, so both paint over
     * the content; every other drawing slot is shifted past the two container indexes. With header
     * 0, footer 1 and content 2: slot 0 maps to 2, slot 1 to the header and slot 2 to the footer.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (headerChildIndex >= 0 || footerChildIndex >= 0) {
            if (i == childCount - 2) {
                return headerChildIndex;
            }
            if (i == childCount - 1) {
                return footerChildIndex;
            }
            // Slots below the lower container index keep their index. Slots from that index up to
            // max-2 skip one container, and slots from max-1 upward skip both.
            int offset = 0;
            int max = footerChildIndex > headerChildIndex ? footerChildIndex : headerChildIndex;
            int min = footerChildIndex < headerChildIndex ? footerChildIndex : headerChildIndex;
            if (i >= min && i < max - 1) {
                offset++;
            } else if (i >= max || i == max - 1) {
                offset += 2;
            }
            return i + offset;
        }
        return i;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * The argument goes straight to setBackgroundColor, so it must be a color value rather than a
     * resource id.
     */
    public void setHeaderViewBackgroundColor(int colorRes) {
        headerViewContainer.setBackgroundColor(colorRes);
    }

    /**
     * True animates the header from headerTop to the refresh position unless it is already
     * START_FROM_TOP. False animates it back to initialOffset unless it is already hidden.
     */
    private void setRefreshing(boolean refreshing) {
        if (refreshing && refreshState != REFRESH_STATE_START_FROM_TOP) {
            animateHeaderTo(headerTop, false);
        }
        if (!refreshing && refreshState != REFRESH_STATE_HIDE) {
            animateHeaderTo(headerTop, true);
        }
    }

    /**
     * ensure headerview and footerview reattach to RefreshLayout
     */
    private View reattachView(ViewGroup vp, View view) {
        // A view still inside the container takes precedence over the passed one. It is removed
        // without an immediate layout pass, and a layout is then requested.
        if (vp.getChildCount() > 0) {
            view = vp.getChildAt(0);
            vp.removeAllViewsInLayout();
            vp.requestLayout();
        }
        // Moves the view from any other parent into this layout at index 0. Returns that view, or
        // the passed view when the container was empty.
        if (view != null && view.getParent() != this) {
            if (view.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeViewInLayout(view);
                parent.requestLayout();
            }
            addView(view, 0);
        }
        return view;
    }

    /**
     * The down flag reattaches the header and footer views, and the up flag picks the content
     * child. The return value tells whether a content child exists, which onMeasure uses to skip
     * measuring.
     */
    private boolean initViews(boolean up, boolean down) {
        if (down) {
            if (headerEnabled)
                headerView = reattachView(headerViewContainer, headerView);
            if (footerEnabled)
                footerView = reattachView(footerViewContainer, footerView);
        }

        // The first child that is neither a container nor a header or footer view becomes the
        // content. It is kept afterwards, so a content child swapped in later is not picked up
        // here.
        if (up && contentView == null) {
            for (int i = 0, n = getChildCount(); i < n; i++) {
                final View child = getChildAt(i);
                if (child == headerViewContainer || child == footerViewContainer) {
                    // Do nothing
                } else if (child == headerView || child == footerView) {
                    // Do nothing
                } else {
                    contentView = child;
                    break;
                }
            }
        }

        return contentView != null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With no content child nothing is placed; onMeasure stops early in the same case.
        if (contentView == null) {
            return;
        }

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        int headerOffset = 0;
        int footerOffset = 0;
        final int moveDistance = this.moveDistance;

        // The top side shifts the content down by moveDistance unless pullScrollWithContent is
        // off. The bottom side and HIDE shift it up by moveDistance. E.g. a 120 px pull sets
        // childTop to paddingTop + 120.
        if (getRefreshDirection() > 0) {
            headerOffset = pullScrollWithContent ? moveDistance : 0;
        } else {
            footerOffset = moveDistance;
        }

        final View child = contentView;
        final int childLeft = getPaddingLeft();
        final int childTop = getPaddingTop() + headerOffset - footerOffset;
        final int childWidth = width - getPaddingLeft() - getPaddingRight();
        final int childHeight = height - getPaddingTop() - getPaddingBottom();
        if (headerEnabled && headerView != null) {
            // The header view stays pinned at the top of the padded area and does not follow
            // moveDistance.
            headerView.layout(childLeft, getPaddingTop(), childWidth, headerView.getMeasuredHeight());
        }
        if (footerEnabled && footerView != null) {
            int footHeight = footerView.getMeasuredHeight();
            // The footer view sits at the bottom of the content's rectangle, so it moves with the
            // content.
            int y = childTop + childHeight - footHeight;
            footerView.layout(childLeft, y, childWidth, y + footHeight);
        }
        child.layout(childLeft, childTop, childWidth + childLeft, childHeight + childTop);
        int headerViewWidth = headerViewContainer.getMeasuredWidth();
        int headerViewHeight = headerViewContainer.getMeasuredHeight();
        // Centered horizontally; its vertical position comes only from headerTop, which
        // offsetHeader and the header animation keep updated.
        headerViewContainer.layout((width / 2 - headerViewWidth / 2), headerTop, (width / 2 + headerViewWidth / 2),
                headerTop + headerViewHeight);

        int footerViewWidth = footerViewContainer.getMeasuredWidth();
        int footerViewHeight = footerViewContainer.getMeasuredHeight();

        // Starts just below this view's bottom and rises by footerOffset, e.g. a height of 1000
        // and a footerOffset of 150 put its top at 850.
        footerViewContainer.layout((width / 2 - footerViewWidth / 2), height - footerOffset, (width / 2 + footerViewWidth / 2),
                footerViewHeight + height - footerOffset);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets this view's own size first; the child specs below are derived from it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // This call also reattaches the header and footer views and finds the content child.
        if (!initViews(true, true)) {
            return;
        }

        // Forces the content to fill the padded area exactly.
        contentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));

        // The container is three header heights tall, so initialOffset hides it fully above the
        // top edge.
        headerViewContainer
                .measure(MeasureSpec.makeMeasureSpec(headerWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(headerHeight
                        * 3, MeasureSpec.EXACTLY));

        footerViewContainer
                .measure(MeasureSpec.makeMeasureSpec(footerWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(footerHeight,
                        MeasureSpec.EXACTLY));

        // The header and footer views, as direct children, are measured against this view's own
        // specs.
        if (headerEnabled && headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }

        if (footerEnabled && footerView != null) {
            measureChild(footerView, widthMeasureSpec, heightMeasureSpec);
        }

        // Only the first measure sets the hidden position, e.g. a 450 px container gives
        // initialOffset and headerTop of -450.
        if (!hasInitializedOffset) {
            hasInitializedOffset = true;
            initialOffset = -headerViewContainer.getMeasuredHeight();
            headerTop = initialOffset;
        }

        // Looked up again on each pass because bringChildToFront and reattachView reorder the
        // children.
        headerChildIndex = -1;
        for (int index = 0; index < getChildCount(); index++) {
            if (getChildAt(index) == headerViewContainer) {
                headerChildIndex = index;
                break;
            }
        }

        footerChildIndex = -1;
        for (int index = 0; index < getChildCount(); index++) {
            if (getChildAt(index) == footerViewContainer) {
                footerChildIndex = index;
                break;
            }
        }
    }

    /**
     * Finds the view whose scroll position decides top and bottom. That is the content itself if
     * it is a list, ScrollView or WebView; otherwise it is the first such view in a breadth-first
     * walk of the content's descendants. A found view, or a content child that is not a ViewGroup,
     * is cached. With no content and no cached view the result is null.
     */
    private View getScrollAbleView() {
        if (scrollableView == null && contentView != null) {
            if (contentView instanceof AbsListView || contentView instanceof ScrollView || contentView instanceof WebView) {
                scrollableView = contentView;
            } else if (contentView instanceof ViewGroup) {
                Queue<ViewGroup> queue = new LinkedList<ViewGroup>();
                queue.offer((ViewGroup) contentView);
                while (true) {
                    final ViewGroup parent = queue.poll();
                    if (parent == null)
                        break;
                    int childCount = parent == null ? 0 : parent.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        final View child = parent.getChildAt(i);
                        if (child instanceof AbsListView || child instanceof ScrollView || child instanceof WebView) {
                            scrollableView = child;
                            return child;
                        } else if (child instanceof ViewGroup) {
                            queue.offer((ViewGroup) child);
                        }
                    }
                }
                // nothing scrollable found yet, search again next time
                return contentView;
            } else {
                scrollableView = contentView;
            }
        }
        if (scrollableView == null) {
            return contentView;
        }
        return scrollableView;

    }

    /**
     * Overrides the search; passing null lets getScrollAbleView search again.
     */
    public void setScrollAbleView(View scrollAbleView) {
        this.scrollableView = scrollAbleView;
    }

    /**
     * Before Ice Cream Sandwich, a list counts as at top when it is empty or when its first item
     * is showing with its top not above the padding; other views compare scrollY. Newer platforms
     * ask whether the view can scroll up (direction -1).
     */
    public boolean isAtTop() {
        View view = getScrollAbleView();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                return absListView.getChildCount() <= 0
                        || absListView.getFirstVisiblePosition() <= 0 && absListView.getChildAt(0).getTop() >= absListView.getPaddingTop();
            } else {
                return view.getScrollY() <= 0;
            }
        } else {
            return !ViewCompat.canScrollVertically(view, -1);
        }
    }

    /**
     * Only checked when the content is not at top, so content that fits entirely counts as at top
     * and gets pulls, never pushes.
     */
    public boolean isAtBottom() {
        View view = getScrollAbleView();

        boolean result = false;
        if (!isAtTop()) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                if (viewGroup instanceof AbsListView) {
                    final AbsListView absListView = (AbsListView) viewGroup;
                    int count = absListView.getAdapter() == null ? 0 : absListView.getAdapter().getCount();
                    int fvItem = absListView.getFirstVisiblePosition();
                    int lvItem = absListView.getLastVisiblePosition();
                    // A list is at bottom when its adapter has items and the last one is visible,
                    // unless the first item is also fully showing, which means all items fit. The
                    // lvItem > 0 check keeps a one-item list out.
                    if (count > 0 && lvItem > 0 && lvItem == count - 1) {
                        if (fvItem == 0 && absListView.getChildAt(0).getTop() >= absListView.getPaddingTop()) {
                            result = false;
                        } else {
                            result = true;
                        }
                    }
                } else if (viewGroup.getChildCount() > 0 && viewGroup instanceof ScrollView) {
                    // A ScrollView is at bottom only when its last child's bottom equals height
                    // plus scrollY exactly, e.g. 2000 = 800 + 1200. Other view types, WebView
                    // included, never count as at bottom here.
                    int lastViewBottom = viewGroup.getChildAt(viewGroup.getChildCount() - 1).getBottom();
                    int scrollViewHeight = viewGroup.getHeight() + viewGroup.getScrollY();
                    result = lastViewBottom - scrollViewHeight == 0;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        final int action = MotionEventCompat.getActionMasked(event);

        // While refreshing, consume all touches and only track the down position
        if (refreshing) {
            // Stores the down position so onTouchEvent can measure a reverse swipe that ends the
            // refresh.
            if (action == MotionEvent.ACTION_DOWN) {
                initialTouchY = event.getY();
            }
            return true;
        }

        if (touchBlocked && action == MotionEvent.ACTION_DOWN) {
            touchBlocked = false;
        }

        // Leaves the gesture to the child when touches are blocked, both refresh kinds are off,
        // the view is disabled, or the content is scrolled somewhere in the middle.
        if (touchBlocked || (!pullRefreshEnabled && !pushRefreshEnabled) || !isEnabled() || (!isAtTop() && !isAtBottom())) {
            return false;
        }

        switch (action) {
        case MotionEvent.ACTION_DOWN: // 按下去的一刻开始计算
            // Snaps the header container back to initialOffset. offsetHeader takes a delta, so the
            // current top is subtracted, and the call also resets moveDistance through
            // moveContent.
            offsetHeader(initialOffset - headerViewContainer.getTop(), true);
            activePointerId = MotionEventCompat.getPointerId(event, 0);
            beingDragged = false;
            final float touchY = getPointerY(event, activePointerId);
            // The tracked pointer is missing from the event, so the gesture is not intercepted.
            if (touchY == -1) {
                return false;
            }
            this.initialTouchY = touchY;
            break;

        case MotionEvent.ACTION_MOVE:
            if (activePointerId == -1) {
                return false;
            }

            final float y = getPointerY(event, activePointerId);
            if (y == -1) {
                return false;
            }
            float yDiff;
            // At the bottom, upward travel counts; otherwise downward travel counts. Once travel
            // exceeds touchSlop for an enabled side, beingDragged is set and returned, which takes
            // the rest of the gesture from the child.
            if (isAtBottom()) {
                yDiff = initialTouchY - y;
                if (pushRefreshEnabled && yDiff > touchSlop && !beingDragged) {
                    beingDragged = true;
                }
            } else {
                yDiff = y - initialTouchY;
                if (pullRefreshEnabled && yDiff > touchSlop && !beingDragged) {
                    beingDragged = true;
                }
            }
            break;

        case MotionEventCompat.ACTION_POINTER_UP:
            handlePointerUp(event);
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            beingDragged = false;
            activePointerId = -1;
            break;
        }
        return beingDragged;
    }

    // Y of the given pointer, or -1 if the pointer is not in the event
    private float getPointerY(MotionEvent ev, int pointerId) {
        final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, pointerId);
        if (activePointerIndex < 0) {
            return -1;
        }
        return MotionEventCompat.getY(ev, activePointerIndex);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);

        // While refreshing, a move beyond touchSlop against the refresh direction ends the
        // refresh: upward for a header refresh (odd state), downward for a footer refresh (even
        // state). E.g. a down at 500 and a move to 480 with slop 16 give yDiff 20 and finish a
        // header refresh.
        if (!isEnabled() || refreshing || (!pullRefreshEnabled && !pushRefreshEnabled)) {
            if (refreshing && action == MotionEvent.ACTION_MOVE) {
                float yDiff = initialTouchY - event.getY();
                if (refreshState % 2 == 1 && yDiff > touchSlop) {
                    finishRefresh();
                }
                if (refreshState % 2 == 0 && yDiff < -touchSlop) {
                    finishRefresh();
                }
                return true;
            }
            // Claiming the down event keeps the rest of the gesture coming here, so a reverse
            // swipe can be seen.
            if (action == MotionEvent.ACTION_DOWN) {
                return true;
            }

            return false;
        }

        if (touchBlocked && action == MotionEvent.ACTION_DOWN) {
            touchBlocked = false;
        }

        final boolean atTop = isAtTop();
        final boolean atBottom = isAtBottom();

        if (touchBlocked || (!atTop && !atBottom)) {
            return false;
        }
        // Also starts a drag here when events arrive without interception; it falls back to
        // pointer index 0 if the tracked pointer is absent.
        if (!beingDragged && action == MotionEvent.ACTION_MOVE) {
            int pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
            final float y = event.getY(pointerIndex >= 0 ? pointerIndex : 0);
            if (atBottom) {
                if (pushRefreshEnabled && initialTouchY - y > touchSlop) {
                    beingDragged = true;
                }
            } else {
                if (pullRefreshEnabled) {
                    if (y - initialTouchY > touchSlop) {
                        beingDragged = true;
                    }
                }
            }
        }

        // Content that is at top is never at bottom, so it takes the pull path.
        return atBottom ? handlePushTouch(event, action) : handlePullTouch(event, action);
    }

    /**
     * Drives the header during a pull. Returns true to keep receiving events, and false once the
     * gesture ends or the pointer is lost.
     */
    private boolean handlePullTouch(MotionEvent event, int action) {
        int pointerIndex;
        switch (action) {

        // The newest finger becomes the tracked one; initialTouchY is not moved.
        case MotionEventCompat.ACTION_POINTER_DOWN:
            pointerIndex = MotionEventCompat.getActionIndex(event);
            activePointerId = MotionEventCompat.getPointerId(event, pointerIndex);
            break;

        case MotionEventCompat.ACTION_POINTER_UP:
            handlePointerUp(event);
            break;

        case MotionEvent.ACTION_DOWN:
            activePointerId = MotionEventCompat.getPointerId(event, 0);
            beingDragged = false;
            break;

        case MotionEvent.ACTION_MOVE:
            pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);

            if (pointerIndex < 0) {
                return false;
            }

            final float y = MotionEventCompat.getY(event, pointerIndex);
            // Halving the finger travel adds resistance: 300 px of finger movement counts as 150.
            final float yDiff = (y - initialTouchY) * 0.5f;

            if (beingDragged) {
                // The fraction of the refresh distance reached; a negative value means the finger
                // is above its start, and the header is then left where it is.
                float originalMoveDistance = yDiff / pullDistanceToRefresh;
                if (originalMoveDistance < 0) {
                    return false;
                }
                float maxMoveDistance = maxPullDistance;
                // Past the refresh distance, tension adds a capped extra. With both distances at
                // 180 and initialOffset -450: yDiff 90 gives slingshot 0, targetY -360 and a
                // header bottom of 90. yDiff 360 gives slingshot 0.25, tension 0.375, targetY 135
                // + 180 - 450 = -135 and a bottom of 315. The extra peaks at 180 px, so the bottom
                // stops at twice maxPullDistance.
                float tensionSlingshotPercent = Math.max(0, Math.min(yDiff - pullDistanceToRefresh, maxMoveDistance * 2) / maxMoveDistance) / 4;
                float tensionPercent = (float) (tensionSlingshotPercent - Math.pow(tensionSlingshotPercent, 2)) * 2f;

                int targetY = (int) (maxMoveDistance * tensionPercent * 2 + Math.min(1f, originalMoveDistance) * maxMoveDistance) + initialOffset;

                // offsetHeader expects a delta, so the current top is subtracted from the target.
                offsetHeader(targetY - headerTop, true);
            }
            break;

        case MotionEvent.ACTION_UP:
        // On release the header goes to the refresh position only if half the travel passed
        // pullDistanceToRefresh and dispatchRefreshEvent, given the start marker -1, reports a
        // registered listener. Otherwise the header animates back.
        case MotionEvent.ACTION_CANCEL: {
            if (activePointerId == -1) {
                return false;
            }
            pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
            final float diff = (MotionEventCompat.getY(event, pointerIndex) - initialTouchY) * 0.5f;

            beingDragged = false;
            activePointerId = -1;
            if (diff > pullDistanceToRefresh && dispatchRefreshEvent(-1, true)) {
                setRefreshing(true);
            } else {
                setRefreshing(false);
            }
            return false;
        }
        }

        return true;
    }

    /**
     * Mirrors the pull handler for the footer, but moves the content directly through moveContent
     * instead of moving the header.
     */
    private boolean handlePushTouch(MotionEvent event, int action) {
        int pointerIndex;

        switch (action) {

        case MotionEventCompat.ACTION_POINTER_DOWN:
            pointerIndex = MotionEventCompat.getActionIndex(event);
            activePointerId = MotionEventCompat.getPointerId(event, pointerIndex);
            break;

        case MotionEventCompat.ACTION_POINTER_UP:
            handlePointerUp(event);
            break;

        case MotionEvent.ACTION_DOWN:
            activePointerId = MotionEventCompat.getPointerId(event, 0);
            beingDragged = false;
            break;

        case MotionEvent.ACTION_MOVE:
            pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);

            if (pointerIndex < 0) {
                return false;
            }

            final float y = MotionEventCompat.getY(event, pointerIndex);
            // Upward travel halved, e.g. 200 px up gives 100.
            int pullDistance = (int) ((initialTouchY - y) * 0.5f);

            if (beingDragged) {
                if (pullDistance < 0) { // finger moved back down, restart from here
                    initialTouchY = y;
                    break;
                }

                // moveContent records the distance and state; the footer container shifts, and the
                // content follows on its next layout.
                moveContent(pullDistance, false);
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            if (activePointerId == -1) {
                return false;
            }
            pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
            float y2 = MotionEventCompat.getY(event, pointerIndex);
            int diff = (int) ((initialTouchY - y2) * 0.5f);

            // A refresh needs half the travel to reach footerHeight. The footer then settles at
            // footerHeight, or else at 0, and it also returns to 0 when no listener takes the
            // start event.
            final boolean shouldRefresh = diff >= footerHeight;
            int toY = shouldRefresh ? footerHeight : 0;

            beingDragged = false;
            activePointerId = -1;
            if (shouldRefresh && !dispatchRefreshEvent(-1, false)) {
                toY = 0;
            }

            // Older platforms lack ValueAnimator, so the content jumps straight to the target
            // there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                moveContent(toY, false);
            } else {
                animateMoveTo(diff, toY);
            }
            return false;
        }
        }

        return true;
    }

    /**
     * Animates a footer-side distance over 150 ms with the shared decelerate interpolator, feeding
     * each frame's value to moveContent.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateMoveTo(int from, int to) {
        ValueAnimator animatior = ValueAnimator.ofInt(from, to);
        animatior.setDuration(150);
        animatior.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveContent((Integer) animation.getAnimatedValue(), false);
            }
        });
        animatior.setInterpolator(decelerateInterpolator);
        animatior.start();
    }

    public void setPushRefreshEnable(boolean enable) {
        this.pushRefreshEnabled = enable;
    }

    public void setPullRefreshEnable(boolean enable) {
        this.pullRefreshEnabled = enable;
    }

    /**
     * Does nothing while hidden. A header refresh animates the header back up, and a footer
     * refresh slides from footerHeight to 0, or jumps there on older platforms.
     */
    public void finishRefresh() {
        if (refreshState != REFRESH_STATE_HIDE) {
            if (refreshState % 2 == 1) {
                setRefreshing(false);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    moveContent(0, false);
                } else {
                    animateMoveTo(footerHeight, 0);
                }
            }
        }
    }

    /**
     * animates the header from the given offset, back to its initial offset when up is true, else to the refresh position
     */
    private void animateHeaderTo(int offset, boolean up) {
        // The starting point for OffsetAnimation. The listener is attached so onAnimationEnd syncs
        // the final position, and clearing first drops any header animation still running.
        refreshOffset = offset;
        offsetAnimation.configure(up, true, ANIMATE_TO_START_DURATION);
        offsetAnimation.setInterpolator(decelerateInterpolator);
        headerViewContainer.clearAnimation();
        headerViewContainer.startAnimation(offsetAnimation);
    }

    /**
     * Moves the header container by a delta, keeps it in front of the other children and records
     * its new top. It then passes the container's bottom edge to moveContent as the header-side
     * distance, e.g. a top of -300 with height 450 gives 150. The invalidate is only requested on
     * platforms older than Honeycomb.
     */
    private void offsetHeader(int offset, boolean requiresUpdate) {
        bringChildToFront(headerViewContainer);
        headerViewContainer.offsetTopAndBottom(offset);
        headerTop = headerViewContainer.getTop();
        if (requiresUpdate && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            invalidate();
        }
        moveContent(headerTop + headerViewContainer.getHeight(), true);
    }

    /**
     * When the tracked finger lifts, tracking switches to the other of the first two pointers.
     * initialTouchY is kept, so the next move is measured from the old start.
     */
    private void handlePointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }

    public void setPullScrollWithContent(boolean pullScrollWithContent) {
        this.pullScrollWithContent = pullScrollWithContent;
    }

    /**
     * Ignores a distance equal to the current one. A positive distance picks SHOW, START or KEEP
     * for the moving side by comparing it with maxPullDistance for the header or footerHeight for
     * the footer; zero or less is HIDE. E.g. with maxPullDistance 180: 150 is SHOW_FROM_TOP, 180
     * is START_FROM_TOP and 200 is KEEP_FROM_TOP.
     */
    private void moveContent(int moveDistance, boolean moveHeader) {
        if (moveDistance != this.moveDistance) {
            int state = REFRESH_STATE_HIDE;
            if (moveDistance > 0) {
                if (moveHeader) {
                    if (moveDistance < maxPullDistance) {
                        state = REFRESH_STATE_SHOW_FROM_TOP;
                    } else if (moveDistance > maxPullDistance) {
                        state = REFRESH_STATE_KEEP_FROM_TOP;
                    } else {
                        state = REFRESH_STATE_START_FROM_TOP;
                    }
                } else {
                    if (moveDistance < footerHeight) {
                        state = REFRESH_STATE_SHOW_FROM_BOTTOM;
                    } else if (moveDistance > footerHeight) {
                        state = REFRESH_STATE_KEEP_FROM_BOTTOM;
                    } else {
                        state = REFRESH_STATE_START_FROM_BOTTOM;
                    }
                }
            }

            // slide footer view
            if (!moveHeader) {
                // A footer move brings its container to the front, and offsetTopAndBottom shifts
                // it relative to its current position. Before KitKat a parent layout is requested
                // as well.
                bringChildToFront(footerViewContainer);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    footerViewContainer.getParent().requestLayout();
                }

                footerViewContainer.offsetTopAndBottom(-moveDistance);
            }
            updateRefreshState(state, moveDistance, moveHeader);
        }
    }

    /**
     * Stores the distance and dispatches the state change along with the previous state. A jump of
     * three or more first dispatches a state two steps short, so listeners see START before KEEP;
     * e.g. HIDE (0) to KEEP_FROM_TOP (5) dispatches 0 to 3, then 3 to 5. When only the distance
     * changes, the same state is dispatched again as a position update.
     */
    private void updateRefreshState(int state, int moveDistance, boolean moveHeader) {
        if (refreshState != state || this.moveDistance != moveDistance) {
            this.moveDistance = moveDistance;
            if (Math.abs(state - refreshState) >= 3) {
                int newState = state;
                if (refreshState < state) {
                    newState = Math.max(newState - 2, refreshState);
                } else {
                    newState = Math.min(newState + 2, refreshState);
                }

                if (newState != state) {
                    int tempState = refreshState;
                    refreshState = newState;
                    dispatchRefreshEvent(tempState, moveHeader);
                }
            }

            int tempState = refreshState;
            refreshState = state;
            dispatchRefreshEvent(tempState, moveHeader);
        }
    }

    /**
     * top selects the header container and view; otherwise the footer pair is used. Visibility is
     * only set where it differs.
     */
    private void setViewsVisibility(int visibility, boolean top) {
        View container = top ? headerViewContainer : footerViewContainer;
        if (container != null && container.getVisibility() != visibility)
            container.setVisibility(visibility);
        View view = top ? headerView : footerView;
        if (view != null && view.getVisibility() != visibility)
            view.setVisibility(visibility);
    }

    /**
     * lastState is the previous state, or -1 to announce a refresh start. The moving side's views
     * are shown or hidden when the state changed, and refreshing is cleared at HIDE and set on the
     * start marker. The header view is notified when the direction is 0 or up, and the footer view
     * when it is 0 or down, if they implement OnRefreshListener. Returns true only when a
     * registered listener was notified, which the release handlers use to decide whether to hold
     * the refresh position.
     */
    protected boolean dispatchRefreshEvent(int lastState, boolean moveHeader) {
        final int state = refreshState;
        if (state != lastState) {
            if (state == REFRESH_STATE_HIDE) {
                setViewsVisibility(GONE, moveHeader);
            } else {
                setViewsVisibility(VISIBLE, moveHeader);
            }
        }

        final int direction = getRefreshDirection();
        if (direction == 0) {
            refreshing = false;
        } else if (lastState < 0) { // a negative last state marks the start of a refresh
            refreshing = true;
        }

        if (direction >= 0 && headerView instanceof OnRefreshListener) {
            notifyListener((OnRefreshListener) headerView, lastState, moveHeader);
        }
        if (direction <= 0 && footerView instanceof OnRefreshListener) {
            notifyListener((OnRefreshListener) footerView, lastState, moveHeader);
        }

        if (refreshListener != null) {
            notifyListener(refreshListener, lastState, moveHeader);
            return true;
        }
        return false;
    }

    /**
     * The -1 marker becomes onRefreshStarted with the side that started. Any other value becomes
     * onRefreshPositionChanged with the current and previous state and moveDistance.
     */
    private void notifyListener(OnRefreshListener listener, int lastState, boolean moveHeader) {
        if (lastState < 0) {
            listener.onRefreshStarted(this, moveHeader);
        } else {
            listener.onRefreshPositionChanged(this, refreshState, lastState, moveDistance);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public int getRefreshState() {
        return refreshState;
    }

    public float getRefreshMoveDistance() {
        return moveDistance;
    }

    /**
     * HIDE gives 0, odd states give 1 (header) and even nonzero states give -1 (footer).
     */
    public int getRefreshDirection() {
        int direction = 1;
        if (refreshState == REFRESH_STATE_HIDE) {
            direction = 0;
        } else if (refreshState % 2 != 1) {
            direction = -1;
        }
        return direction;
    }

    /**
     * Uses the view Animation only as a timer: applyTransformation ignores the Transformation and
     * moves the header container directly on each frame, and the end of the animation syncs
     * headerTop and the state.
     */
    class OffsetAnimation extends Animation implements Animation.AnimationListener {

        private boolean isReturning;

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {

            // When returning, the header travels back to initialOffset. Otherwise the target top
            // is maxPullDistance - |initialOffset|, which leaves the container bottom at
            // maxPullDistance. E.g. with initialOffset -450, maxPullDistance 180 and a start of
            // -200: distance -70, final top -270 and bottom 180, which is START_FROM_TOP.
            float distance = isReturning ? initialOffset - refreshOffset : maxPullDistance - Math.abs(initialOffset) - refreshOffset;
            int offset = (int) (distance * interpolatedTime) + refreshOffset;
            // The absolute target becomes a delta for offsetHeader.
            offsetHeader(offset - headerViewContainer.getTop(), false);
        }

        /**
         * reset clears any earlier run before the new direction, duration and listener take
         * effect.
         */
        void configure(boolean returnUp, boolean withListener, int duration) {
            reset();
            isReturning = returnUp;
            setDuration(duration <= 0 ? ANIMATE_TO_START_DURATION : duration);
            setAnimationListener(withListener ? this : null);
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Re-reads the final top and reports it once more, so the last state matches where the
            // container stopped.
            headerTop = headerViewContainer.getTop();
            moveContent(headerTop + headerViewContainer.getHeight(), true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Implemented by the registered listener and, optionally, by the header or footer view.
     * refreshState and lastState are the raw 0 to 6 state values, and moveDistance is in pixels.
     */
    public static interface OnRefreshListener {
        public void onRefreshPositionChanged(RefreshLayout refreshLayout, int refreshState, int lastState, int moveDistance);

        /**
         * isHeader is true for a pull from the top and false for a push from the bottom.
         */
        public void onRefreshStarted(RefreshLayout refreshLayout, boolean isHeader);
    }
}
