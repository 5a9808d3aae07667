/*
 * Pager adapter serving one page per month from a list of eight months, inflating a masked
 * container around a CalendarPagerView for each and binding it to the loader and current styles.
 * Live pages are tracked in pageViews keyed by CalendarDay, added on instantiate and removed on
 * destroy, so selection updates reach only pages that exist. loadDays fills the month list once
 * and asks the fragment to jump to a month; updateSelection restyles or reloads the current page,
 * then restyles the other live pages from a posted runnable.
 */
package com.garrira.android.v2.app.myaccount.ui.widget.calendar;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.myaccount.R;
import com.garrira.android.v2.app.myaccount.service.MyAccountUtils;
import com.garrira.android.v2.app.myaccount.ui.fragment.CalendarFragment;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CalendarPageAdapter extends PagerAdapter {
    /**
     * Guards loadDays so the list is built and the jump requested only once per adapter.
     */
    private boolean initialized;
    private MyAccountUtils loader;
    private CalendarFragment fragment;
    private LayoutInflater inflater;
    private CalendarPagerView.TabType dayStyle;
    private CalendarPagerView.ViewStyle selectionState;
    /**
     * Insertion-ordered; lookups rely on CalendarDay.equals, so any instance with the same year,
     * month and day finds the page.
     */
    private LinkedHashMap<CalendarDay, CalendarPagerView> pageViews = new LinkedHashMap<>();
    private DayList dayList = new DayList();

    public CalendarPageAdapter(
            CalendarFragment fragment, CalendarPagerView.ViewStyle selectionState, CalendarPagerView.TabType dayStyle, MyAccountUtils loader) {
        this.loader = loader;
        this.fragment = fragment;
        this.selectionState = selectionState;
        this.dayStyle = dayStyle;
        inflater = LayoutInflater.from(fragment.getActivity());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing by a value-equal key keeps pageViews limited to live pages.
        pageViews.remove(dayList.dayAt(position));
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Zero until loadDays populates the list, so the pager has no pages before then.
        return dayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CalendarDay day = dayList.dayAt(position);
        GarriraMaskView contentView = (GarriraMaskView) inflater.inflate(R.layout.mixed_month_view, null);
        CalendarPagerView pageView = (CalendarPagerView) contentView.findViewById(R.id.mixed_month_view);
        // The page is bound before it is attached to the container and recorded in pageViews.
        pageView.bind(contentView, loader, dayStyle, selectionState, day);
        container.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pageViews.put(day, pageView);
        return contentView;
    }

    public LinkedHashMap<CalendarDay, CalendarPagerView> getPageViews() {
        return this.pageViews;
    }

    public void loadDays(String showDate) {
        if (initialized) {
            // Later calls are ignored even with a different showDate.
            return;
        }
        initialized = true;
        dayList.populate();
        if (null != fragment) {
            fragment.jumpToMonth(showDate);
        }
    }

    public ArrayList<CalendarDay> getDays() {
        return dayList != null ? dayList.days : new ArrayList<CalendarDay>();
    }

    public CalendarDay getDay(int pos) {
        // A position at or past the end falls back to a CalendarDay for the current date instead
        // of failing.
        return getDays().size() > pos ? getDays().get(pos) : CalendarDay.fromCalendar(CalendarUtils.getShanghaiCalendar());
    }

    public void updateSelection(final CalendarPagerView.ViewStyle selectionState, final int position, boolean animateChange) {
        // Stored even when the page at position is not live, so pages instantiated later bind with
        // the new style.
        this.selectionState = selectionState;
        if (pageViews != null && dayList.dayAt(position) != null) {
            CalendarDay key = dayList.dayAt(position);
            final CalendarPagerView currentPageView = pageViews.get(key);
            if (currentPageView != null) {
                // With animateChange the loader reloads the month into the page's loading layout;
                // otherwise the page is restyled in place without loading.
                if (animateChange) {
                    loader.loadCalendarMonth(
                            currentPageView.getLoadingLayout(), key, fragment.getActivity(), this, currentPageView, this.selectionState);
                } else {
                    currentPageView.updateViewStyle(this.selectionState);
                }
                // Posting queues applySelection behind work already waiting on the UI thread, so
                // the other pages are restyled after the current page's update begins.
                currentPageView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the field rather than the parameter, so the newest style wins if
                        // another update ran in between.
                        applySelection(CalendarPageAdapter.this.selectionState, position);
                    }
                });
            }
        }
    }

    public void applySelection(CalendarPagerView.ViewStyle selectionState, final int position) {
        CalendarDay key = dayList.dayAt(position);
        if (pageViews != null && pageViews.size() > 0) {
            Iterator iter = pageViews.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                // Reference comparison: a page is skipped only when its key is the very instance
                // dayAt returned; keys come from the same list, so the current page is skipped,
                // while an out-of-range position yields a fresh instance and no page is skipped.
                if (key != entry.getKey()) {
                    CalendarPagerView pageView = (CalendarPagerView) entry.getValue();
                    pageView.updateViewStyle(selectionState);
                }
            }
        }
    }

    class DayList {


        private ArrayList<CalendarDay> days = new ArrayList<>();

        /**
         * Rebuilds from scratch: moves the adjusted current calendar back two months and records
         * eight consecutive months, from two before the current one to five after.
         */
        public void populate() {
            days.clear();
            Calendar calendar = CalendarUtils.getShanghaiCalendar();
            CalendarUtils.setToMonthStart(calendar);
            calendar.add(Calendar.MONTH, -2);
            for (int i = 0; i < 8; i++) {
                int month = CalendarUtils.getMonth(calendar);
                CalendarDay day = CalendarDay.fromCalendar(calendar);
                days.add(day);
                if (month == 12) {
                    calendar.set(Calendar.YEAR, CalendarUtils.getYear(calendar) + 1);
                    calendar.set(Calendar.MONTH, 1);
                } else {
                    // Calendar.add rolls the year over by itself when the month passes the last
                    // one.
                    calendar.add(Calendar.MONTH, 1);
                }
            }
        }


        public int size() {
            return days.size();
        }


        public CalendarDay dayAt(int position) {
            // Out-of-range positions yield a fresh CalendarDay for the current date, matching
            // getDay's fallback.
            return position < days.size() ? days.get(position) : CalendarDay.fromCalendar(CalendarUtils.getShanghaiCalendar());
        }
    }
}
