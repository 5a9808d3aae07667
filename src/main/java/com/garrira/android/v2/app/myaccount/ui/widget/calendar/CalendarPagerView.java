/*
 * Shows one month of collection (收款) and repayment (还款) schedules in either a calendar-grid layout
 * or a flat list layout, all inside a single reusable ListView. bind() stores the collaborators,
 * the starting tab and the style. setCalendarData() stores a new model and calls rebuild(), which
 * fills a shared header LinearLayout through buildMonthView() or buildListMode() and pushes rows
 * into one CalendarListAdapter through setListData(). Grid day taps come back through onDayClick()
 * into showDayInfo(), tab switches reload the rows for the current tab, and row taps go to
 * handleItemClick(), which picks a navigation target by item type. Scroll callbacks estimate how
 * far the list has moved in order to show or hide a bouncing back-to-top button, and rebuild()
 * resets that bookkeeping.
 */
package com.garrira.android.v2.app.myaccount.ui.widget.calendar;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.investdetail.BXiangListController;
import com.garrira.android.myaccount.investdetail.EXiangListController;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.myaccount.BXianInvestDetailJsonModel;
import com.garrira.android.v2.app.api.entity.myaccount.CalendarJsonModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.ui.widget.MultiHeaderTitleView;
import com.garrira.android.v2.app.finance.util.ProductCategory;
import com.garrira.android.v2.app.myaccount.service.MyAccountUtils;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Implements DayClickListener so that each MonthCalendarView built in buildMonthView() can report
 * taps back to this view through onDayClick().
 */
public class CalendarPagerView extends FrameLayout implements MonthCalendarView.DayClickListener {
    //  日历网格模式或列表模式
    public enum ViewStyle {
        CALENDAR_GRID,
        CALENDAR_LIST
    }

    //  选项是收款还是还款
    public enum TabType {
        /**
         * The int value doubles as the index of the matching MultiHeaderTitleView.TabItem, so the
         * tab selection listeners map a tapped item back to an enum constant by comparing
         * item.index with getValue().
         */
        collection("collection", "收款", 1),
        repayment("repayment", "还款", 2);

        private String code;
        private String label;
        private int value;

        TabType(String code, String label, int value) {
            this.code = code;
            this.label = label;
            this.value = value;
        }

        public String getCode() {
            return code;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Only stored by bind() and handed out by getLoadingLayout(); nothing in this view shows or
     * hides it.
     */
    private GarriraMaskView loadingLayout;

    //日历格子View
    private MonthCalendarView monthView;

    //列表头部容器
    private LinearLayout headerLayout;
    /**
     * Null until setCalendarData() runs. While it is null, grid mode shows no rows and list mode
     * falls through to the empty state.
     */
    private CalendarJsonModel calendarData;

    private View listModeHeader;
    private TabAndAbstractInfoView tabAndInfoView;

    private ListView listView;
    private CalendarListAdapter adapter;

    /**
     * Default height assumes six week rows under the week header; bind() replaces it with the
     * exact row count for the bound month via updateGridHeight().
     */
    private int gridHeight = MonthCalendarView.WEEK_HEADER_HEIGHT + MonthCalendarView.ROW_HEIGHT * 6;
    private CalendarDay firstViewDay;

    /**
     * Stays false until setCalendarData() runs, which separates "no data loaded yet" from "data
     * loaded but no records": the no-record views are only shown once it is true.
     */
    private boolean hasData;

    private MyAccountUtils myAccountUtils;
    /**
     * Last object passed to handleItemClick(), stored even when the object leads to no navigation,
     * and readable or replaceable through the getter and setter below.
     */
    private Object currentClickItem;

    private ViewStyle viewStyle = ViewStyle.CALENDAR_GRID;

    // 当前Tab标签
    private TabType tabType = TabType.collection;
    // Tab标签默认显示类型
    private TabType defaultTabType;
    /**
     * The same two TabItem objects are reused by every updateTabTitles() call in both modes; only
     * their text is rewritten before they are handed back to a title view.
     */
    private ArrayList<MultiHeaderTitleView.TabItem> tabItems = new ArrayList<>();
    // 当前选中的时间，默认展示的时间
    private String selectedDateText;

    public CalendarPagerView(Context context) {
        super(context);
    }

    public CalendarPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 初始化
    public void bind(GarriraMaskView l, MyAccountUtils myAccountUtils, TabType type, ViewStyle style, CalendarDay firstViewDay) {
        this.updateGridHeight(firstViewDay);
        this.loadingLayout = l;
        this.myAccountUtils = myAccountUtils;
        this.tabType = type;
        this.defaultTabType = type;
        this.viewStyle = style;
        this.firstViewDay = firstViewDay;
    }

    /**
     * Does nothing when the style is unchanged. Otherwise it rebuilds the header and rows for the
     * new style and jumps to the first row, but only when the adapter has at least one entry.
     */
    public void updateViewStyle(ViewStyle viewStyle) {
        if (this.viewStyle != viewStyle) {
            this.viewStyle = viewStyle;
            rebuild();
            //切换时滚动到顶部
            if(this.listView != null && this.listView.getAdapter() != null && this.listView.getAdapter().getCount() > 0) {
                this.listView.setSelection(0);
            }
        }
    }

    //显示数据
    public void setCalendarData(CalendarDay firstViewDay, CalendarJsonModel calendarData, ViewStyle viewStyle) {
        // Each new data set starts from a clean state: the current tab returns to the bound
        // default and the selected day is cleared, so buildMonthView() picks the default day for
        // this month again.
        this.setBackgroundResource(R.color.color_weak_2);
        this.firstViewDay = firstViewDay;
        this.calendarData = calendarData;
        this.hasData = true;
        this.viewStyle = viewStyle;
        this.tabType = defaultTabType;
        this.selectedDateText = "";
        this.rebuild();
    }

    /**
     * Turns scroll tracking off first, so the onScroll callbacks fired while views are removed and
     * re-added do not move the back-to-top bookkeeping. resetState() at the end turns it back on.
     * removeAllViewsInLayout() also detaches the back-to-top button, which showBackToTop() re-adds
     * when it is needed.
     */
    private void rebuild() {
        trackScroll = false;
        this.hideBackToTop();
        removeAllViewsInLayout();
        if (listView == null) {
            // The ListView is inflated only once and reused across rebuilds. It is added back as
            // the only child before the header content is rebuilt.
            listView = (ListView) LayoutInflater.from(getContext())
                .inflate(R.layout.mixed_month_view_list, null);
        }
        this.addView(listView);
        // Both listeners are set again on every rebuild, each replacing the previous one on the
        // same ListView.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // The item is read from the parent's adapter rather than from the adapter field,
                // because the positions reported by the list include the header row.
                CalendarPagerView.this.handleItemClick(parent.getAdapter().getItem(position));
                NBSEventTraceEngine.onItemClickExit();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstItem, int visibleCount, int totalCount) {
                // Ignored while a rebuild is in progress; resetState() turns tracking back on.
                if(trackScroll) {
                    onListScrolled(firstItem);
                }
            }
        });

