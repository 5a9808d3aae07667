/*
 * Shows a calendar screen whose pages, one per month, come from a CalendarPageAdapter that
 * MyAccountUtils fills with data. ensureUI inflates the mask view and registers a login listener.
 * setupPager then wires the title toggle, the tab indicator and the page listener, reads the
 * fragment arguments and creates the adapter. loadCalendar then starts the first data load.
 * selectedIndex and viewMode are shared by the mode toggle, tab clicks, page selection and the
 * login reload. jumpToMonth, which is public, rebuilds the tabs from the adapter's days and moves
 * the pager to the chosen month.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.pageindicator.IndicatorLinearLayout;
import com.garrira.android.common.widget.pageindicator.TabItem;
import com.garrira.android.guide.GuideManager;
import com.garrira.android.myaccount.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.myaccount.service.MyAccountUtils;
import com.garrira.android.v2.app.myaccount.ui.widget.calendar.CalendarDay;
import com.garrira.android.v2.app.myaccount.ui.widget.calendar.CalendarPageAdapter;
import com.garrira.android.v2.app.myaccount.ui.widget.calendar.CalendarPagerView;
import com.garrira.android.v2.app.myaccount.ui.widget.calendar.CalendarTabPageIndicator;
import com.garrira.android.v2.app.myaccount.ui.widget.calendar.PageTab;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import service.garrira.common.LoginConstants;

public class CalendarFragment extends GarriraBaseUIFragment {

    private ViewPager viewPager;
    private GarriraMaskView maskView;
    private CalendarTabPageIndicator pageIndicator;
    private CalendarPageAdapter pageAdapter;
    /**
     * Position of the selected page in the adapter's days list. It is changed by tab clicks, page
     * selection and selectMonth, and read by the mode toggle, the login reload and
     * refreshCalendar.
     */
    private int selectedIndex;
    /**
     * Stays null when the argument is missing or cannot be parsed, and is passed as-is to
     * loadCalendarData.
     */
    private CalendarDay firstCollectionDay;
    private final String defaultTitle = "日历";
    private MyAccountUtils dataLoader = new MyAccountUtils();
    /**
     * Toggled between grid and list by the title's right button, and passed to the adapter and to
     * each full reload.
     */
    private CalendarPagerView.ViewStyle viewMode = CalendarPagerView.ViewStyle.CALENDAR_GRID;
    /**
     * Defaults to collection and is overwritten from the JUMP_TO argument in setupPager before the
     * adapter is built.
     */
    private CalendarPagerView.TabType jumpType = CalendarPagerView.TabType.collection;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        // Inflated without a parent so it can be attached to the container by hand after
        // setupPager has run.
        maskView = (GarriraMaskView) inflater.inflate(R.layout.fragment_calendar, null);
        registerChannel(LoginConstants.loginType, new LoginStateListener() {

            @Override
            public void onLoginResult(LoginStateListener.LoginResult loginResult) {
                // Only result code 1 triggers a reload; any other login result is ignored.
                if (loginResult.resultCode == 1) {
                    // An empty adapter means no pages exist yet, so the whole calendar is loaded
                    // again with the fragment's mask view, as on the first load.
                    if (pageAdapter.getCount() == 0) {
                        dataLoader.loadCalendarData(maskView, firstCollectionDay, getActivity(), pageAdapter, null, viewMode);
                    } else {
                        if (pageAdapter.getPageViews() != null) {
                            // The page view is looked up by the CalendarDay at selectedIndex, so
                            // only the page on screen is refreshed.
                            CalendarPagerView currentShow = pageAdapter.getPageViews().get(pageAdapter.getDay(selectedIndex));
                            if (currentShow != null) {
                                // If an item on the page was clicked, only that item is refreshed.
                                // Otherwise the page reloads itself with its own loading layout,
                                // first day and view style.
                                if (currentShow.getCurrentClickItemData() != null) {
                                    currentShow.refreshClickedItem(currentShow.getCurrentClickItemData());
                                } else {
                                    dataLoader.loadCalendarData(currentShow.getLoadingLayout(), currentShow.getFirstViewDay(),
                                            getActivity(), pageAdapter, currentShow, currentShow.getViewContentStyle());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public String getPageName() {
                return CalendarFragment.class.getName();
            }
        });
        // Must run before loadCalendar, because setupPager creates pageAdapter, which the load
        // fills.
        setupPager(maskView);
        container.addView(maskView);
        loadCalendar();
    }

    private void loadCalendar() {
        // Passes null for the page view, which is the same call the login listener makes when the
        // adapter is still empty.
        dataLoader.loadCalendarData(maskView, firstCollectionDay, getActivity(), pageAdapter, null, viewMode);
    }

    private void setupPager(ViewGroup parent) {
        titleView.setRightText("列表模式");
        titleView.setRightOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Runs before viewMode flips, so the event reports the direction of the change;
                // leaving grid reports "to_list".
                reportModeChange();
                // Each click swaps the mode, and the button label then names the other mode, the
                // one the next click switches to.
                viewMode = viewMode == CalendarPagerView.ViewStyle.CALENDAR_GRID
                        ? CalendarPagerView.ViewStyle.CALENDAR_LIST : CalendarPagerView.ViewStyle.CALENDAR_GRID;
                if (viewMode == CalendarPagerView.ViewStyle.CALENDAR_LIST) {
                    titleView.setRightText("日历模式");
                } else {
                    titleView.setRightText("列表模式");
                }
                // Passes false here, whereas a page swipe calls updateSelection with true.
                pageAdapter.updateSelection(viewMode, selectedIndex, false);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // The mode button stays hidden until jumpToMonth makes it visible.
        titleView.getRightTv().setVisibility(View.GONE);
        pageIndicator = (CalendarTabPageIndicator) parent.findViewById(R.id.calendar_page_indicator);
        viewPager = (ViewPager) parent.findViewById(R.id.calendar_view_pager);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnTabClickListener(new IndicatorLinearLayout.OnTabClickListener() {

            @Override
            public void onTabClick(IndicatorLinearLayout.TabView view, int position, TabItem item) {
                // Sets the index before the smooth scroll; onPageSelected sets it again once the
                // page changes.
                selectedIndex = position;
                viewPager.setCurrentItem(position, true);
            }
        });
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                NBSEventTraceEngine.onPageSelectedEnter(position, this);
                // Falls back to the default title when there is no adapter, no day list or no day
                // at this position.
                if (pageAdapter != null && pageAdapter.getDays() != null && pageAdapter.getDays().get(position) != null) {
                    CalendarDay day = pageAdapter.getDays().get(position);
                    titleView.setTitle(day.formatYearMonth());
                } else {
                    titleView.setTitle(defaultTitle);
                }
                selectedIndex = position;
                pageAdapter.updateSelection(viewMode, selectedIndex, true);
                NBSEventTraceEngine.onPageSelectedExit();
            }

        });
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);

        // CALENDAR_FIRST_COLLECTION_DAY must be in yyyy-MM-dd form. A parse failure is only
        // printed, which leaves firstCollectionDay null.
        if (getArguments() != null) {
            String dayString = getArguments().getString("CALENDAR_FIRST_COLLECTION_DAY");
            if (StringUtils.isNotEmpty(dayString)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date day = format.parse(dayString);
                    firstCollectionDay = CalendarDay.fromDate(day);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // An absent or unknown JUMP_TO value resolves to collection in parseJumpType.
            jumpType = parseJumpType(getArguments().getString("JUMP_TO"));
        }

        // initialize adapter
        pageAdapter = new CalendarPageAdapter(this, viewMode, jumpType,dataLoader);
        // Setting the adapter here means the pager has an adapter before loadCalendar runs.
        viewPager.setAdapter(pageAdapter);
    }

    /**
     * Takes the second dash-separated field of dateString as a one-based month. For example, a
     * string whose second field is "07" gives month 7, which selects the first page whose
     * zero-based month is 6. A null string, one with no dash or one with a month of 0 or less
     * keeps the current selection. The tabs are rebuilt in every case.
     */
    public void jumpToMonth(String dateString) {
        titleView.getRightTv().setVisibility(View.VISIBLE);
        int month = 0;
        if (dateString != null && dateString.contains("-")) {
            String[] dateStringArray = TextUtils.split(dateString, "\\-");
            if (dateStringArray != null && dateStringArray.length >= 2) {
                month = StringUtils.toInt(dateStringArray[1]);
            }
        }
        if (month > 0) {
            selectMonth(month);
        }
        refreshCalendar();
        // The guide is shown once per key and points at the tab indicator, offset 15 dp.
        if (!GuideManager.getInstance().hasShown("CALENDAR_GUIDE_349")) {
            GuideManager.GuideBuilder builder = new GuideManager.GuideBuilder(getActivity(), getView(), "CALENDAR_GUIDE_349", R.drawable.fresh_guide_calendar);
            builder.setTarget(pageIndicator).setOffsetX(DensityUtil.dpToPx(15.0F));
            GuideManager.getInstance().show(builder.build());
        }
    }

    /**
     * Compares months only, not years, so the earliest page with that month wins. If no page
     * matches, selectedIndex is left unchanged.
     */
    private void selectMonth(int month) {
        for (int index = 0; index < pageAdapter.getDays().size(); index++) {
            CalendarDay calendarDay = pageAdapter.getDays().get(index);
            if (calendarDay.getMonth() + 1 == month) {
                selectedIndex = index;
                break;
            }
        }
    }

    /**
     * Builds one tab per day in the adapter, labelled with formatMonth and tagged with its index,
     * then refreshes the pager and moves it to selectedIndex.
     */
    private void refreshCalendar() {
        ArrayList<PageTab> tabs = new ArrayList<PageTab>();
        ArrayList<CalendarDay> days = pageAdapter.getDays();
        for (int index = 0; index < days.size(); index++) {
            String yearMonth = days.get(index).formatMonth();
            tabs.add(new PageTab(yearMonth, index));
        }
        pageIndicator.setTabs(tabs, null);
        pageAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(selectedIndex);
        // Centering is posted instead of being called at once, so it runs after the current UI
        // work, once the new tabs are in place.
        postRunable(new Runnable() {

            @Override
            public void run() {
                pageIndicator.centerSelectedTab(selectedIndex);
            }
        }, 0);
    }

    @Override
    public String getScreenName() {
        return "calendar";
    }

    @Override
    public boolean onKeyBack(boolean isRoot) {
        // When this is the root page, back closes the whole activity instead of going through the
        // base handling.
        if (isRoot) {
            getActivity().finish();
            return true;
        }
        return super.onKeyBack(isRoot);
    }

    /**
     * Sends the mode-change event with a category, a title and an address. The address names the
     * target mode, worked out from viewMode before the toggle.
     */
    private void reportModeChange() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("category", "calendar");
        map.put("title", "model_change");
        if (viewMode == CalendarPagerView.ViewStyle.CALENDAR_GRID) {
            map.put("address", "to_list");
        } else {
            map.put("address", "to_calendar");
        }
        EventTracker.trackEvent("category", "title", "address", null, map);
    }

    /**
     * Matches param exactly (case-sensitive) against each TabType's value. Null, empty or
     * unmatched input falls back to collection.
     */
    private CalendarPagerView.TabType parseJumpType(String param) {
        if (StringUtils.isNotEmpty(param)) {
            CalendarPagerView.TabType[] values = CalendarPagerView.TabType.values();
            for (CalendarPagerView.TabType type : values) {
                if (param.equals(type.getValue())) {
                    return type;
                }
            }
        }
        return CalendarPagerView.TabType.collection;
    }

}
