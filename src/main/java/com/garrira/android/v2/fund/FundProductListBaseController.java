/*
 * Hosts the fund product list screen: a tab strip over a pager of per-tab page controllers, a
 * title bar set from the previous page's data, and a dimmed filter overlay. Content arrives as
 * actions through handleAction. "showHeadView" parses and binds tabs, "showFootView" parses month
 * filters and shows the filter bar, and "fullScreanGuide" schedules a one-time guide. The
 * FundPageState in tabModel is shared with the pager adapter and holds the tab items and page
 * controllers that currentIndex selects. onCreateView must run before any action, since it assigns
 * every view the other methods use. Subclasses pick the fund type, which sets the tracking
 * category.
 */
package com.garrira.android.v2.fund;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.HorizonalSlideTab;
import com.garrira.android.common.widget.MaskFrame;
import com.garrira.android.common.widget.WrapGridView;
import com.garrira.android.common.widget.filter.CheckStateHelper;
import com.garrira.android.common.widget.filter.ViewStateCheckable;
import com.garrira.android.common.widget.filter.sort.FilterSortState;
import com.garrira.android.fund.R;
import com.garrira.android.guide.GuideManager;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.h5.tracker.H5Tracker;
import com.garrira.android.v2.app.finance.ui.widget.GuiderHelper;
import com.garrira.android.v2.app.finance.ui.widget.TouchViewPage;
import com.garrira.android.v2.app.finance.ui.widget.filter.StateFundGridFilter;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.fund.controls.FixedIncomeRootView;
import com.garrira.android.v2.fund.controls.FundSortContainer;
import com.garrira.android.v2.fund.filter.FilterFundMaskFrame;
import com.garrira.android.v2.fund.filter.StateFundListFilter;
import com.garrira.android.v2.fund.model.FundPageAdp;
import com.garrira.android.v2.fund.model.FundPageState;
import com.garrira.android.v2.fund.model.FundTabItem;

import extra.view.TitleView;

import java.lang.ref.WeakReference;
import java.util.List;

import jv.util.JVUtility;

import garrira.android.fragment.GarriraBaseFragmentV2;
import garrira.android.widget.ListProgressBar;

import org.json.JSONObject;

import service.garrira.model.GarriraRootVCModel;

/**
 * Base controller for the fund product list pages.
 */
public abstract class FundProductListBaseController extends GarriraBaseFragmentV2 {

    /**
     * Assigned in onCreateView; setProgressVisible starts or finishes it.
     */
    ListProgressBar progressBar;

    protected TitleView titleView;
    protected HorizonalSlideTab tabStrip = null;
    protected TouchViewPage contentPager = null;
    /**
     * Shared with the pager adapter; it holds the parsed tabs, the per-tab page controllers and
     * the month filter data, and it is reset in onDestroy.
     */
    protected FundPageState tabModel = new FundPageState();
    /**
     * Built on the first showListGuide call and reused after that, even if a later call passes
     * different JSON; onKeyBack asks it to consume back presses, and onDestroyView releases it.
     */
    GuiderHelper listGuide = null;
    /**
     * Created in onCreateView with no target; selectTab points it at the current page's sort
     * container, which the filter-mask callbacks read back through getTarget.
     */
    protected TouchAnimationHelper touchHelper = null;

    protected FundPageAdp pageAdapter = null;
    protected FilterFundMaskFrame filterMask = null;
    protected FixedIncomeRootView fixedIncomeRoot;
    /**
     * Index of the active tab, set by selectTab and used to look up that tab's page controller in
     * tabModel.
     */
    protected int currentIndex = 0;

    /**
     * Filled from the previous page's webUrl only when the title bar is shown; getScreenName
     * derives the tracked screen name from it.
     */
    private String currentUrl = "";

    /**
     * tracking event category
     */
    private String category = "fund";  // default is public fund

    /**
     * Chooses the tracking category in the constructor and is passed to the page adapter as its
     * page type.
     */
    public enum FundType {
        /**
         * public fund
         */
        PUBLIC_FUND,
        /**
         * private fund
         */
        PRIVATE_FUND
    }

