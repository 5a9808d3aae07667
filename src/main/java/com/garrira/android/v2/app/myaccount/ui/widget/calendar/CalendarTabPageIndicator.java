/*
 * Tab indicator for the calendar pager. After each page change it scrolls the tab strip so the
 * selected tab sits near the middle, with trace calls around the selection handling.
 */
package com.garrira.android.v2.app.myaccount.ui.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;

import com.garrira.android.common.widget.pageindicator.TabPageIndicator;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class CalendarTabPageIndicator extends TabPageIndicator {

    public CalendarTabPageIndicator(Context context) {
        super(context);
    }

    public CalendarTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarTabPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onPageSelected(int position) {
        NBSEventTraceEngine.onPageSelectedEnter(position, this);
        super.onPageSelected(position);
        centerSelectedTab(position);
        NBSEventTraceEngine.onPageSelectedExit();
    }

    public void centerSelectedTab(int index) {
        float targetTabIndex = 0;
        // Scrolls only when there are more pages than visible tabs. For an even visible count m,
        // index i at or past m/2 targets i - m/2 + 0.5 tab widths (m=4, i=3 gives 1.5). For an odd
        // m, i at or past (m-1)/2 targets i - (m-1)/2 (m=5, i=4 gives 2). Earlier indices scroll
        // to 0.
        if (viewPager.getAdapter().getCount() > indicatorLayout.getMaxItemCount()) {
            //奇数时使用中间tab居中，偶数使用中间前面tab居中
            if (indicatorLayout.getMaxItemCount() % 2f == 0 && index >= indicatorLayout.getMaxItemCount() / 2f) {
                targetTabIndex = ((0f + index) * 1f - indicatorLayout.getMaxItemCount() / 2f) + 0.5f;
            } else if (index >= (indicatorLayout.getMaxItemCount() - indicatorLayout.getMaxItemCount() % 2f) / 2f) {
                targetTabIndex = (0f + index) * 1f - ((indicatorLayout.getMaxItemCount() - indicatorLayout.getMaxItemCount() % 2f) / 2f);
            }
            smoothScrollTo((int) (targetTabIndex * indicatorLayout.getMaxTabWidth()), 0);
        }
    }

}
