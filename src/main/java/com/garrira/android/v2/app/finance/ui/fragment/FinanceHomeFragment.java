/*
 * Runs the finance home screen: a pager of category pages, with a tab strip that takes the place
 * of the title bar's title. Data arrives through setCategories, which keeps only the five known
 * category ids, builds the adapter, attaches the tab strip, jumps to a requested category if there
 * is one and may show a one-time guide over the P2P tab. The fragment tracks its own visibility
 * through hide/show and resume/pause in visibilityState and passes each change on to the current
 * child page. A category request from onTabShow is applied at once if the tabs exist, or else kept
 * in initialTab until setCategories runs.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.HorizonalSlideTab;
import com.garrira.android.finance.R;
import com.garrira.android.guide.GuideManager;
import com.garrira.android.ui.GuideView;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.finance.HomeFinanceTitleJsonModel;
import com.garrira.android.v2.app.api.entity.finance.HomeFinanceTitleJsonModel.HomeFinanceTitleJsonModelEntity;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.invest.DefaultViewFactory;
import com.garrira.android.v2.app.finance.ui.adapter.FinanceHomeAdapter;
import com.garrira.android.v2.app.finance.ui.widget.TouchViewPage;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.listener.FragmentVisibilityListener;
import com.garrira.android.v2.base.listener.HomeTabListener;
import com.garrira.android.v2.base.component.jump.HomeJumpModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class FinanceHomeFragment extends GarriraBaseUIFragment implements ViewPager.OnPageChangeListener,
        EmbedDynamicFrame.ClickInterceptor, HomeTabListener, GuideView.GuideCallback {

    /**
     * Codes 1 to 5 are the values that filterCategories and showP2pGuide compare with entity ids;
     * getId, getTypeId and getCode all return the same code.
     */
    public enum ProductCategory {
        FINANCE(1, "理财"), FUND(2, "基金"), INSURANCE(3, "保险"), STOCK(4, "股票"), P2P(5, "网贷");
        ProductCategory(int code, String name) {
            this.code = code;
            this.name = name;
        }
        public int getId() { return getCode(); }

        public int getTypeId() { return getCode(); }

        public int getCode() {
            return this.code;
        }

        private int code;
        private String name;
    }

    private TouchViewPage viewPager;
    private RelativeLayout container;
    private DefaultViewFactory helper;
    private FinanceHomeAdapter adapter;
    private HorizonalSlideTab tabStrip;
    /**
     * Index of the page last reported as visible; set in setCategories and onPageSelected.
     */
    private int currentPage = 0;
    /**
     * Category code (not a pager position) to select once the tabs exist; 0 means no request.
     */
    private int initialTab = 0;
    // -1: not yet decided, 0: hidden, 1: visible
    private int visibilityState = -1;
    public static String CATEGORY_KEY = "KEY_CATEGORY";
    /**
     * Set once setCategories has built the adapter; onTabShow uses it to decide between selecting
     * now and deferring.
     */
    private boolean tabsReady;
    /**
     * Set when onTabShow arrives before the tabs exist, so that readTabArgument keeps that request
     * instead of overwriting initialTab with the "tab" argument.
     */
    private boolean pendingTabShow;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup parent) {
        parent.setBackgroundColor(getResources().getColor(R.color.color_weak_2));
        View content = inflater.inflate(R.layout.fragment_finance_home, null);
        parent.addView(content);
        viewPager = (TouchViewPage) content.findViewById(R.id.pager_content);
        container = (RelativeLayout) content.findViewById(R.id.container_layout);

        helper = new DefaultViewFactory(getActivity());
        titleView.setLeftVisible(false);//目前一级首页不显示返回按钮
        titleView.setRightVisible(false);
        // The factory gets the container and this fragment as listener, so clicks on its embedded
        // frames reach onEmbedClick.
        helper.setContainer(container);
        helper.setListener(this);

        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Runs last in ensureUI, after any earlier onTabShow may already have stored a category.
        readTabArgument();
    }

    private void readTabArgument() {
        if (!pendingTabShow) {
            Bundle arguments = getArguments();
            // The "tab" argument is a string, and 0 is passed as the fallback, so missing
            // arguments mean no initial category.
            int tab = NumberUtils.parseInt(arguments == null ? null : arguments.getString("tab"), 0);
            initialTab = tab;
        } else {
            // Flips the flag back to false, so only the first UI build after a deferred onTabShow
            // skips the argument.
            pendingTabShow = !pendingTabShow;
        }
    }

    @Override
    public String getScreenName() {
        return "";
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Visible shows refresh the factory without forcing it; both directions are forwarded with
        // byAppVisible true, while page swipes pass false.
        visibilityState = hidden ? 0 : 1;
        if (!hidden) {
            if (helper != null) {
                helper.refresh(this, false);
            }
        }
        notifyPageVisible(currentPage, visibilityState == 1 ? true : false, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only in the undecided state (first resume or after a pause), so a resume while
        // hidden (state 0) does not mark the page visible.
        if (visibilityState == -1) {
            visibilityState = 1;
            notifyPageVisible(currentPage, true, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Returns to -1 only from visible, so the next onResume reports the page visible again; a
        // hidden state of 0 is left as it is.
        if (visibilityState == 1) {
            visibilityState = -1;
            notifyPageVisible(currentPage, false, true);
        }
    }

    private void notifyPageVisible(int position, boolean visible, boolean byAppVisible) {
        // Does nothing before an adapter exists or when the position is out of range; for example,
        // currentPage 0 with zero pages sends nothing.
        if (viewPager != null && viewPager.getAdapter() instanceof FinanceHomeAdapter) {
            FinanceHomeAdapter adapter = (FinanceHomeAdapter) viewPager.getAdapter();
            if (position >= 0 && position < adapter.getCount()) {
                // The child fragment is found through the entity at that position, and only
                // children that implement FragmentVisibilityListener are told.
                Fragment fragment = adapter.getFragment(adapter.getEntity(position));
                if (fragment instanceof FragmentVisibilityListener) {
                    FragmentVisibilityListener listener = (FragmentVisibilityListener)fragment;
                    listener.onFragmentVisibleChanged(visible, byAppVisible);
                }
            }
        }
    }

    @Override
    public boolean onEmbedClick(View view, int button, String tag) {
        // Button 3 forces a refresh through the factory; any other button is ignored, and the
        // method always returns false.
        if (button == 3) {
            helper.refresh(this, true);
        }
        return false;
    }

    public void setCategories(List<HomeFinanceTitleJsonModel.HomeFinanceTitleJsonModelEntity> categories) {
        List<HomeFinanceTitleJsonModel.HomeFinanceTitleJsonModelEntity> filteredData = filterCategories(categories);
        adapter = new FinanceHomeAdapter(getActivity(), this.getChildFragmentManager(), filteredData);
        viewPager.setAdapter(adapter);
        // Reads the position back from the pager after setting the adapter, rather than assuming
        // 0.
        currentPage = viewPager.getCurrentItem();
        setupTabStrip();
        tabsReady = true;
        // With zero pages, nothing is reported unless a pending category changes that below.
        boolean notifyAtOnce = adapter.getCount() > 0;
        if (initialTab != 0) {
            // If the request moved the pager (for example, initialTab 4 found at position 3), the
            // page-change callback reports it instead; if the category is absent or already
            // current, the current page is reported here.
            notifyAtOnce = !selectCategory(initialTab);
            initialTab = 0;
        }
        if (notifyAtOnce) {//if setCurrentItem is called, then don't notify again
            notifyPageVisible(currentPage, true, false);
        }
        showP2pGuide(filteredData);
    }

    //新手蒙层 start
    private void showP2pGuide(List<HomeFinanceTitleJsonModelEntity> entities) {
        // The index i in the filtered list is also used as the child index in the tab container,
        // so the tabs must follow the same order as the entities.
        for (int i = 0; i < entities.size(); i++) {
            if (entities.get(i).id == ProductCategory.P2P.getCode()) {
                // The preference flag stays false until the guide for this key has been shown, and
                // the same key is passed to the builder.
                if (tabStrip != null && !PrefsManagerV2.getInstance().getBoolean("FRESH_GUIDE_P2P")
                        && tabStrip.getTabContainer() != null) {
                    final View anchorView = tabStrip.getTabContainer().getChildAt(i);
                    if (anchorView == null) {
                        continue;
                    }
                    if (getActivity() != null) {
                        // The guide is built 100 ms after posting, and it anchors on the tab view
                        // captured now.
                        tabStrip.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GuideManager.GuideParams guideParams =
                                        new GuideManager.GuideBuilder(getActivity(), getView(), "FRESH_GUIDE_P2P", R.drawable.fresh_guide_p2p)
                                                .setTarget(anchorView)
                                                .setMargin(DensityUtil.dpToPx(40.0f))
                                                .setOffsetX(DensityUtil.dpToPx(5.0f))
                                                .setCallback(FinanceHomeFragment.this)
                                                .setGravity(GuideView.TipPosition.BELOW).build();
                                GuideManager.getInstance().show(guideParams);
                            }
                        }, 100L);
                    }

                }
            }
        }
    }

    /**
     * Keeps entities with ids 1 to 5 in their original order and drops every other id; the input
     * list must not be null, because the for-each loop would throw.
     */
    public List<HomeFinanceTitleJsonModelEntity> filterCategories(List<HomeFinanceTitleJsonModelEntity> entities) {
        List<HomeFinanceTitleJsonModelEntity> filteredData = new ArrayList<HomeFinanceTitleJsonModelEntity>();
        for (HomeFinanceTitleJsonModelEntity entity : entities) {
            if (entity.id == ProductCategory.FINANCE.getCode() || entity.id == ProductCategory.FUND.getCode()
                    || entity.id == ProductCategory.INSURANCE.getCode() || entity.id == ProductCategory.STOCK.getCode()
                    || entity.id == ProductCategory.P2P.getCode()) {
                filteredData.add(entity);
            }
        }
        return filteredData;
    }

    private void setupTabStrip() {
        // The strip is inflated and styled only once; later calls only rebind it to the pager and
        // set it again as the custom title.
        if (tabStrip == null && getActivity() != null) {
            tabStrip = (HorizonalSlideTab) getActivity().getLayoutInflater().inflate(R.layout.page_slide_tab_titleview,
                    null);
            tabStrip.setBackgroundColor(-10720318);
            tabStrip.setTextColorResource(0);
            tabStrip.setTextColor(Color.WHITE);
            tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    16.0f, getActivity().getResources().getDisplayMetrics()));
            tabStrip.setIndicatorColor(Color.WHITE);
            tabStrip.setIndicatorHeight(DensityUtil.dpToPx(2.0f));
            tabStrip.setItemPaddingHorizonal(DensityUtil.dpToPx(14));
            tabStrip.setItemPaddingTop(DensityUtil.dpToPx(8.0f));
            tabStrip.setItemPaddingBottom(DensityUtil.dpToPx(9.0f));
            tabStrip.setTopLineHeight(0);
            tabStrip.setBottomlineHeight(0);
            // The minimum width is 40% of the screen width, for example 432 px on a 1080 px wide
            // screen.
            tabStrip.setMinimumWidth((int) (AppStateCache.getInstance().getScreenWidth() * .4));
            tabStrip.setOnPageChangeListener(this);
        }
        if (tabStrip != null) {
            tabStrip.setViewPager(viewPager);
            if (titleView != null) {
                titleView.setCustomTitle(tabStrip);
            }
        }
    }

    public int getTabCount() {
        // Returns 0 until setupTabStrip has created the strip.
        return tabStrip != null ? tabStrip.getTabItemCount() : 0;
    }

    public boolean isTabsReady() {
        return tabsReady;
    }

    public void setInitialTab(int tab) {
        initialTab = tab;
    }

    /**
     * Maps a category code to a pager position through the adapter and jumps there without
     * animation; returns true only when the pager actually moved.
     */
    public boolean selectCategory(int category) {
        boolean changed = false;
        if (viewPager != null) {
            FinanceHomeAdapter adapter=(FinanceHomeAdapter)viewPager.getAdapter();
            if (adapter != null) {
                int position = adapter.getPositionById(category);
                if (position != -1 && position != currentPage) {
                    viewPager.setCurrentItem(position, false);
                    changed = true;
                }

            }
        }
        return changed;
    }

    @Override
    public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pos) {
        NBSEventTraceEngine.onPageSelectedEnter(pos, this);
        // The old page is kept before currentPage is overwritten, so the previous page hears that
        // it is hidden before the new page hears that it is visible.
        int pageValue = currentPage;
        currentPage = pos;

        notifyPageVisible(pageValue, false, false);
        notifyPageVisible(currentPage, true, false);

        // Tracks the title of the newly selected page through the adapter field that setCategories
        // built.
        TrackingHelper.trackCategoryTitle("invest_list",
                (String) adapter.getPageTitle(pos));
        NBSEventTraceEngine.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** The fresh guide over the tabs needs nothing done when it shows or hides. */
    @Override
    public void onShow() {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onDoubleClicked() {
    }

    @Override
    public boolean onInterceptShow(HomeJumpModel jump) {
        return false;
    }

    @Override
    public void onTabShow(Bundle args) {
        if (args != null) {
            // Defaults to 1, the FINANCE code, when the bundle has no "titleTypeId".
            int tab = args.getInt("titleTypeId", 1);
            if (isTabsReady()) {
                selectCategory(tab);
            } else {
                // Deferred: readTabArgument will keep this value, and setCategories will apply it
                // once the pages exist.
                pendingTabShow = true;
                setInitialTab(tab);
            }
        }
    }
}