        // The header container is created once and kept. Each build method empties and refills it,
        // and setListData() attaches it as the list header the first time.
        if (headerLayout == null) {
            headerLayout = new LinearLayout(getContext());
            headerLayout.setPadding(0, DensityUtil.dip2px(10), 0, 0);
            headerLayout.setOrientation(LinearLayout.VERTICAL);
        }
        // The style decides what goes into the header. Both branches end by setting the list rows
        // through setListData().
        if (viewStyle == ViewStyle.CALENDAR_GRID) {
            buildMonthView();
        } else {
            buildListMode();
        }
        // The header content has just changed height, so the scroll estimate and the back-to-top
        // button are reset to the top-of-list state.
        resetState();
    }

    /**
     * Created lazily on the first showBackToTop() call, together with its layout params.
     */
    private View backToTopButton;
    FrameLayout.LayoutParams backToTopParams;

    /**
     * Builds a 50dp square button anchored bottom-right with 15dp and 25dp margins. A tap jumps
     * the list to its first row, then posts resetState() so the reset runs after the current click
     * handling and the jump, leaving the scroll estimate at zero and the button hidden.
     */
    private void initBackToTop() {
        backToTopButton = new View(getContext());
        backToTopButton.setBackgroundResource(R.drawable.backtotop);
        backToTopButton.setVisibility(View.GONE);
        backToTopParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(50), DensityUtil.dip2px(50));
        backToTopParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        backToTopParams.rightMargin = DensityUtil.dip2px(15);
        backToTopParams.bottomMargin = DensityUtil.dip2px(25);

        backToTopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if(listView != null) {
                    listView.setSelection(0);
                }
                CalendarPagerView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        resetState();
                    }
                });
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    //  第一个item上次记录的顶部距离
    int firstChildTop;
    //  列表当前滚动距离
    int scrolledDistance;
    //  列表内当前顶部元素
    View firstChild;
    //  最后一个顶部可见元素位置
    int lastFirstVisibleItem;
    //  列表可见高度
    int visibleListHeight = DensityUtil.getScreenHeight();

    /**
     * Set false by rebuild() and back to true by resetState(); the scroll listener only forwards
     * callbacks while it is true.
     */
    boolean trackScroll = true;

    /**
     * Estimates the scrolled distance without reading scroll offsets: each time the top child view
     * changes, the new top child's height is added when the first position did not decrease and
     * subtracted otherwise. For example, with 80px rows and a visible height of 1600px, twenty
     * such changes while scrolling up reach the threshold and show the button.
     */
    private void onListScrolled(int first) {
        // The screen height minus the list's top in the window is measured once. For example, a
        // list starting at y=300 on a 1920px screen gives 1620px.
        if (visibleListHeight == DensityUtil.getScreenHeight()) {
            int[] p = new int[2];
            listView.getLocationInWindow(p);
            visibleListHeight = DensityUtil.getScreenHeight() - p[1];
        }

        // The ListView recycles its child views, so a different object at child index 0 means a
        // different row now sits at the top. Scrolling back down subtracts heights and clamps the
        // total at zero, and forces it to zero once position 0 is visible again.
        if (listView.getChildAt(0) != firstChild) {
            // 第一个元素变了，说明发生了滚动
            firstChild = listView.getChildAt(0);

            //  上次最后一个顶部可见元素位置 和 最后顶部可见元素位置 比较，向上滑动-向下增加高度 向下滑动-向上减小高度
            if (first >= lastFirstVisibleItem) {
                // 向上滚动
                scrolledDistance += firstChild.getHeight();
            } else {
                // 向下滚动
                scrolledDistance -= firstChild.getHeight();
                if (scrolledDistance < 0 || first == 0) {
                    scrolledDistance = 0;
                }
            }
            lastFirstVisibleItem = first;

            // 重置
            firstChildTop = 0;

        } else if (firstChild != null && first == 0) {
            // While the header row is still the first visible item, its top offset is compared
            // with the previous callback. A smaller top means the list moved up, and the header's
            // own height is used as the distance, so a header taller than the visible area can
            // show the button on its own.
            if (firstChild.getTop() < firstChildTop) {
                // 正在向上滚动
                scrolledDistance = firstChild.getHeight();
            } else {
                scrolledDistance = 0;
            }
            // Saved for the next callback's comparison. The branch above that handles a changed
            // top child sets this back to zero.
            firstChildTop = firstChild.getTop();
        }
        // 滚动距离超过一屏，显示回到顶部按钮
        if (scrolledDistance >= visibleListHeight) {
            // The button is shown once the estimate reaches one visible list height and hidden
            // again below it.
            showBackToTop();
        } else {
            // 否则隐藏
            hideBackToTop();
        }
    }

    /**
     * Created once on first use and shared by every show of the button.
     */
    private Animation backToTopAnimation;

    /**
     * Acts only when the button is not already visible, so the bounce does not restart on every
     * scroll callback. Removing and then adding the button keeps it from being added twice and
     * places it last among the children, above the list.
     */
    private void showBackToTop() {

        if (backToTopAnimation == null) {
            initBackToTopAnimation();
        }

        if (backToTopButton == null || backToTopParams == null) {
            initBackToTop();
        }

        if (backToTopButton != null && backToTopButton.getVisibility() != View.VISIBLE) {

            removeView(backToTopButton);
            addView(backToTopButton, backToTopParams);

            backToTopButton.startAnimation(backToTopAnimation);

            backToTopButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scales the button from nothing to full size around its own centre over 1200 ms, with a
     * bounce at the end.
     */
    private void initBackToTopAnimation() {
        backToTopAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,
            ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
            ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        backToTopAnimation.setDuration(1200);
        BounceInterpolator bounceInterpolator = new BounceInterpolator();
        backToTopAnimation.setInterpolator(bounceInterpolator);
    }

    private void hideBackToTop() {
        // Stops any running bounce before hiding the button. The button stays attached until the
        // next rebuild removes it.
        if (backToTopButton != null && backToTopButton.getVisibility() != GONE) {
            backToTopButton.clearAnimation();
            backToTopButton.setVisibility(GONE);
        }
    }

    /**
     * Runs the same routing as a row tap for an object supplied by the caller, for example the
     * value returned by getCurrentClickItemData().
     */
    public void refreshClickedItem(Object object) {
        handleItemClick(object);
    }

    /**
     * Null is ignored and leaves the stored item unchanged. Investment items are tracked and open
     * their schemaUrl when it is not empty. Loan items are routed by productCategory: BIANXIANTONG
     * goes to myAccountUtils with this view, WYEX opens the cash-flow detail, and any other
     * category opens its schemaUrl or shows a toast. Objects of any other type are stored but
     * trigger nothing.
     */
    public void handleItemClick(Object object) {
        if (object == null) {
            return;
        }
        this.currentClickItem = object;
        if (object instanceof CalendarJsonModel.InvestmentPlanItemsEntity) {
            CalendarJsonModel.InvestmentPlanItemsEntity investment = (CalendarJsonModel.InvestmentPlanItemsEntity) object;
            trackListClick();
            if (StringUtils.isNotEmpty(investment.schemaUrl)) {
                JumpRouter.openUrl(GarriraUtils.findActivityContext(getContext(), 20), investment.schemaUrl);
            }
        } else if (object instanceof CalendarJsonModel.LoanPlanItems) {
            CalendarJsonModel.LoanPlanItems loan = (CalendarJsonModel.LoanPlanItems) object;
            // Only investment taps are sent to trackListClick(); loan taps are not tracked.
            if (ProductCategory.BIANXIANTONG.getCode().equals(loan.productCategory)) {
                myAccountUtils.openBianXianTong(loan.loanId, this);
            } else if (ProductCategory.WYEX.getCode().equals(loan.productCategory)) {
                EXiangListController.openCashFlowDetail(GarriraUtils.findActivityContext(getContext(), 20), loan.loanId);
            } else {
                if (StringUtils.isNotEmpty(loan.schemaUrl)) {
                    JumpRouter.openUrl(ViewUtils.unwrapActivity(getContext()), loan.schemaUrl);
                } else {
                    Toasts.showText("请到我的e享/汇享/变现查看详情");
                }
            }
        }
    }

    /**
     * Returns the last object stored by handleItemClick() or by the setter below, or null if there
     * is none.
     */
    public Object getCurrentClickItemData() {
        return this.currentClickItem;
    }

    /**
     * Replaces the stored item directly, without running any navigation.
     */
    public void setCurrentClickItemData(Object currentClickItem) {
        this.currentClickItem = currentClickItem;
    }

    private void buildMonthView() {
        // A default day is picked only when no day is selected yet and the model belongs to the
        // month being shown. isSameMonth() also counts a missing day or a missing currentMonth as
        // a match.
        if (StringUtils.isEmpty(selectedDateText) && calendarData != null && isSameMonth(firstViewDay, calendarData.currentMonth)) {
            // 当前显示的日历网格对应的月份与数据对应的月份是相同的
            if (tabType == TabType.collection) {
                //  选择收款：进行中、已逾期、已结清
                if (StringUtils.isNotEmpty(calendarData.firstOngoingCollectionDate)) {
                    // Collection tab priority is ongoing, then overdue, then settled. Each later
                    // field is read only while the text is still empty.
                    selectedDateText = calendarData.firstOngoingCollectionDate;
                }
                if (StringUtils.isEmpty(selectedDateText) && StringUtils.isNotEmpty(calendarData.firstOverdueCollectionDate)) {
                    selectedDateText = calendarData.firstOverdueCollectionDate;
                }
                if (StringUtils.isEmpty(selectedDateText) && StringUtils.isNotEmpty(calendarData.firstSettledCollectionDate)) {
                    selectedDateText = calendarData.firstSettledCollectionDate;
                }
            } else if (tabType == TabType.repayment) {
                //  选择还款：已逾期、进行中、已结清
                if (StringUtils.isNotEmpty(calendarData.firstOverdueRepaymentDate)) {
                    // Repayment tab priority is overdue, then ongoing, then settled. For example,
                    // if the overdue date is empty and the ongoing date is set, the ongoing date
                    // is selected even when a settled date is also present.
                    selectedDateText = calendarData.firstOverdueRepaymentDate;
                }
                if (StringUtils.isEmpty(selectedDateText) && StringUtils.isNotEmpty(calendarData.firstOngoingRepaymentDate)) {
                    selectedDateText = calendarData.firstOngoingRepaymentDate;
                }
                if (StringUtils.isEmpty(selectedDateText) && StringUtils.isNotEmpty(calendarData.firstSettledRepaymentDate)) {
                    selectedDateText = calendarData.firstSettledRepaymentDate;
                }
            }
        }
        // A new grid view is built on every grid build, with this view as its day listener and the
        // selected date passed in.
        monthView = new MonthCalendarView(this.getContext(), firstViewDay, calendarData, selectedDateText, this);

        // The grid is given exactly gridHeight pixels of height. The margin params are copied into
        // plain ViewGroup.LayoutParams, so only the width and height carry over.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, gridHeight);
        headerLayout.removeAllViews();
        headerLayout.addView(monthView, new ViewGroup.LayoutParams(params));
        // The month counts as having records when either month map is non-empty.
        boolean hasMonthCollection = calendarData != null && calendarData.oneMonthCollectionMap != null && !calendarData.oneMonthCollectionMap.isEmpty();
        boolean hasMonthRepayment = calendarData != null && calendarData.oneMonthRepaymentMap != null && !calendarData.oneMonthRepaymentMap.isEmpty();
        // There are three outcomes. No data loaded gives a bare grid with no rows. Loaded data
        // with no records in either map adds the no-record view. Otherwise the tab header is added
        // and the selected day is shown.
        if (hasData) {
            if (!hasMonthCollection && !hasMonthRepayment) {
                addNoRecordView();
                setListData(null);
            } else {
                // Converts the enum to a tab position, 0 for collection and 1 for repayment. This
                // is not the TabItem index, which holds the enum's value.
                int tabSelectedIndex = tabType == TabType.collection ? 0 : 1;
                createTabHeader(tabSelectedIndex);
                if (StringUtils.isNotEmpty(selectedDateText)) {
                    showDayInfo(selectedDateText, calendarData);
                } else {
                    setListData(null);
                    tabAndInfoView.setVisibility(GONE);
                }
            }
        } else {
            // 没拿到网络数据的情况不展示列表
            setListData(null);
        }
    }

    /**
     * 根据年 + 月 判断是否相同
     */
    public boolean isSameMonth(CalendarDay day, String baseMonth) {
        // Compares the day's month key with the year-month taken from baseMonth. When either side
        // is missing the method returns true, so missing data never counts as a different month.
        if (day != null && baseMonth != null) {
            return TextUtils.equals(day.getMonthKey(), CalendarUtils.toYearMonth(baseMonth));
        }
        return true;
    }

    private void addNoRecordView() {
        // Inflated without a parent and appended below the grid inside the header container.
        TextView noDataTextView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.calendar_month_no_record, null);
        headerLayout.addView(noDataTextView);
    }

    private void createTabHeader(int tabSelectedIndex) {
        // A fresh tab view is created on every grid build. Its two items start with empty text and
        // take the tab's enum value as their index; updateTabTitles() fills in the real titles
        // once a day is shown.
        tabAndInfoView = new TabAndAbstractInfoView(getContext());
        MultiHeaderTitleView titleView = tabAndInfoView.getMultiHeaderTitleView();
        ArrayList<MultiHeaderTitleView.TabItem> items = new ArrayList<>();
        items.add(new MultiHeaderTitleView.TabItem("", TabType.collection.getValue()));
        items.add(new MultiHeaderTitleView.TabItem("", TabType.repayment.getValue()));
        titleView.setItems(items, tabSelectedIndex);
        headerLayout.addView(tabAndInfoView);
    }

    private void showDayInfo(final String isoDateText, final CalendarJsonModel jsonModel) {
        // Records the date even when the day has no entries. Both per-day maps are read without a
        // null check, so the model is expected to carry both. A day with no entries on either tab
        // leaves the tabs and rows as they were.
        if (jsonModel != null && !StringUtils.isEmpty(isoDateText)) {
            selectedDateText = isoDateText;
            boolean isCollectionListEmpty = jsonModel.collectionMapForOneDay.get(isoDateText) == null || jsonModel.collectionMapForOneDay.get(isoDateText).isEmpty();
            boolean isRepaymentListEmpty = jsonModel.repaymentMapForOneDay.get(isoDateText) == null || jsonModel.repaymentMapForOneDay.get(isoDateText).isEmpty();
            if ((!isCollectionListEmpty) || !isRepaymentListEmpty) {
                if (tabAndInfoView != null) {
                    tabAndInfoView.setVisibility(VISIBLE);
                    // The per-tab counts come from the day's lists and feed the tab titles, for
                    // example collection 3 and repayment 0.
                    int collectionSize = isCollectionListEmpty ? 0 : jsonModel.collectionMapForOneDay.get(isoDateText).size();
                    int repaySize = isRepaymentListEmpty ? 0 : jsonModel.repaymentMapForOneDay.get(isoDateText).size();
                    updateTabTitles(tabAndInfoView.getMultiHeaderTitleView(), collectionSize, repaySize);
                    // The listener is replaced on each day selection and captures that day's date
                    // and model, so a later tab switch reloads the rows for the day currently
                    // shown. Reselecting the current tab is ignored.
                    tabAndInfoView.getMultiHeaderTitleView().setItemSelectListener(new MultiHeaderTitleView.ItemSelectListener() {
                        @Override
                        public void onItemSelected(View view, MultiHeaderTitleView.TabItem item, int index) {
                            if(item.index != tabType.getValue()) {
                                if (item.index == TabType.collection.getValue()) {
                                    tabType = TabType.collection;
                                } else if (item.index == TabType.repayment.getValue()) {
                                    tabType = TabType.repayment;
                                }
                                //  Track Tab change event
                                trackTabChange(tabType, viewStyle);
                                //  update list data
                                CalendarPagerView.this.updateDayList(isoDateText, jsonModel);
                            }
                        }
                    });
                }
                // Fills the header info and the rows for the current tab, whether or not the tab
                // view exists. updateDayList() itself does nothing without it.
                updateDayList(isoDateText, jsonModel);
            }
        }
    }

    /**
     * Rewrites the two shared items as the base label plus a count in parentheses when the count
     * is positive. For counts 3 and 0 this gives "收款(3)" and a plain "还款".
     */
    private void updateTabTitles(MultiHeaderTitleView titleView, int collectionSize, int repaySize) {
        if (titleView != null) {
            // Rebuilds the two shared items if the list does not hold exactly two, so get(0) and
            // get(1) below are always collection and repayment.
            if(tabItems.size() == 0 || tabItems.size() != 2) {
                tabItems.clear();
                tabItems.add(new MultiHeaderTitleView.TabItem("", TabType.collection.getValue()));
                tabItems.add(new MultiHeaderTitleView.TabItem("", TabType.repayment.getValue()));
            }
            MultiHeaderTitleView.TabItem collection = tabItems.get(0);
            MultiHeaderTitleView.TabItem repay = tabItems.get(1);

            StringBuilder title = new StringBuilder();
            title.append("收款");
            if (collectionSize > 0) {
                title.append("(").append(collectionSize).append(")");
            }
            collection.setText(title.toString());

            title.delete(0, title.length());
            title.append("还款");
            if (repaySize > 0) {
                title.append("(").append(repaySize).append(")");
            }

            repay.setText(title.toString());
            // Passing the current tab's position keeps that tab highlighted after the titles
            // change.
            titleView.setItems(tabItems, tabType == TabType.collection ? 0 : 1);
        }
    }

    /**
     * 设置abstractView的数据和列表数据
     */
    private void updateDayList(String isoDateText, CalendarJsonModel jsonModel) {
        if (tabAndInfoView != null) {
            List list = null;
            if (tabType == TabType.collection) {
                if (jsonModel != null && jsonModel.collectionMapForOneDay != null && jsonModel.collectionMapForOneDay.get(isoDateText) != null) {
                    tabAndInfoView.showInfo();
                    tabAndInfoView.getCurrentDateInfoTV().setText(MyAccountUtils.formatDayTitle(isoDateText));
                    if (jsonModel.collectionAbstractForOneDay != null) {
                        tabAndInfoView.setAbstractData(jsonModel.collectionAbstractForOneDay.get(isoDateText));
                    }
                    list = jsonModel.collectionMapForOneDay.get(isoDateText);
                } else {
                    tabAndInfoView.showNoRecord("当日暂无收款");
                }
            } else if (tabType == TabType.repayment) {
                if (jsonModel != null && jsonModel.repaymentMapForOneDay != null && jsonModel.repaymentMapForOneDay.get(isoDateText) != null) {
                    tabAndInfoView.showInfo();
                    tabAndInfoView.getCurrentDateInfoTV().setText(MyAccountUtils.formatDayTitle(isoDateText));
                    if (jsonModel.repaymentAbstractForOneDay != null) {
                        tabAndInfoView.setAbstractData(jsonModel.repaymentAbstractForOneDay.get(isoDateText));
                    }
                    list = jsonModel.repaymentMapForOneDay.get(isoDateText);
                } else {
                    tabAndInfoView.showNoRecord("当日暂无还款");
                }
            }
            setListData(list);
        }

    }


    /**
     * 给ListView设置数据和浮窗title数据
     */
    private void setListData(List dataList) {
        setListData(dataList, null);
    }

    /**
     * Null inputs become an empty list and an empty map, so the adapter never receives null.
     */
    private void setListData(List dataList, HashMap<String, String> indexMap) {
        if (dataList == null) {
            dataList = new ArrayList();
        }
        if (indexMap == null) {
            indexMap = new HashMap<>();
        }

        // The header is attached only once, before the adapter is first set, which older ListView
        // versions require, and it stays attached across rebuilds.
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(headerLayout);
        }
        // The adapter is created on the first call and reused after that; each call hands it the
        // new rows and the group index map.
        if (adapter == null) {
            // On first creation the index map is handed to the adapter through setData, as on
            // later calls.
            adapter = new CalendarListAdapter(getContext(), dataList);
            adapter.setData(dataList, indexMap);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(dataList, indexMap);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 根据该月天数和首日星期计算日历网格高度
     */
    private void updateGridHeight(CalendarDay day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(day.getYear(), day.getMonth(), 1);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives
        // the number of blank cells before the first day.
        int firstDayInWeek = calendar.get(Calendar.DAY_OF_WEEK);

        //  首日前空出的格子数，例如星期一空出一个格子，星期日不空
        int differentCount = firstDayInWeek - 1;
        int todalItemCount = differentCount + calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        int row = 0;
        //   格子数刚好是7的倍数时不需要多一行
        if (todalItemCount % 7 == 0) {
            row = todalItemCount / 7;
        } else {
            row = todalItemCount / 7 + 1;
        }
        gridHeight = row * (MonthCalendarView.ROW_HEIGHT + 0) + MonthCalendarView.WEEK_HEADER_HEIGHT;
    }


    /**
     * 列表显示模式
     */
    private void buildListMode() {
        headerLayout.removeAllViews();
        if (listModeHeader == null) {
            listModeHeader = LayoutInflater.from(getContext()).inflate(R.layout.calendar_list_mode_header, null);
        }
        MultiHeaderTitleView titleView = (MultiHeaderTitleView) listModeHeader.findViewById(R.id.calendar_month_tab_list_mode);
        final View noRecordHeader = listModeHeader.findViewById(R.id.calendar_month_no_record_list);
        final TextView headerNoRecordMsg = (TextView) listModeHeader.findViewById(R.id.calendar_current_tab_no_record);
        final View tabRootContainer = listModeHeader.findViewById(R.id.list_mode_header_root);
        // Restores wrap_content because showEmptyList() may have stretched this view on an earlier
        // build.
        if (noRecordHeader.getLayoutParams() != null) {
            noRecordHeader.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // The summary and tabs are shown only when the model belongs to the month on screen and at
        // least one of the two month lists has entries. Both lists are read without a null check
        // once the model matches.
        boolean isCurrentMonthData = calendarData != null && isSameMonth(firstViewDay, calendarData.currentMonth);
        if (isCurrentMonthData) {
            if (calendarData.collectionForListType.isEmpty() && calendarData.repaymentForListType.isEmpty()) {
                showEmptyList(titleView, tabRootContainer, noRecordHeader, hasData);
            } else {
                titleView.setVisibility(View.VISIBLE);
                tabRootContainer.setVisibility(View.VISIBLE);
                noRecordHeader.setVisibility(View.GONE);
                bindMonthSummary(tabRootContainer, calendarData);
                updateTabTitles(titleView, calendarData.oneMonthCollectionCount, calendarData.oneMonthRepaymentCount);
                // On a real tab change the listener tracks the event and then swaps both the month
                // no-record message and the rows for the new tab.
                titleView.setItemSelectListener(new MultiHeaderTitleView.ItemSelectListener() {
                    @Override
                    public void onItemSelected(View p1, MultiHeaderTitleView.TabItem item, int index) {
                        if(item.index != tabType.getValue()) {
                            if (item.index == TabType.collection.getValue()) {
                                tabType = TabType.collection;
                            } else if (item.index == TabType.repayment.getValue()) {
                                tabType = TabType.repayment;
                            }
                            //  Track Tab change event
                            trackTabChange(tabType, viewStyle);
                            showListHeaderText(headerNoRecordMsg);
                        }
                    }
                });
                // Sets the initial message and rows for the tab that is current when the header is
                // built.
                showListHeaderText(headerNoRecordMsg);
            }
        } else {
            showEmptyList(titleView, tabRootContainer, noRecordHeader, hasData);
        }
        headerLayout.addView(listModeHeader);
    }

    /**
     * Returns the scroll estimate to the top-of-list state. visibleListHeight goes back to its
     * marker value, so it is measured again on the next scroll, tracking is re-enabled, and the
     * button is hidden.
     */
    private void resetState() {
        firstChild = null;
        scrolledDistance = 0;
        visibleListHeight = DensityUtil.getScreenHeight();
        lastFirstVisibleItem = 0;
        trackScroll = true;
        firstChildTop = 0;

        hideBackToTop();
    }

    /**
     * Does nothing without a model. Otherwise it shows the tab-specific month message only when
     * the current tab's month list is empty, and loads that tab's rows together with its group
     * index map, which the adapter receives alongside the rows.
     */
    private void showListHeaderText(TextView headerNoRecordMsg) {
        if (calendarData != null) {
            // 列表模式
            if (headerNoRecordMsg != null) {
                headerNoRecordMsg.setVisibility(View.VISIBLE);
                if (tabType == TabType.repayment && calendarData.repaymentForListType.isEmpty()) {
                    headerNoRecordMsg.setText("当月暂无还款");
                } else if (tabType == TabType.collection && calendarData.collectionForListType.isEmpty()) {
                    headerNoRecordMsg.setText("当月暂无收款");
                } else {
                    headerNoRecordMsg.setVisibility(GONE);
                }
            }
            setListData(tabType == TabType.collection ? calendarData.collectionForListType : calendarData.repaymentForListType,
                tabType == TabType.collection ? calendarData.collectionGroupIndexInfo : calendarData.repaymentGroupIndexInfo);
        }
    }

    /**
     * 展示空列表时数据处理
     */
    private void showEmptyList(MultiHeaderTitleView tabTitleView, View tabContainerRoot, View noRecordHeader, boolean hasData) {
        // Tabs and the summary are hidden. With loaded data the no-record header is shown, and
        // without data nothing is shown; the rows are emptied in both cases.
        tabTitleView.setVisibility(View.GONE);
        tabContainerRoot.setVisibility(View.GONE);
        if (hasData) {
            int[] p = new int[2];
            listView.getLocationOnScreen(p);
            // Stretches the no-record header from the list's top edge to the bottom of the screen;
            // for example, a list at y=400 on a 1920px screen gives 1520px. The p[1] > 0 check
            // skips sizing while the list reports no position on screen yet.
            if (noRecordHeader.getLayoutParams() != null && p[1] > 0) {
                ViewGroup.LayoutParams layoutParams = noRecordHeader.getLayoutParams();
                layoutParams.height = AppStateCache.getInstance().getScreenHeight() - p[1];
            }
            noRecordHeader.setVisibility(View.VISIBLE);
        } else {
            noRecordHeader.setVisibility(View.GONE);
        }
        setListData(null);
    }

    /**
     * Builds one spanned summary per side from the month totals. Each TextView starts hidden and
     * is shown only when its builder ends up non-empty, so a side whose amounts all fail
     * isNonZeroText() stays hidden.
     */
    private void bindMonthSummary(View tabRootContainer, CalendarJsonModel data) {
        if (listModeHeader == null || data == null) {
            return;
        }
        tabRootContainer.setVisibility(View.VISIBLE);
        final TextView collection = (TextView) listModeHeader.findViewById(R.id.list_mode_header_collection);
        collection.setVisibility(View.GONE);
        final TextView repayment = (TextView) listModeHeader.findViewById(R.id.list_mode_header_repayment);
        repayment.setVisibility(View.GONE);

        if (data.collectionMonthMoney != null) {
            SpannableStringBuilder collectionBuilder = new SpannableStringBuilder();
            //   当月待收款
            if (CalendarUtils.isNonZeroText(data.collectionMonthMoney.currentMonthNeedCollectAmount)) {
                // Only the formatted amount, between start and end, gets the larger size and dark
                // colour; the label and unit keep the TextView's own style.
                collectionBuilder.append("当月待收款");
                int start = collectionBuilder.length();
                collectionBuilder.append(NumberUtils.formatDecimal(data.collectionMonthMoney.currentMonthNeedCollectAmount));
                int end = collectionBuilder.length();
                collectionBuilder.append("元");
                int fontSize = getResources().getDimensionPixelSize(R.dimen.textsize_15);
                collectionBuilder.setSpan(new AbsoluteSizeSpan(fontSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int fontBlackColor = getResources().getColor(R.color.color_13334d);
                collectionBuilder.setSpan(new ForegroundColorSpan(fontBlackColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            //   逾期收款
            if (CalendarUtils.isNonZeroText(data.collectionMonthMoney.currentMonthOverdueAmount)) {
                // The overdue amount goes in parentheses on a new line when a pending amount
                // precedes it, and stands alone otherwise. Its closing parenthesis is added when
                // the text contains an opening one.
                if (collectionBuilder.length() > 0) {
                    collectionBuilder.append("\n(已逾期");
                } else {
                    collectionBuilder.append("已逾期");
                }
                int start = collectionBuilder.length();
                collectionBuilder.append(NumberUtils.formatDecimal(data.collectionMonthMoney.currentMonthOverdueAmount));
                int end = collectionBuilder.length();
                if (collectionBuilder.toString().contains("(")) {
                    collectionBuilder.append("元)");
                } else {
                    collectionBuilder.append("元");
                }
                int fontRedColor = getResources().getColor(R.color.color_e4362d);
                collectionBuilder.setSpan(new ForegroundColorSpan(fontRedColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            //   当月已收款
            if (CalendarUtils.isNonZeroText(data.collectionMonthMoney.currentMonthCollectedAmount)) {
                // When earlier text exists, a spacer line set in the small font is inserted before
                // the collected line, so the gap above it is shorter than a full line.
                if (collectionBuilder.length() > 0) {
                    int start = collectionBuilder.length();
                    collectionBuilder.append("\n   ");
                    collectionBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.textsize_8)), start, collectionBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    collectionBuilder.append("\n");
                }
                collectionBuilder.append("当月已收款").append(NumberUtils.formatDecimal(data.collectionMonthMoney.currentMonthCollectedAmount)).append("元");
            }

            if (collectionBuilder.length() > 0) {
                collection.setVisibility(View.VISIBLE);
                collection.setText(collectionBuilder);
            }
        }

        if (data.repaymentMonthMoney != null) {
            SpannableStringBuilder repaymentBuilder = new SpannableStringBuilder();
            //   当月待还款
            if (CalendarUtils.isNonZeroText(data.repaymentMonthMoney.currentMonthNeedRepaymentAmount)) {
                repaymentBuilder.append("当月待还款");
                int start = repaymentBuilder.length();
                repaymentBuilder.append(NumberUtils.formatDecimal(data.repaymentMonthMoney.currentMonthNeedRepaymentAmount));
                int end = repaymentBuilder.length();
                repaymentBuilder.append("元");
                int fontSize = getResources().getDimensionPixelSize(R.dimen.textsize_15);
                repaymentBuilder.setSpan(new AbsoluteSizeSpan(fontSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int fontBlackColor = getResources().getColor(R.color.color_13334d);
                repaymentBuilder.setSpan(new ForegroundColorSpan(fontBlackColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            //   逾期还款
            if (data.repaymentMonthMoney.overdueItems != null && !data.repaymentMonthMoney.overdueItems.isEmpty()) {
                // The overdue block opens a parenthesis only when a pending amount precedes it.
                // Each overdue entry is its title followed by its red amount and a unit, with
                // entries joined by a full-width comma; the parenthesis is closed after the last
                // entry when one was opened.
                if (repaymentBuilder.length() > 0) {
                    repaymentBuilder.append("\n(");
                }
                int tailPosition = data.repaymentMonthMoney.overdueItems.size() - 1;
                for (int index = 0; index <= tailPosition; index++) {
                    CalendarJsonModel.OverdueItemView overdueItem = data.repaymentMonthMoney.overdueItems.get(index);
                    repaymentBuilder.append(overdueItem.title);
                    int start = repaymentBuilder.length();
                    repaymentBuilder.append(NumberUtils.formatDecimal(overdueItem.money));
                    int end = repaymentBuilder.length();
                    repaymentBuilder.append("元");
                    int fontRedColor = getResources().getColor(R.color.color_e4362d);
                    repaymentBuilder.setSpan(new ForegroundColorSpan(fontRedColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (index != tailPosition) {
                        repaymentBuilder.append("，");
                    }
                }

                if (repaymentBuilder.toString().contains("(")) {
                    repaymentBuilder.append(")");
                }
            }
            //   当月已还款
            if (CalendarUtils.isNonZeroText(data.repaymentMonthMoney.currentMonthRepaymentAmount)) {
                // Uses the same small-font spacer line as the collection side before the repaid
                // amount.
                if (repaymentBuilder.length() > 0) {
                    int start = repaymentBuilder.length();
                    repaymentBuilder.append("\n  ");
                    repaymentBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.textsize_8)), start, repaymentBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    repaymentBuilder.append("\n");
                }
                repaymentBuilder.append("当月已还款").append(NumberUtils.formatDecimal(data.repaymentMonthMoney.currentMonthRepaymentAmount)).append("元");
            }

            if (repaymentBuilder.length() > 0) {
                repayment.setVisibility(View.VISIBLE);
                repayment.setText(repaymentBuilder);
            }
        }
    }

    /************************************************* 埋点记录 ***********************************************/

    /**
     * Tab Text 变更
     */
    private void trackTabChange(TabType type, ViewStyle viewStyle) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("category", "calendar");
        if (type == TabType.collection) {
            extra.put("title", "tab_receivable");
        } else {
            extra.put("title", "tab_payable");
        }
        if (viewStyle == ViewStyle.CALENDAR_GRID) {
            extra.put("address", "calendar_mode");
        } else {
            extra.put("address", "list_mode");
        }
        EventTracker.trackEvent("category", "title", "address", null, extra);
    }

    /**
     * 列表点击
     */
    private void trackListClick() {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("category", "calendar");
        extra.put("title", "calender_list_click");
        if (viewStyle == ViewStyle.CALENDAR_GRID) {
            extra.put("address", "calendar_mode");
        } else {
            extra.put("address", "list_mode");
        }
        EventTracker.trackEvent("category", "title", "address", null, extra);
    }

    public ViewStyle getViewContentStyle() {
        return viewStyle;
    }

    public GarriraMaskView getLoadingLayout() {
        return loadingLayout;
    }

    public CalendarDay getFirstViewDay() {
        return firstViewDay;
    }

    @Override
    public void onDayClick(DayCellView dayView, CalendarJsonModel data) {
        CalendarDay day = dayView.getDay();
        showDayInfo(day.formatDate(), data);
        resetState();
    }

    /**
     * Does nothing when the detail is null. Otherwise it copies the loan id, the request time and
     * the two duration fields into the arguments and opens the repayment detail screen. If
     * formatting the request date throws, the error is printed, createdTime is left unset and the
     * screen still opens.
     */
    public void showBXianInvestDetail(long loanId, BXianInvestDetailJsonModel investmentDetail) {
        if (investmentDetail != null) {
            BXiangListController.RepayDetailArgs args = new BXiangListController.RepayDetailArgs();
            args.loanId = loanId;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                args.createdTime = sdf.format(investmentDetail.requestDate);
            } catch (Exception e) {
                e.printStackTrace();
            }

            args.endDuration = investmentDetail.unitOfDuration;
            args.startDuration = investmentDetail.numberOfDuration;
            BXiangListController.openRepayDetail(ViewUtils.getActivity(this), args);
        }
    }
}