    /**
     * Maps the fund type to the tracking category: a null type is treated as PUBLIC_FUND, which
     * gives "fund", and PRIVATE_FUND gives "pe".
     */
    public FundProductListBaseController() {
        FundType fundType = getFundType();
        fundType = fundType == null ? FundType.PUBLIC_FUND : fundType;
        switch(fundType) {
            case PUBLIC_FUND:
                category = "fund";
                break;
            case PRIVATE_FUND:
                category = "pe";
                break;
        }
    }

    /**
     * Read by the constructor for the tracking category and by setupPager for the adapter's page
     * type.
     */
    protected abstract FundType getFundType();

    /**
     * Switches to the tab at the given index and binds its sort container.
     */
    protected void selectTab(int index, boolean isTabSwitch, boolean isTabChanged) {
        // Records the index first, then binds the tab only if it has a page controller. The
        // controller gets the touch helper as its web scroll listener, and the helper retargets to
        // the controller's sort container. The sort tabs are rebound with the shared sort and
        // filter listeners, and a load is requested. When isTabSwitch is false, loadCurrentPage
        // makes no request. A missing controller leaves currentIndex changed but binds nothing.
        currentIndex = index;
        FundProductBaseController pageView = tabModel.getControllers().get(currentIndex);
        if (pageView != null) {
            pageView.setJvWebViewScrollerListener(touchHelper);

            touchHelper.attach(pageView.getFundSortContainer(), true);
            pageView.getFundSortContainer().bindTabs(sortTabListener, filterListener, isTabChanged);
            loadCurrentPage(true, isTabSwitch);
        }
    }

    /**
     * Checkable tabs are handed to CheckStateHelper only while the network is up. With no network
     * it shows a toast and returns true, and non-checkable tabs also get true without further
     * handling.
     */
    HorizonalSlideTab.OnTabItemClickListener sortTabListener = new HorizonalSlideTab.OnTabItemClickListener() {
        @Override
        public boolean onTabItemClick(HorizonalSlideTab parent, View tabView, int index, View relativeView, int direction) {
            if (tabView instanceof ViewStateCheckable) {
                if (DensityUtil.isNetworkAvailable(getActivity())) {
                    return CheckStateHelper.onTabItemClick(parent, tabView, index, relativeView, direction);
                } else {
                    Toasts.showText("没有网络，请检查后再试");
                    return true;
                }
            }
            return true;
        }
    };


    /**
     * Asks tabModel to load the current tab and returns its result, but only when byOwner is true;
     * otherwise nothing is requested and the result is false.
     */
    public boolean loadCurrentPage(boolean refreshCondition, boolean byOwner) {
        if (byOwner) {
            return tabModel.requestFilter(currentIndex, refreshCondition);
        }
        return false;
    }

