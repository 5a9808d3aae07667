/*
 * Builds a vertical strip: a horizontal row of text tabs above an underline view, with optional
 * thin border lines drawn at the top and bottom edges. The constructors read the styled attributes
 * first, then create the tab row, the underline and the border paint, because the child heights
 * and colors come from those attributes. setTabs fills the row and fixes the per-tab width that
 * every TabView reads while measuring. All tab clicks go through one shared listener that forwards
 * the tab's data model. The owner moves the underline either continuously through
 * updateScrollIndicator or in steps through selectTab, depending on the scroll attribute.
 */
package com.garrira.android.common.widget.pageindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.component.R;
import com.garrira.android.ui.IndicatorView;
import com.garrira.android.util.helper.DensityUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

/**
 * <p>
 * ViewPager指示器横向线性布局对象
 * </p>
 */
public class IndicatorLinearLayout extends LinearLayout {

    /**
     * Border thickness that onDraw uses for both edges. It is half a density-independent pixel,
     * converted to pixels once when the class loads, and does not depend on the divLineHeight
     * attribute.
     */
    private static final int DIV_LINE_HEIGHT = DensityUtil.dip2px(0.5f);// 上下边框的高度
    // 布局元素
    private LinearLayout tabContainer;// viewpaer指示器的指示标签控件容器
    /**
     * Added as the second child, so it sits directly below the tab row. Its segment is set by
     * updateScrollIndicator, selectTab and selectTabAndUnderline.
     */
    private IndicatorView underlineView;// 指示viewpager移动位置的控件
    private OnTabClickListener tabClickListener;// 标签点击事件回调
    private Paint paint;// 线条画笔
    private boolean needTopDivLine;// 是否需要绘制顶部线条
    private boolean needBottomDivLine;// 是否需要绘制底部线条

    // 布局属性
    private float maxItemCount;// 每屏最大显示数量,超出才可滚动
    /**
     * Height given to the tab row's layout params. It is 0 when the layout was built without
     * attributes.
     */
    private int tabHeight;// 指示标签布局的高度
    /**
     * Recomputed on every setTabs call with a non-null list. TabView.onMeasure only caps at this
     * value when it is positive, so the initial 0 means no cap.
     */
    private int maxTabWidth;// 指示标签布局的最大宽度
    /**
     * When non-null, addTab uses it instead of textColor, so a selector can react to the selected
     * state that selectTab sets.
     */
    private ColorStateList textColorStateList;//指示标签文字颜色支持selector
    private int textColor;// 指示标签文字颜色
    private int textSize;// 指示标签文字大小
    private int indicatorLineHeight;// 线条的高度
    private int indicatorLineColor;// 线条的颜色
    /**
     * True makes the underline follow the pager's scroll offset. False leaves it still until
     * selectTab runs.
     */
    private boolean indicatorLineScroll;// 是否有滑动效果
    private int divLineHeight;// 边框的高度
    private int divLineColor;// 边框的颜色

    /**
     * 标签的构造信息
     */
    public interface TabContainerBuilder {
        /**
         * setTabs calls this instead of its default per-tab loop. An implementation fills
         * tabContainer itself and can use createTabView, getListener and the style getters.
         */
        void build(LinearLayout tabContainer, IndicatorLinearLayout indicatorLayout);
    }

    /**
     * 标签点击事件回调
     *
     * @param <T> 标签数据模型类型
     */
    public interface OnTabClickListener<T extends TabItem> {
        /**
         * position is the tab item's position field, which addTab sets to the list index.
         */
        public void onTabClick(TabView tabView, int position, T tabItem);
    }

