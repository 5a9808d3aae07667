package com.garrira.android.myaccount.adapter;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.widget.CheckText;
import com.garrira.android.myaccount.R;
import com.garrira.android.util.helper.DensityUtil;

import java.util.List;

/**
 * The bill page's month picker: the title shows the chosen month and drops a list of the bill
 * months over the page. Each month is a CheckText tagged with its date whose click goes to the
 * host fragment; the title fades in as the page scrolls over the cover.
 */
public class MonthSelectorView {
    private final int titleOffset;
    private final Fragment fragment;
    private View titleView;
    private TextView titleText;
    private View.OnClickListener clickListener;
    private LinearLayout monthList;
    private ViewGroup shownIn;
    private int coverHeight;

    public MonthSelectorView(int titleOffset, Fragment fragment) {
        this.titleOffset = titleOffset;
        this.fragment = fragment;
    }

    public void init(View titleView, View.OnClickListener clickListener, int offset) {
        this.titleView = titleView;
        this.clickListener = clickListener != null ? clickListener
                : fragment instanceof View.OnClickListener ? (View.OnClickListener) fragment : null;
        if (titleView == null) {
            return;
        }
        View drop = titleView.findViewById(R.id.layoutDropTitle);
        if (drop == null) {
            drop = titleView;
        }
        drop.setOnClickListener(this.clickListener);
        if (drop instanceof TextView) {
            titleText = (TextView) drop;
        }
        coverHeight = offset;
        monthList = new LinearLayout(titleView.getContext());
        monthList.setOrientation(LinearLayout.VERTICAL);
        monthList.setBackgroundColor(Color.WHITE);
    }

    /** Rebuilds the month items; the current month is checked and shown in the title. */
    public void setMonths(List<String> months, String currentMonth, boolean reset) {
        if (monthList == null) {
            return;
        }
        if (months != null || reset) {
            monthList.removeAllViews();
        }
        if (months != null) {
            for (String month : months) {
                CheckText item = new CheckText(monthList.getContext());
                item.setText(month);
                item.setTag(month);
                item.setGravity(Gravity.CENTER);
                item.setHeight(DensityUtil.dpToPx(44f));
                item.setChecked(month.equals(currentMonth));
                item.setTextColor(item.isChecked() ? Color.parseColor("#FC7946") : Color.parseColor("#13334D"));
                item.setOnClickListener(clickListener);
                monthList.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        if (titleText != null && currentMonth != null) {
            titleText.setText(currentMonth);
        }
    }

    /** Drops the month list over the page, or takes it away when it is showing. */
    public void show(ViewGroup container) {
        if (isShowing()) {
            hide();
        } else if (container != null && monthList != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = titleView == null ? titleOffset : titleView.getBottom() + titleOffset;
            container.addView(monthList, params);
            shownIn = container;
        }
    }

    public boolean isShowing() {
        return shownIn != null && monthList != null && monthList.getParent() == shownIn;
    }

    private void hide() {
        if (isShowing()) {
            shownIn.removeView(monthList);
        }
        shownIn = null;
    }

    /** Checks the picked month alone, shows it in the title and closes the list. */
    public void selectItem(CheckText item, String date) {
        if (monthList != null) {
            for (int i = 0; i < monthList.getChildCount(); i++) {
                View child = monthList.getChildAt(i);
                if (child instanceof CheckText) {
                    boolean checked = child == item;
                    ((CheckText) child).setChecked(checked);
                    ((CheckText) child).setTextColor(checked ? Color.parseColor("#FC7946") : Color.parseColor("#13334D"));
                }
            }
        }
        if (titleText != null) {
            titleText.setText(date);
        }
        hide();
    }

    /** Fades the title's background in as the scroll offset nears the cover's height. */
    public void updateOffset(int offset, int coverHeight) {
        this.coverHeight = coverHeight;
        if (titleView != null && titleView.getBackground() != null && coverHeight > 0) {
            titleView.getBackground().mutate().setAlpha((int) (255 * Math.min(1f, Math.max(0f, (float) offset / coverHeight))));
        }
    }

    /** True once the page has scrolled past the cover, below the title. */
    public boolean checkOffset(int offset) {
        int titleHeight = titleView == null ? 0 : titleView.getHeight();
        return offset >= coverHeight - titleHeight;
    }
}