    /**
     * The guide key is per action key, so "x" gives "fund_tab_guider_x". If that guide has not
     * been shown, after the delay it scrolls the tab strip from the first tab to the last and back
     * once. The key is marked only when the animation starts, so it stays unmarked when there is
     * no strip or fewer than two tabs.
     */
    protected void showTabGuide(String actionKey, int delay) {
        final String guideKey = "fund_tab_guider_" + actionKey;
        if (!GuideManager.getInstance().hasShown(guideKey)) {
            GlobalApp.getApp().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the delayed task, because the strip can be released or
                    // lose tabs before it runs.
                    if (tabStrip != null && tabStrip.getTabItemCount() > 1) {
                        tabStrip.animateTabScroll(0, tabStrip.getTabItemCount() - 1, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                GuideManager.getInstance().markShown(guideKey);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The return scroll has no listener, so the guide runs exactly one
                                // round trip.
                                tabStrip.animateTabScroll(tabStrip.getTabItemCount() - 1, 0, null);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                }
            }, delay);
        }
    }

    /**
     * Reacts only to FilterSortState views and always returns false. For state type 4 it drives
     * the filter overlay: checked applies the state to the overlay and unchecked hides it. For any
     * other type it reloads the current tab, and when the view is checked it tracks the sort name
     * under the category.
     */
    ViewStateCheckable.ViewStateListener filterListener = new ViewStateCheckable.ViewStateListener() {

        @Override
        public boolean onViewStateChange(ViewStateCheckable view, int type) {
            ViewStateCheckable.ViewState state = view.getViewState();
            int stateType = state.getStateType();
            if (state instanceof FilterSortState) {
                if (stateType == 4) {
                    if (view.isChecked()) {
                        filterMask.applyFilterState((FilterSortState) state);
                    } else {
                        filterMask.hideWithAnimation();
                    }
                } else {
                    // Posted to the pager's queue so the reload runs after this state-change
                    // callback has returned, not inside it.
                    contentPager.post(new Runnable() {
                        @Override
                        public void run() {
                            loadCurrentPage(false, true);
                        }
                    });

                    if (view.isChecked()) {
                        String handleName = ((FilterSortState) state).getSorts().filterSortName;
                        TrackingHelper.trackCategoryTitle(category, handleName);
                    }
                }
            }
            return false;
        }
    };

    /**
     * Shows the guide only if its key is unmarked, and only after the delay. At that point this
     * activity must be on top of the back stack and the top fragment must be a fund list
     * controller. If the check fails, the key stays unmarked, so a later call can try again.
     */
    protected void showListGuide(JSONObject jsonObject, int delay) {
        final String guideKey = "fund_list_guider_" + jsonObject.optString("guideKey");
        if (!GuideManager.getInstance().hasShown(guideKey)) {
            if (listGuide == null) {
                listGuide = new GuiderHelper(jsonObject);
            }
            GlobalApp.getApp().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //当前activity在栈顶
                    if (((WeakReference) BackStackManager.getBackStack().peek()).get() == getActivity()
                            && FragmentExchanger.getTopFragment(getFragmentManager()) instanceof FundProductListBaseController) {
                        if (listGuide != null) {
                            // On guider message 3 it calls hasGuider with this controller, the
                            // same call onKeyBack makes.
                            listGuide.setListener(new GuiderHelper.GuiderListener() {
                                @Override
                                public void onGuiderEvent(GuiderHelper guider, int message) {
                                    if (message == 3) {
                                        listGuide.hasGuider(FundProductListBaseController.this);
                                    }
                                }
                            });
                            listGuide.show(FundProductListBaseController.this, Integer.MAX_VALUE);
                            GuideManager.getInstance().markShown(guideKey);
                        }
                    }
                }
            }, delay);
        }
    }

