/*
 * Keeps one LinearLayout of tab views inside the scroll view. setAdapter wraps the adapter in a
 * provider, buildTabs fills the layout, and selectTab marks one child selected and scrolls it into
 * view. Clicks pass through tabClicker to an optional TabClickListener, then onTabSelected moves
 * the ViewPager and selects the tab. With a ViewPager attached, pagerFollower feeds its scroll
 * offsets into scrollPosition and scrollPositionOffset, which onDraw uses to slide the indicator
 * between neighbouring tabs. Text and padding setters only affect tabs built later, so refreshTabs
 * or a new adapter must follow them; line and indicator setters redraw at once.
 */
package com.garrira.android.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Checkable;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Horizontally scrolling strip of tabs. The tabs come from a TabAdapter (titles shown as text) or
 * a TabProvider (its own views); an optional ViewPager is followed and driven. The selected tab
 * gets an indicator line below it; thin top and bottom lines and dividers frame the strip.
 */
public class HorizonalSlideTab extends HorizontalScrollView {

    /** Titles and data of the tabs. Implement getItem or getTabData: each defaults to the other. */
    public interface TabAdapter {
        CharSequence getTitle(int index);

        default Object getItem(int index) {
            return getTabData(index);
        }

        default Object getTabData(int index) {
            return getItem(index);
        }

        int getCount();
    }

    /** A TabAdapter that builds each tab's view itself. */
    public interface TabProvider extends TabAdapter {
        /**
         * Returning null makes buildTabs create a styled text tab from getTitle instead.
         */
        View getView(Context context, LayoutInflater inflater, int index);
    }

    /**
     * Told of a tab click before the strip selects it; returning true consumes the click. Implement
     * onTabClick or onTabItemClick: each defaults to the other.
     */
    public interface TabClickListener {
        default boolean onTabClick(HorizonalSlideTab tab, View view, int index, View oldView, int oldIndex) {
            return onTabItemClick(tab, view, index, oldView, oldIndex);
        }

        default boolean onTabItemClick(HorizonalSlideTab tab, View view, int index, View oldView, int oldIndex) {
            return onTabClick(tab, view, index, oldView, oldIndex);
        }
    }

    /**
     * Marker subtype; it is set and called like any TabClickListener.
     */
    public interface OnTabClickListener extends TabClickListener {
    }

    /**
     * Marker subtype; it is set and called like any TabClickListener.
     */
    public interface OnTabItemClickListener extends TabClickListener {
    }

    /** Shows plain titles as text tabs. */
    private static class TitleProvider implements TabProvider {
        private final TabAdapter titles;

        TitleProvider(TabAdapter titles) {
            this.titles = titles;
        }

        @Override
        public View getView(Context context, LayoutInflater inflater, int index) {
            // Null here tells buildTabs to build its own TextView showing the title.
            return null;
        }

        @Override
        public CharSequence getTitle(int index) {
            return titles.getTitle(index);
        }

        @Override
        public Object getItem(int index) {
            return titles.getItem(index);
        }

        @Override
        public int getCount() {
            return titles.getCount();
        }
    }

    /** Titles of a plain list. */
    private static class ListTitles implements TabAdapter {
        private final List<?> items;

        ListTitles(List<?> items) {
            this.items = items;
        }

        @Override
        public CharSequence getTitle(int index) {
            // String.valueOf turns a null item into the text "null".
            return String.valueOf(items.get(index));
        }

        @Override
        public Object getItem(int index) {
            return items.get(index);
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }

