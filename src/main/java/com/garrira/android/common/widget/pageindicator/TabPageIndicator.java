/*
 * A horizontally scrollable tab indicator that wraps one IndicatorLinearLayout and keeps it in
 * step with a ViewPager. setViewPager registers this object as the pager's page-change listener.
 * From then on, scroll offsets move the underline and page selection updates the selected tab.
 * Each event is then forwarded to an optional external listener. Tab setup and tab click handling
 * are passed straight to the inner layout.
 */
package com.garrira.android.common.widget.pageindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

/**
 * <p>
 * ViewPager指示器
 * </p>
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    // 布局元素
    protected IndicatorLinearLayout indicatorLayout;// 指示器布局对象
    protected ViewPager viewPager;// 指示器关联的ViewPager对象
    private ViewPager.OnPageChangeListener pageChangeListener;// 指示器布局滚动回调

    public TabPageIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TabPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // 隐藏水平滚动条
        this.setHorizontalScrollBarEnabled(false);
        // 创建布局元素
        indicatorLayout = new IndicatorLinearLayout(context, attrs);
        // The inner layout receives the same attributes, so the indicator's XML attributes style
        // the tabs. It is added as the scroll view's single child.
        addView(indicatorLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 关联需要指示的ViewPager对象
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // This replaces any listener already set on the pager. Other code should register through
        // this class's setOnPageChangeListener to keep receiving events.
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * 设置滑动回调
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * 设置指示器标签
     */
    public <T extends TabItem> void setTabs(ArrayList<T> tabs, IndicatorLinearLayout.TabContainerBuilder builder) {
        indicatorLayout.setTabs(tabs, builder);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Without a pager or an adapter there is no page count. Scroll events are then dropped and
        // not forwarded either.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        indicatorLayout.updateScrollIndicator(viewPager.getAdapter().getCount(), position, positionOffset, positionOffsetPixels);
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        NBSEventTraceEngine.onPageSelectedEnter(position, this);
        // Relies on the pager stored by setViewPager, since that pager delivers this callback.
        indicatorLayout.selectTab(viewPager.getAdapter().getCount(), position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
        NBSEventTraceEngine.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * 设置选项卡布局点击回调
     */
    public void setOnTabClickListener(IndicatorLinearLayout.OnTabClickListener onTabClickListener) {
        indicatorLayout.setOnTabClickListener(onTabClickListener);
    }

    /**
     * 获取选项卡容器布局
     */
    public LinearLayout getTabContainer() {
        return indicatorLayout.getTabContainer();
    }

}