/* ----------------------------------------------------------
 * controller main life cycle
  ---------------------------------------------------------*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, and each view is looked up here. Every other method depends
        // on these assignments, so handleAction must not run before this.
        View view = inflater.inflate(R.layout.fund_layout_product_list, null);
        progressBar = (ListProgressBar) view.findViewById(R.id.pb_storelist);
        titleView   = (TitleView) view.findViewById(R.id.fund_list_title);
        tabStrip    = (HorizonalSlideTab) view.findViewById(R.id.lay_top_tabs);
        tabStrip.setBackgroundColor(0xfff8faf9);

        contentPager = (TouchViewPage) view.findViewById(R.id.pager_content);
        // One helper serves as the top touch listener for both the pager and the fixed-income root
        // view.
        touchHelper = new TouchAnimationHelper(null, true);
        contentPager.setTopTouchListener(touchHelper);

        fixedIncomeRoot = (FixedIncomeRootView) view.findViewById(R.id.private_fund_fixed_income);
        fixedIncomeRoot.setTopTouchListener(touchHelper);

        // initViews runs after contentPager is assigned, because it reads the pager's parent to
        // attach the filter overlay.
        setupTitle(titleView);
        initViews();

        Logger.debug("funds", "\n<-========================================================->");
        return view;
    }

    /**
     * Hides the tab strip until tabs are parsed, then attaches the filter overlay to the pager's
     * parent, which must be a RelativeLayout or the cast fails.
     */
    protected void initViews() {
        setupPager(true);
        setupFilterMask((RelativeLayout) contentPager.getParent());
    }



    /**
     * Runs only while filterMask is null, so the overlay is created at most once per view;
     * onDestroyView clears it so a recreated view gets a new one. The overlay fills its parent
     * except for a 40dp bottom margin, starts gone, and hides itself when tapped.
     */
    private void setupFilterMask(RelativeLayout parent) {
        if (filterMask == null) {
            filterMask = new FilterFundMaskFrame(parent.getContext());
            filterMask.setMaskBackgroud(0xaa000000);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int pad = DensityUtil.dpToPx(40);
            lp.bottomMargin = pad;
            parent.addView(filterMask, lp);
            ViewUtils.setVisibility(filterMask, View.GONE);
            filterMask.setMaskFundListener(new FilterFundMaskFrame.FilterMaskListener() {
                @Override
                public void onStateChanged(MaskFrame mask, int newState, int oldState, boolean animation) {
                    // Removes the frame from layout whenever it leaves state 5 or 7.
                    if ((oldState == 5) || (oldState == 7)) {
                        ViewUtils.setVisibility(mask, View.GONE);
                    }
                }

                @Override
                public void onMaskVisibilityChanged(MaskFrame maskView, boolean isVisible) {
                    // When the overlay closes, the selected sort tab of the current container may
                    // hold a type 4 state. If so, the selection is cleared with -1 and the tab's
                    // title is refreshed from the chosen options.
                    if (!isVisible && (touchHelper.getTarget() instanceof FundSortContainer)) {
                        HorizonalSlideTab sortTabs = ((FundSortContainer) touchHelper.getTarget()).getSortTabs();
                        View sortView = sortTabs.getSelectedView();
                        if (sortView instanceof ViewStateCheckable) {
                            FilterSortState state = (FilterSortState) ((ViewStateCheckable) sortView).getViewState();
                            if (state.getStateType() == 4) {
                                sortTabs.setSelection(-1, false);
                                applySelectedState(sortView, state);
                            }
                        }
                    }
                }

                @Override
                public void onFilterItemClick(FilterFundMaskFrame mask, AdapterView<?> view, int index) {
                    // A grid filter click clears the container's grid filter and puts the current
                    // page back on its default sort. A click from any other list skips that step,
                    // and either way the current tab reloads.
                    if (view instanceof WrapGridView) {
                        if (touchHelper.getTarget() instanceof FundSortContainer) {
                            ((FundSortContainer) touchHelper.getTarget()).clearGridFilter();
                            FundProductBaseController pageView = tabModel.getControllers().get(currentIndex);
                            if (pageView != null) {
                                pageView.getFundSortContainer().applyDefaultSort();
                            }
                        }
                    }
                    loadCurrentPage(false, true);
                }

                // For style "1000" it retitles a StateFundListFilter with the display name. For
                // style "1003" it does the same for a StateFundGridFilter when the first checked
                // option is selected, and otherwise resets the title to the fixed theme-filter
                // text. Either retitle returns early, with no tracking, when the display name is
                // null or equals the current label.
                private void applySelectedState(View sortView, FilterSortState state) {
                    if ("1000".equals(state.getSorts().filterSortStyle)) {
                        String stateString = state.getLabel();
                        String newtext = state.getDisplayName(null);
                        if ((newtext == null) || newtext.equals(stateString)) {
                            return;
                        }
                        if (sortView instanceof StateFundListFilter) {
                            state.setTitle(newtext);
                            ((StateFundListFilter) sortView).bindViewState(state, false);
                        }

                        TrackingHelper.trackCategoryTitle(category, newtext);
                    } else if ("1003".equals(state.getSorts().filterSortStyle)) {
                        FilterSortState.SortOption opt = null;
                        List<FilterSortState.SortOption> opts = state.getCheckedOptions();
                        // Only the first checked option decides whether a custom title is shown.
                        if (opts.size() > 0) {
                            opt = opts.get(0);
                        }
                        if ((opt != null) && opt.isSelected()) {
                            String stateString = state.getLabel();
                            String newtext = state.getDisplayName(null);
                            if ((newtext == null) || newtext.equals(stateString)) {
                                return;
                            }
                            if (sortView instanceof StateFundGridFilter) {
                                state.setTitle(newtext);
                                ((StateFundGridFilter) sortView).bindViewState(state, false);
                            }

                            TrackingHelper.trackCategoryTitle(category, newtext);
                        } else if (sortView instanceof StateFundGridFilter) {
                            state.setTitle("主题筛选");
                            ((StateFundGridFilter) sortView).bindViewState(state, false);
                        }
                    }
                }
            });
            filterMask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterMask.hideWithAnimation();
                }
            });
        }
    }

    /**
     * Reads LAST_PAGE_DATA from the arguments. A back button type of 0 shows the back arrow. With
     * style "1" the title is shown, and naviBarBackBtn then overrides the arrow: "0" hides it even
     * after type 0 showed it. Any exception, such as a non-numeric back type or a missing field,
     * is printed and leaves the title as set so far.
     */
    protected void setupTitle(TitleView titleView) {
        Bundle args = getArguments();
        String lastPage = args.getString("LAST_PAGE_DATA");
        GarriraRootVCModel model = new GarriraRootVCModel();
        try {
            JSONObject lastPageJSO = JVUtility.STRING_TO_JSON_OBJECT(lastPage);
            model.modelFromJsonObject(lastPageJSO);

            if (Integer.parseInt(model.naviBarBackBtnType) == 0) {
                titleView.setLeftVisible(true);
            }
            if (model.naviBarStyle.equals("1")) {
                titleView.setVisibility(View.VISIBLE);
                if (model.naviBarBackBtn.equals("0")) {
                    titleView.setLeftVisible(false);
                } else {
                    titleView.setLeftVisible(true);
                }
                titleView.setTitle(model.naviBarTitle);

                currentUrl = model.webUrl;
                // Rewrites naviBarStyle to "0" in the same JSON object before it is handed to
                // tabModel.
                lastPageJSO.put("naviBarStyle", "0");
                tabModel.setLastPageData(lastPageJSO);
            } else {
                titleView.setVisibility(View.GONE);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * The adapter is created once and reused on later calls, only its page type is set here, and
     * passing true hides the tab strip.
     */
    protected void setupPager(boolean gone) {
        if (gone) {
            tabStrip.setVisibility(View.GONE);
        }
        if (pageAdapter == null) {
            pageAdapter = new FundPageAdp(this, tabModel);
            pageAdapter.setPageType(getFundType());
        }
        contentPager.setAdapter(pageAdapter);
    }

    /**
     * With at least one tab, it refreshes the adapter, links the strip to the pager and shows the
     * strip only for two or more tabs. It then jumps to the index without animation. A page change
     * selects that tab and loads it, and tracks its title when the position is in range. With no
     * tabs the strip is hidden.
     */
    protected void bindTabs(int index) {
        int size = tabModel.getTabItems().size();
        if (size > 0) {
            pageAdapter.notifyDataSetChanged();
            tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    selectTab(position, true, true);

                    List<FundTabItem> tabItems = tabModel.getTabItems();
                    if (tabItems != null) {
                        if (position >= 0 && position < tabItems.size()) {
                            FundTabItem tabItem = tabItems.get(position);
                            TrackingHelper.trackCategoryTitle(category, tabItem.getTitle());
                        }
                    }
                }
            });
            tabStrip.setViewPager(contentPager);
            ViewUtils.setVisibility(tabStrip, size > 1 ? View.VISIBLE : View.GONE);
            contentPager.setCurrentItem(index, false);
        } else {
            ViewUtils.setVisibility(tabStrip, View.GONE);
        }
    }

    /**
     * show filter bar
     */
    private void showFilterBar() {
        // Skipped when the touch helper already has animations or tabModel has no month data.
        // Otherwise it preselects the sub tab unless the index is -1. It then reselects the
        // current tab, which loads it, and gives the helper slide-in and slide-out animations.
        if (!touchHelper.hasAnimations() && tabModel.hasMonthData()) {
            int subIndex = tabModel.getSelectedSubIndex();
            if (subIndex != -1) {
                FundProductBaseController pageView = tabModel.getControllers().get(currentIndex);
                if (pageView != null) {
                    pageView.getFundSortContainer().selectTab(subIndex);
                }
            }
            selectTab(currentIndex, true, false);
            Animation in = AnimationUtils.loadAnimation(this.getActivity(), R.anim.slide_in_from_bottom);
            Animation out = AnimationUtils.loadAnimation(this.getActivity(), R.anim.slide_out_to_bottom);
            touchHelper.setAnimations(in, out);
        }
    }


    /**
     * For the tab and filter actions the return value is the parse result. "fullScreanGuide"
     * returns false even though a guide is scheduled, and unknown actions return false.
     */
    public boolean handleAction(String action, JSONObject requestObject) {
        boolean handled = true;

        //tab
        if ("showHeadView".equalsIgnoreCase(action)) {
            boolean result = tabModel.parseTabs(requestObject);
            if (result) {
                // On a successful parse, tabs bind at the parsed selected index and the tab guide
                // is scheduled after 100 ms, keyed by animationKey.
                bindTabs(tabModel.getSelectedTabIndex());
                showTabGuide(requestObject.optString("animationKey"), 100);
            }
            handled = result;
        }
        //filter bar
        else if ("showFootView".equalsIgnoreCase(action)) {
            boolean result = tabModel.parseMonthFilters(requestObject);
            if (result) {
                showFilterBar();
            }
            handled = result;
        } else if ("fullScreanGuide".equalsIgnoreCase(action)) {
            showListGuide(requestObject, 50);
            handled = false;
        } else {
            handled = false;
        }
        return handled;
    }

    public FundPageState getTabModel() {
        return tabModel;
    }


    @Override
    public boolean onKeyBack(boolean byBackPressed) {
        boolean handled = (listGuide != null);
        if (handled) {
            handled = listGuide.hasGuider(this);
        }
        if (!handled && filterMask != null && filterMask.isMaskVisible()) {
            filterMask.hideWithAnimation();
            handled = true;
        }
        return handled || super.onKeyBack(byBackPressed);
    }

    @Override
    public void onDestroyView() {
        // Detaches listeners, tab items, adapters and the touch target, then drops each view
        // reference. Later calls such as getContentPager or getSortHelper return null until
        // onCreateView runs again.
        super.onDestroyView();
        if (listGuide != null) {
            listGuide.release();
            listGuide = null;
        }

        if (tabStrip != null) {
            tabStrip.setOnPageChangeListener(null);
            tabStrip.setTabItems(null, 0);  //clear child's tab
            tabStrip.setViewPager(null);
            tabStrip.setTabClickListener(null);
            tabStrip = null;
        }
        if (contentPager != null) {
            contentPager.setTopTouchListener(null);
            PagerAdapter adapter = contentPager.getAdapter();
            if (adapter instanceof FundPageAdp) {
                ((FundPageAdp) adapter).release();
            }
            contentPager.setAdapter(null);

            contentPager = null;
        }
        if (touchHelper != null) {
            touchHelper.attach(null, false);
            touchHelper = null;
        }
        filterMask = null;
    }

    @Override
    public void onDestroy() {
        // tabModel is set at construction, so the reset and the dropped guide reference run on
        // each destroy.
        super.onDestroy();
        if (tabModel != null) {
            tabModel.reset();
            listGuide = null;
            System.gc();
        }
    }


    /**
     * Returns true whether the bar is started or finished.
     */
    public boolean setProgressVisible(boolean visible) {
        if (visible) {
            progressBar.start();
        } else {
            progressBar.finish();
        }
        return true;
    }


    @Override
    public String getScreenName() {
        // Uses the web URL stored by setupTitle, which stays empty when the title bar is hidden.
        return H5Tracker.getPathTail(currentUrl);
    }

    /**
     * Returns the same helper the pages scroll through; it is null after onDestroyView.
     */
    public TouchAnimationHelper getSortHelper() {
        return touchHelper;
    }

    public TouchViewPage getContentPager() {
        return contentPager;
    }

    public HorizonalSlideTab getTabStrip() {
        return tabStrip;
    }

    public FixedIncomeRootView getFixedIncomeRoot() {
        return fixedIncomeRoot;
    }
}