    /**
     * The caller's adapter. provider is the same object when it is a TabProvider, or a
     * TitleProvider wrapping it otherwise; the two are null together.
     */
    protected TabAdapter adapter;
    private TabProvider provider;
    /**
     * Sole child of the scroll view; a tab's child index is its tab index everywhere in this
     * class.
     */
    private final LinearLayout tabContainer;
    private TabClickListener tabClickListener;
    private ViewPager viewPager;
    /**
     * The caller's listener, told of each pager event after the strip has updated itself.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * -1 means no tab is selected; otherwise it is an index into tabContainer.
     */
    private int selectedPosition = -1;
    /**
     * The tab the indicator starts from, and (next field) the fraction 0..1 it has slid toward the
     * next tab; pager scrolling sets them, and selection resets the offset to 0.
     */
    private int scrollPosition;
    private float scrollPositionOffset;
    /**
     * The x last requested by scrollToTab, not the live scroll; a request for the same x is
     * skipped.
     */
    private int lastScrollX;
    /**
     * Pixels left visible before the target tab so the previous tab still shows; 52 dp by default.
     */
    private int scrollOffset;

    /**
     * When set, tabs share the width equally and the viewport stretches to fill the strip.
     */
    private boolean shouldItemExpand;
    /**
     * When set, Checkable tab views get a checked state equal to their selected state.
     */
    private boolean autoCheckState = true;
    private boolean multiSelect;

    private int textSize;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFFF26B1D;
    /**
     * A color state list resource; nonzero overrides textColor and selectedTextColor.
     */
    private int textColorResource;
    private int itemPaddingHorizonal;
    private int itemPaddingTop;
    private int itemPaddingBottom;