    public IndicatorLinearLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public IndicatorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public IndicatorLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Shared by every constructor. With null attrs nothing is read, so each attribute field keeps
     * its Java default: sizes and colors are 0, flags are false and there is no color selector.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // 允许onDraw绘制边框线
        setWillNotDraw(false);
        // 读取默认参数
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabPageIndicator);
            // Each default applies only when the XML omits that attribute. For example, 4 visible
            // tabs, a 40dp tab row, a 2dp underline, and the scrolling underline switched on.
            maxItemCount = a.getFloat(R.styleable.TabPageIndicator_tpi_max_item_count, 4f);
            tabHeight = a.getDimensionPixelSize(R.styleable.TabPageIndicator_tpi_tab_height, DensityUtil.dip2px(40));
            // The same attribute is read both as a ColorStateList and as a plain color. addTab can
            // then prefer the selector and still fall back to a single color.
            textColorStateList = a.getColorStateList(R.styleable.TabPageIndicator_tpi_text_color);
            textColor = a.getColor(R.styleable.TabPageIndicator_tpi_text_color, getResources().getColor(R.color.color_common_2));
            textSize = a.getDimensionPixelSize(R.styleable.TabPageIndicator_tpi_text_size, 30);
            indicatorLineHeight = a.getDimensionPixelSize(R.styleable.TabPageIndicator_tpi_indicator_line_height, DensityUtil.dip2px(2));
            indicatorLineColor = a.getColor(R.styleable.TabPageIndicator_tpi_indicator_line_color, getResources().getColor(R.color.color_strong_1));
            indicatorLineScroll = a.getBoolean(R.styleable.TabPageIndicator_tpi_indicator_line_scroll, true);
            needTopDivLine = a.getBoolean(R.styleable.TabPageIndicator_tpi_need_top_div_line, false);
            needBottomDivLine = a.getBoolean(R.styleable.TabPageIndicator_tpi_need_bottom_div_line, false);
            divLineHeight = a.getDimensionPixelSize(R.styleable.TabPageIndicator_tpi_div_line_height, 1);
            divLineColor = a.getColor(R.styleable.TabPageIndicator_tpi_div_line_color, getResources().getColor(R.color.color_weak_1));
            // After recycling, the TypedArray must not be read again.
            a.recycle();
        }

        // 创建布局元素
        setOrientation(LinearLayout.VERTICAL);
        // The row is created only after the attributes are read, because its height comes from
        // tabHeight.
        tabContainer = new LinearLayout(context);
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabHeight));
        underlineView = new IndicatorView(context, indicatorLineColor);
        addView(underlineView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, indicatorLineHeight));
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(divLineColor);
        paint.setStrokeWidth(1f * divLineHeight);
    }

    /**
     * 装配指示器的指示标签
     */
    public <T extends TabItem> void setTabs(ArrayList<T> tabs, TabContainerBuilder builder) {
        // Existing tabs are removed even when tabs is null, so passing null just empties the row.
        tabContainer.removeAllViews();
        if (tabs != null) {
            // 根据最大显示数量计算指示标签的最大宽度
            if (tabs.size() > maxItemCount) {
                // When there are more tabs than fit, each tab gets the screen width divided by
                // maxItemCount. For example, 1080px / 4 = 270px each for 6 tabs, so the row
                // becomes wider than the screen.
                maxTabWidth = (int) (AppStateCache.getInstance().getScreenWidth() / maxItemCount);
            } else {
                // Tabs that fit share the screen evenly, e.g. 1080px / 3 = 360px each. The 1f
                // forces float division. An empty list gives 1080f / 0 = Infinity, which the int
                // cast turns into Integer.MAX_VALUE, and no tab is added.
                maxTabWidth = (int) (AppStateCache.getInstance().getScreenWidth() * 1f / tabs.size());
            }
            // A builder takes over all tab creation. The tabs list is then used only for the width
            // calculation above.
            if (builder != null) {
                builder.build(tabContainer, this);
            } else {
                for (int i = 0; i < tabs.size(); i++) {
                    T tab = tabs.get(i);
                    addTab(i, tab);
                }
            }
        }
    }

    /**
     * 装配单个指示器的指示标签
     */
    private <T extends TabItem> void addTab(int i, T tab) {
        // The index is written into the data model so the click listener can report it later.
        tab.position = i;
        TabView tabView = createTabView(getContext(), tab);
        tabView.setFocusable(true);
        // Every default tab shares itemClickListener, which routes clicks to tabClickListener.
        tabView.setOnClickListener(itemClickListener);
        tabView.setText(tab.title);
        if (textColorStateList != null) {
            tabView.setTextColor(textColorStateList);
        } else {
            tabView.setTextColor(textColor);
        }
        // textSize is already in pixels, so COMPLEX_UNIT_PX prevents it from being scaled a second
        // time.
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tabView.setGravity(Gravity.CENTER);
        // Each tab gets the width computed in setTabs and the full height of the row.
        LayoutParams layoutParams = new LayoutParams(maxTabWidth, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        tabContainer.addView(tabView, layoutParams);
    }

    /**
     * 标签点击事件
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        // Clicks are ignored when no tab listener is set or the view is not a TabView. The
        // trace-engine enter and exit calls bracket the handling.
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (tabClickListener != null && v instanceof TabView) {
                // The listener receives the position stored in the data model, not the child's
                // index in the row.
                tabClickListener.onTabClick((TabView) v, ((TabView) v).getDataModel().position, ((TabView) v).getDataModel());
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Exposed so a TabContainerBuilder can attach the same click routing to the tab views it
     * creates.
     */
    public OnClickListener getListener() {
        return itemClickListener;
    }

    /**
     * 创建文本标签
     */
    public <T extends TabItem> TabView createTabView(Context context, T tab) {
        // Public so subclasses or builders can supply their own TabView. addTab calls it for each
        // default tab.
        return new TabView(context, tab);
    }

    public LinearLayout getTabContainer() {
        return tabContainer;
    }

    public IndicatorView getUnderlineView() {
        return underlineView;
    }

    public int getTabHeight() {
        return tabHeight;
    }

    public ColorStateList getTextColorStateList() {
        return textColorStateList;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getIndicatorLineHeight() {
        return indicatorLineHeight;
    }

    public int getIndicatorLineColor() {
        return indicatorLineColor;
    }

    public int getDivLineHeight() {
        return divLineHeight;
    }

    public int getDivLineColor() {
        return divLineColor;
    }

    public int getMaxTabWidth() {
        return maxTabWidth;
    }

    public float getMaxItemCount() {
        return maxItemCount;
    }

    /**
     * 滑动线条布局
     */
    public void updateScrollIndicator(int count, int position, float positionOffset, int positionOffsetPixels) {
        // When scrolling is off this does nothing, and selectTab moves the underline instead.
        if (indicatorLineScroll) {
            underlineView.setSegment(count, position, positionOffset);
        }
    }

    /**
     * 设置选项卡布局点击回调
     */
    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.tabClickListener = onTabClickListener;
    }

    /**
     * 获取选项卡布局点击回调
     */
    public OnTabClickListener getTabClickListener() {
        return tabClickListener;
    }

    /**
     * 根据指示切换选项卡布局样式
     */
    public void selectTab(int count, int position) {
        // With scrolling off, the underline jumps here to the selected tab with offset 0. With
        // scrolling on, placing it is left to updateScrollIndicator.
        if (!indicatorLineScroll) {
            underlineView.setSegment(count, position, 0);
        }
        int childCount = tabContainer.getChildCount();
        // Only the child at position is marked selected, which drives state-based text colors. A
        // position outside the row leaves every tab unselected.
        for (int i = 0; i < childCount; i++) {
            if (i == position) {
                tabContainer.getChildAt(i).setSelected(true);
            } else {
                tabContainer.getChildAt(i).setSelected(false);
            }
        }
    }

    /**
     * 切换选中的标签和指示线
     */
    public void selectTabAndUnderline(int count, int position) {
        // Moves the underline even when indicatorLineScroll is true, where selectTab alone would
        // leave it in place.
        selectTab(count, position);
        underlineView.setSegment(count, position, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The borders are drawn in onDraw, and the view system draws children after onDraw. The
        // lines therefore sit beneath the tabs and the underline.
        if (needTopDivLine) {
            canvas.drawRect(0, 0, getWidth(), DIV_LINE_HEIGHT, paint);
        }
        if (needBottomDivLine) {
            // The bottom border covers the last DIV_LINE_HEIGHT pixels of the current height.
            canvas.drawRect(0, getHeight() - DIV_LINE_HEIGHT, getWidth(), getHeight(), paint);
        }
        super.onDraw(canvas);
    }

    /**
     * 指示器标签文字布局类
     */
    public class TabView<T extends TabItem> extends TextView {
        /**
         * The tab's item, carrying its title and position. Click listeners receive it.
         */
        T dataModel;

        public TabView(Context context, T dataModel) {
            super(context);
            this.dataModel = dataModel;
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // TabView is an inner (non-static) class, so it reads the outer layout's maxTabWidth.
            // If the last measured width exceeds that width, the width is measured as exactly
            // maxTabWidth. Otherwise the parent's spec is used unchanged.
            if (maxTabWidth > 0 && getMeasuredWidth() > maxTabWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(maxTabWidth,
                        MeasureSpec.EXACTLY), heightMeasureSpec);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        public T getDataModel() {
            return dataModel;
        }
    }
}
