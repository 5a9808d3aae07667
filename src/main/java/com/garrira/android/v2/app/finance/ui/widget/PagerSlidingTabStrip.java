/*
 * setViewPager reads the pager's adapter once, adds one equal-width text tab per page and selects
 * the tab of the current page. The page listener it registers keeps the selection in step while
 * the user swipes, and each tab click sets the pager's page. The adapter must be on the pager
 * before setViewPager, since later changes to the page count are not reflected. Backgrounds and
 * titles can then be changed by tab index.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab row for a ViewPager: one tab per page title; a tab click selects its page, and the page
 * shown marks its tab as selected.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private ViewPager pager;
    private int tabBackground;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Added on every call, so calling setViewPager twice leaves two listeners on the pager.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSelection(position);
            }
        });
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gives no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getPageTitle(i));
            // A background set before the tabs exist is applied here; 0 skips the call.
            if (tabBackground != 0) {
                tab.setBackgroundResource(tabBackground);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 splits the row evenly: three tabs get a third each.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Marks the starting tab, since the listener only reports later page changes.
        updateSelection(pager.getCurrentItem());
    }

    /** 0 leaves the tabs without a background. */
    public void setTabBackground(int resId) {
        tabBackground = resId;
        // Tabs built later by setViewPager read the stored value instead.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundResource(resId);
        }
    }

    public void setTabTitle(String title, int index) {
        // An index outside the built tabs is ignored.
        if (index >= 0 && index < getChildCount()) {
            ((TextView) getChildAt(index)).setText(title);
        }
    }

    private void updateSelection(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