    private int indicatorColor = 0xFFF26B1D;
    private int indicatorHeight;
    private int indicatorOffsetBottom;
    private float indicatorOffsetLeftRightFactor;
    private float indicatorWidthScale = 1f;
    private int lineColor = 0xFFE5E5E5;
    private int topLineColor = 0xFFE5E5E5;
    private int topLineHeight = 1;
    private int bottomLineHeight = 1;
    private int dividerColor = 0x1A000000;
    private int dividerWidth = 1;
    private int dividerPadding;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Click handler set on every built tab; the clicked view's child index is its position.
     */
    private final OnClickListener tabClicker = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = tabContainer.indexOfChild(v);
            // A view that is no longer in the container gives -1 and the click is ignored.
            if (index < 0) {
                return;
            }
            int oldIndex = selectedPosition;
            // The listener gets the previously selected view, since the selection has not changed
            // yet; returning true stops the strip from selecting.
            if (tabClickListener != null && tabClickListener.onTabClick(HorizonalSlideTab.this, v, index, getSelectedView(), oldIndex)) {
                return;
            }
            // animated true makes the pager move smoothly to the page.
            onTabSelected(index, oldIndex, true);
        }
    };

    private final ViewPager.OnPageChangeListener pagerFollower = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The strip's indicator and scroll are updated before the caller's listener hears the
            // event.
            onScroll(position, positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The one-argument selectTab passes scroll true, so a page change scrolls the strip
            // smoothly.
            selectTab(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // On idle the strip snaps to the pager's current page; with no pager the selected tab
            // is used.
            onScrollStateChanged(state, viewPager == null ? selectedPosition : viewPager.getCurrentItem());
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public HorizonalSlideTab(Context context) {
        this(context, null);
    }

    public HorizonalSlideTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizonalSlideTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets onDraw run to paint the lines, dividers and indicator.
        setWillNotDraw(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Wrap width lets the tab row grow wider than the strip so it can scroll; match height
        // lets tabs fill the strip's height.
        addView(tabContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        // 14 sp converted to pixels, later applied with COMPLEX_UNIT_PX.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        // At density 2 the defaults are 24 px side padding, 16 px top and bottom padding, a 4 px
        // indicator and a 104 px scroll offset.
        itemPaddingHorizonal = (int) (12 * density);
        itemPaddingTop = itemPaddingBottom = (int) (8 * density);
        indicatorHeight = (int) (2 * density);
        dividerPadding = (int) (12 * density);
        scrollOffset = (int) (52 * density);
    }

    // ---- tabs ----

    public void setAdapter(TabAdapter adapter, int selectedIndex) {
        this.adapter = adapter;
        // A plain adapter is wrapped in a TitleProvider, so buildTabs reads a single type.
        this.provider = adapter == null ? null : adapter instanceof TabProvider ? (TabProvider) adapter : new TitleProvider(adapter);
        // Selection starts from none because the rebuilt views carry no selected state.
        selectedPosition = -1;
        buildTabs();
        // Not animated: the strip jumps straight to the tab. An index out of range leaves nothing
        // selected.
        selectTab(selectedIndex, false, false);
    }

    public void setTabProvider(TabProvider provider, int selectedIndex) {
        setAdapter(provider, selectedIndex);
    }

    public void setProvider(TabProvider provider, int selectedIndex) {
        setAdapter(provider, selectedIndex);
    }

    public void setTitles(List<? extends CharSequence> titles, int selectedIndex) {
        setAdapter(titles == null ? null : new ListTitles(titles), selectedIndex);
    }

    public void setTabItems(List<?> items, int selectedIndex) {
        setAdapter(items == null ? null : new ListTitles(items), selectedIndex);
    }

    /** Drops the tabs and shows one text tab with the title. */
    public void showSingleTitle(String title, boolean selected) {
        // selected false passes -1, which selectTab treats as no selection; a null title shows as
        // empty text.
        setAdapter(new ListTitles(java.util.Collections.singletonList(title == null ? "" : title)), selected ? 0 : -1);
    }

    /** Builds the tab views again (after style changes), keeping the selection. */
    public void refreshTabs() {
        // The index is kept and cleared because buildTabs replaces every view; the same index is
        // then applied to the new views.
        int selected = selectedPosition;
        selectedPosition = -1;
        buildTabs();
        selectTab(selected, false, false);
    }

    public TabProvider getTabProvider() {
        return provider;
    }

    public LinearLayout getTabContainer() {
        return tabContainer;
    }

    public int getTabItemCount() {
        return tabContainer.getChildCount();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public View getSelectedView() {
        // Null when nothing is selected.
        return selectedPosition < 0 ? null : tabContainer.getChildAt(selectedPosition);
    }

    /** Tab views of the given type by index, from start on; count 0 or less means to the end. */
    @SuppressWarnings("unchecked")
    public <T> SparseArray<T> getItemViews(Class<T> type, int start, int count) {
        SparseArray<T> views = new SparseArray<T>();
        // Example: 5 tabs, start 3, count 4: end is 5, so indexes 3 and 4 are checked; a negative
        // start is raised to 0.
        int end = count <= 0 ? tabContainer.getChildCount() : Math.min(tabContainer.getChildCount(), start + count);
        for (int i = Math.max(0, start); i < end; i++) {
            View child = tabContainer.getChildAt(i);
            if (type.isInstance(child)) {
                // Keys are tab indexes, so tabs of another type leave gaps.
                views.put(i, (T) child);
            }
        }
        return views;
    }

    private void buildTabs() {
        // Every tab view is recreated, so state held on the old views is lost.
        tabContainer.removeAllViews();
        // Fill viewport follows shouldItemExpand so weighted tabs get the strip's full width to
        // share.
        setFillViewport(shouldItemExpand);
        if (provider == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0, count = provider.getCount(); i < count; i++) {
            // Provider views are used as returned; only null is replaced by the styled text tab.
            View tab = provider.getView(getContext(), inflater, i);
            if (tab == null) {
                TextView text = new TextView(getContext());
                text.setText(provider.getTitle(i));
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                text.setTextColor(textColors());
                text.setPadding(itemPaddingHorizonal, itemPaddingTop, itemPaddingHorizonal, itemPaddingBottom);
                tab = text;
            }
            // The text size is also forced on provider views that are TextViews.
            if (tab instanceof TextView) {
                ((TextView) tab).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            tab.setFocusable(true);
            tab.setOnClickListener(tabClicker);
            // Expand: zero width with weight 1 splits the width equally; otherwise each tab is as
            // wide as its content.
            LinearLayout.LayoutParams lp = shouldItemExpand
                    ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            tabContainer.addView(tab, lp);
        }
    }

    private ColorStateList textColors() {
        if (textColorResource != 0) {
            // Read on each build, so changes to the resource id take effect on the next buildTabs.
            return getResources().getColorStateList(textColorResource);
        }
        // The first matching state wins: selected views use selectedTextColor, and the empty state
        // set matches all others.
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{selectedTextColor, textColor});
    }

    // ---- selection ----

    public boolean selectTab(int index) {
        // scroll true makes the strip scroll smoothly to the tab.
        return selectTab(index, false, true);
    }

    public void selectTab(int index, boolean animate) {
        selectTab(index, animate, true);
    }

    public void setSelection(int index, boolean animate) {
        selectTab(index, animate, true);
    }

    public void setSelectedTab(int index, boolean animate, boolean scroll) {
        selectTab(index, animate, scroll);
    }

    public void setSelectedTab(int index, boolean animate) {
        selectTab(index, animate, true);
    }

    public void setCurrentTab(int index, boolean animate, boolean scroll) {
        selectTab(index, animate, scroll);
    }

    /**
     * Marks the tab at index selected (and checked, with auto check state) and the others not; an
     * index outside the tabs clears the selection. The strip scrolls the tab into view, smoothly
     * when animate or scroll is set. Returns whether the selection changed.
     */
    public boolean selectTab(int index, boolean animate, boolean scroll) {
        int count = tabContainer.getChildCount();
        // Out-of-range indexes, such as 5 with 3 tabs or -1, become -1 and clear the selection.
        int newIndex = index >= 0 && index < count ? index : -1;
        // Worked out before any view is touched; reselecting the same tab still refreshes the
        // views and scroll but returns false.
        boolean changed = newIndex != selectedPosition;
        selectedPosition = newIndex;
        for (int i = 0; i < count; i++) {
            View child = tabContainer.getChildAt(i);
            child.setSelected(i == newIndex);
            if (autoCheckState && child instanceof Checkable) {
                ((Checkable) child).setChecked(i == newIndex);
            }
        }
        if (newIndex >= 0) {
            // The indicator settles on the tab, dropping any slide offset left from a pager
            // scroll.
            scrollPosition = newIndex;
            scrollPositionOffset = 0f;
            // With animate and scroll both false the strip still scrolls, but instantly.
            scrollToTab(newIndex, 0, animate || scroll);
        }
        // Redraws the indicator at its new place.
        invalidate();
        return changed;
    }

    /** A click that no listener consumed: moves the pager, then the strip through onTabChanged. */
    protected void onTabSelected(int index, int lastIndex, boolean animated) {
        // The pager is moved only when it shows another page; its onPageSelected then selects the
        // tab, and the selectTab from onTabChanged reports no change.
        if (viewPager != null && viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, animated);
        }
        // isGesture true makes the selection scroll smoothly.
        onTabChanged(index, lastIndex, true);
    }

    /** Selects the tab of a change made by a gesture or the program. */
    protected void onTabChanged(int index, int lastIndex, boolean isGesture) {
        selectTab(index, isGesture, true);
    }

    // ---- scrolling ----

    protected void scrollToTab(int index, int offset, boolean smooth) {
        View tab = tabContainer.getChildAt(index);
        if (tab == null) {
            return;
        }
        // Example: a tab at left 300 with scrollOffset 104 gives x 196; the first tab with offset
        // 0 keeps x 0, so the strip returns fully to its start.
        int x = tab.getLeft() + offset;
        if (index > 0 || offset > 0) {
            x -= scrollOffset;
        }
        // Skipping an equal x avoids restarting a smooth scroll on repeated calls; setLastScrollX
        // lets callers change the remembered value.
        if (x != lastScrollX) {
            lastScrollX = x;
            if (smooth) {
                smoothScrollTo(x, 0);
            } else {
                scrollTo(x, 0);
            }
        }
    }

    /** Follows a page scroll: the indicator slides toward the next tab. */
    public void onScroll(int position, float positionOffset) {
        // Positions past the last tab are ignored.
        View tab = tabContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        scrollPosition = position;
        scrollPositionOffset = positionOffset;
        // Example: offset 0.25 on a 200 px tab targets 50 px past its left edge, less
        // scrollOffset, without smoothing so the strip tracks the pager.
        scrollToTab(position, (int) (positionOffset * tab.getWidth()), false);
        invalidate();
    }

    public void onScrollStateChanged(int state, int currentItem) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // On idle the offset is dropped and the indicator settles on the pager's page.
            scrollPosition = currentItem;
            scrollPositionOffset = 0f;
            scrollToTab(currentItem, 0, false);
            invalidate();
        }
    }

    /** Scrolls from one tab to another over 600 ms; the listener hears the animation's start and end. */
    public void animateTabScroll(int fromIndex, int toIndex, Animation.AnimationListener listener) {
        View from = tabContainer.getChildAt(fromIndex);
        View to = tabContainer.getChildAt(toIndex);
        if (from == null || to == null) {
            return;
        }
        final int fromX = from.getLeft();
        final int toX = to.getLeft();
        Animation scroll = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // interpolatedTime runs 0 to 1; for example 0.5 between x 0 and x 400 scrolls to
                // 200.
                scrollTo((int) (fromX + (toX - fromX) * interpolatedTime), 0);
            }
        };
        scroll.setDuration(600);
        scroll.setAnimationListener(listener);
        // Runs as this view's animation and not through scrollToTab, so lastScrollX is not
        // updated.
        startAnimation(scroll);
    }

    public int getLastScrollX() {
        return lastScrollX;
    }

    public void setLastScrollX(int lastScrollX) {
        this.lastScrollX = lastScrollX;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    // ---- pager and listeners ----

    /** Follows the pager's pages; with no adapter set, the tabs are the pager's page titles. */
    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager so it no longer drives this strip.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pagerFollower);
        }
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(pagerFollower);
        final PagerAdapter pages = pager.getAdapter();
        // Pager titles are used only when no adapter is set or the set one is empty; the tabs are
        // built once here from the pager's count at this moment.
        if (pages != null && (adapter == null || adapter.getCount() == 0)) {
            setAdapter(new TabAdapter() {
                @Override
                public CharSequence getTitle(int index) {
                    CharSequence title = pages.getPageTitle(index);
                    // A null page title shows as empty text.
                    return title == null ? "" : title;
                }

                @Override
                public Object getItem(int index) {
                    // getItem gives the raw title, which can be null.
                    return pages.getPageTitle(index);
                }

                @Override
                public int getCount() {
                    return pages.getCount();
                }
            }, pager.getCurrentItem());
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setTabClickListener(TabClickListener listener) {
        this.tabClickListener = listener;
    }

    public void setAutoCheckState(boolean autoCheckState) {
        this.autoCheckState = autoCheckState;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    // ---- style ----

    public void setShouldItemExpand(boolean shouldItemExpand) {
        this.shouldItemExpand = shouldItemExpand;
        // Tab widths change only on the next buildTabs, which sets the layout params.
        setFillViewport(shouldItemExpand);
    }

    public void setTextSize(int px) {
        // Takes effect on the next buildTabs, as do the padding setters below.
        this.textSize = px;
    }

    public void setTextColor(int color) {
        this.textColor = color;
        // Both colours become equal, so the selected tab no longer differs in text colour unless a
        // resource is set.
        this.selectedTextColor = color;
    }

    /** A color state list resource for the tab text; 0 uses the plain text color. */
    public void setTextColorResource(int resId) {
        this.textColorResource = resId;
    }

    public void setItemPaddingHorizonal(int px) {
        this.itemPaddingHorizonal = px;
    }

    public void setItemPaddingTop(int px) {
        this.itemPaddingTop = px;
    }

    public void setItemPaddingBottom(int px) {
        this.itemPaddingBottom = px;
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int px) {
        this.indicatorHeight = px;
        invalidate();
    }

    public void setIndicatorOffsetBottom(int px) {
        this.indicatorOffsetBottom = px;
        invalidate();
    }

    /** Each end of the indicator is pulled in by this part of the tab width. */
    public void setIndicatorOffsetLeftRightFactor(float factor) {
        this.indicatorOffsetLeftRightFactor = factor;
        invalidate();
    }

    /** The indicator's width as a part of the tab width, centred under the tab. */
    public void setIndicatorWidthScale(float scale) {
        this.indicatorWidthScale = scale;
        invalidate();
    }

    public void setUnderlineColorRes(int resId) {
        // The resource colour is read once, here; it then behaves as setBottomlineColor.
        setBottomlineColor(getResources().getColor(resId));
    }

    public void setBottomlineColor(int color) {
        this.lineColor = color;
        invalidate();
    }

    public void setTopLineColor(int color) {
        this.topLineColor = color;
        invalidate();
    }

    public void setTopLineHeight(int px) {
        this.topLineHeight = px;
        invalidate();
    }

    public void setBottomlineHeight(int px) {
        this.bottomLineHeight = px;
        invalidate();
    }

    public void setDividerWidth(int px) {
        this.dividerWidth = px;
        invalidate();
    }

    public void setDividerPadding(int px) {
        this.dividerPadding = px;
        invalidate();
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // Lines span the wider of the tab row and the view, so they cover the whole scrollable
        // content.
        int width = Math.max(tabContainer.getWidth(), getWidth());
        paint.setColor(topLineColor);
        if (topLineHeight > 0) {
            canvas.drawRect(0, 0, width, topLineHeight, paint);
        }
        paint.setColor(lineColor);
        if (bottomLineHeight > 0) {
            canvas.drawRect(0, height - bottomLineHeight, width, height, paint);
        }
        int count = tabContainer.getChildCount();
        if (dividerWidth > 0) {
            paint.setColor(dividerColor);
            // count - 1 dividers: one at the right edge of each tab but the last, inset by
            // dividerPadding at top and bottom.
            for (int i = 0; i < count - 1; i++) {
                View tab = tabContainer.getChildAt(i);
                canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + dividerWidth, height - dividerPadding, paint);
            }
        }
        // The indicator follows scrollPosition, which pager scrolling can move away from
        // selectedPosition; with no selection nothing is drawn.
        View current = selectedPosition < 0 ? null : tabContainer.getChildAt(scrollPosition);
        if (current == null || indicatorHeight <= 0) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabContainer.getChildAt(scrollPosition + 1);
        // Example: tab at 0–100 and next tab at 100–260 with offset 0.5 give left 50 and right
        // 180.
        if (scrollPositionOffset > 0f && next != null) {
            left += (next.getLeft() - left) * scrollPositionOffset;
            right += (next.getRight() - right) * scrollPositionOffset;
        }
        float tabWidth = right - left;
        // Example: width 130, scale 0.6, factor 0.1: inset is 130 × 0.4 / 2 + 13 = 26 + 13 = 39 on
        // each side.
        float inset = tabWidth * (1f - indicatorWidthScale) / 2f + tabWidth * indicatorOffsetLeftRightFactor;
        paint.setColor(indicatorColor);
        // indicatorOffsetBottom lifts the line above the bottom edge by that many pixels.
        float bottom = height - indicatorOffsetBottom;
        canvas.drawRect(left + inset, bottom - indicatorHeight, right - inset, bottom, paint);
    }
}
