/*
 * Shows the user's pay-card plans as ViewPager tabs, with one child fragment per plan group, and
 * keeps the selected page in pageIndex across reloads. PayCardRepository loads the plans with the
 * mask view and this fragment. showPlanList then builds the pager adapter, which reads the
 * repository's groups and groupItems, and links the tab indicator. Reloads come from the bus
 * method refreshFromSuccess, which keeps the current page, and from returning from a plan detail,
 * which may carry a new index. A successful login instead sends the user to the home screen's main
 * tab.
 */
package com.garrira.android.v2.app.finance.ui.fragment.paycard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.pageindicator.IndicatorLinearLayout;
import com.garrira.android.common.widget.pageindicator.TabItem;
import com.garrira.android.common.widget.pageindicator.TabPageIndicator;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardPlanListDataModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.app.finance.invest.PayCardRepository;
import com.garrira.android.v2.app.finance.model.paycard.CategoryTabItem;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.bus.BusInterface;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.bus.BusTarget;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import service.garrira.common.LoginConstants;

public class MyPayCardPlanListFragment extends GarriraBaseUIFragment {

    private ViewPager viewPager;
    private TabPageIndicator pageIndicator;
    private GarriraMaskView maskView;
    /**
     * Created in loadPlans and reused by refreshPlans. Its groups and groupItems back both the
     * tabs and the adapter, so they must have the same size, because getCount counts one and
     * getItem indexes the other.
     */
    private PayCardRepository planPresenter;
    /**
     * Selected tab; it starts from the PLAN_LIST_PAGE_INDEX argument, which reads as 0 when
     * absent, and then follows swipes, tab clicks and detail returns.
     */
    private int pageIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerChannel(LoginConstants.loginType, new LoginStateListener() {

            @Override
            public String getKey() {
                return MyPayCardPlanListFragment.class.getName();
            }

            @Override
            public void onLoginResult(LoginResult loginState) {
                switch (loginState.resultCode) {
                case 1:
                    BusFacade.goHomeActivity(MyPayCardPlanListFragment.this.getActivity(), NaviTab.NAVI_MAIN);
                    break;
                }
            }
        });
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup rootView) {
        titleView.setTitle("\u6211\u7684\u5de5\u8d44\u7406\u8d22");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        // Inflated without a parent and added by hand; the layout root is itself the mask view
        // used during loads.
        View view = inflater.inflate(R.layout.fragment_my_paycard_plan, null);
        maskView = (GarriraMaskView) view;
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        pageIndicator = (TabPageIndicator) view.findViewById(R.id.page_indicator);
        rootView.addView(view);
        loadPlans();
        // Registered only after the views exist, since refreshFromSuccess touches viewPager;
        // onDestroy unregisters it.
        EventBus2.getInstance().registerTarget(busListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus2.getInstance().unregister(busListener);
    }

    /**
     * Other components read this through the bus query planClickAndPageIndex and change it only
     * through setPlanClicked.
     */
    private boolean planClicked;

    /**
     * Bus endpoints addressed by string path. The query returns only the planClicked flag, boxed.
     */
    private BusTarget busListener = new BusTarget() {
        @BusInterface("MyPayCardPlanListFragment/refreshFromSuccess")
        public void refreshFromSuccess() {
            refreshPlans(pageIndex);
        }

        @BusInterface("MyPayCardPlanListFragment/planClickAndPageIndex")
        public Boolean planClickAndPageIndex() {
            return isPlanClicked();
        }
    };

    public boolean isPlanClicked() {
        return planClicked;
    }

    public void setPlanClicked(boolean planClicked) {
        this.planClicked = planClicked;
    }

    private void loadPlans() {
        // A missing arguments bundle leaves pageIndex at its current value.
        Bundle args = getArguments();
        if (args != null) {
            pageIndex = args.getInt("PLAN_LIST_PAGE_INDEX");
        }
        planPresenter = new PayCardRepository();
        planPresenter.loadPlanList(maskView, this);
    }

    public void showPlanList(PayCardPlanListDataModel planListData) {
        // Data that arrives after the activity is gone, or null data, is dropped so that no views
        // are touched.
        if (getActivity() == null || getActivity().isFinishing() || planListData == null) {
            return;
        }

        // Each result gets a fresh adapter, and because getItemPosition returns POSITION_NONE,
        // every page is rebuilt instead of reusing old fragments.
        PayCardPlanAdapter adapter = new PayCardPlanAdapter(getChildFragmentManager(), planListData);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pageIndex);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                NBSEventTraceEngine.onPageSelectedEnter(position, this);
                pageIndex = position;
                NBSEventTraceEngine.onPageSelectedExit();
            }
        });

        pageIndicator.setViewPager(viewPager);

        pageIndicator.setOnTabClickListener(new IndicatorLinearLayout.OnTabClickListener() {
            @Override
            public void onTabClick(IndicatorLinearLayout.TabView tabView, int position, TabItem tabItem) {
                selectPage(position);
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
                pageIndex = position;
                NBSEventTraceEngine.onPageSelectedExit();
            }
        });

        // Tabs come from the same repository groups that the adapter reads, so tab i matches page
        // i. The indicator is then told to highlight the restored page.
        pageIndicator.setTabs(planPresenter.groups, null);
        pageIndicator.onPageSelected(pageIndex);
    }

    /**
     * A tab click records the index at once and animates the pager, before the page listeners
     * fire.
     */
    public void selectPage(int position) {
        pageIndex = position;
        viewPager.setCurrentItem(pageIndex, true);
    }

    /**
     * -1 keeps the current page, for example on a detail return without arguments; any other index
     * replaces it before the reload result is shown. Pager views are cleared before reloading.
     */
    public void refreshPlans(int pageIndex) {
        if (pageIndex != -1) {
            this.pageIndex = pageIndex;
        }
        viewPager.removeAllViewsInLayout();
        planPresenter.loadPlanList(maskView, this);
    }

    @Override
    public String getScreenName() {
        return "wage_in_list";
    }

    /**
     * 返回刷新View
     */
    @Override
    public void onBackToTarget(BackModel backModel) {
        if (backModel != null) {
            // Only returns tagged KEY_BACK_PLAN_DETAIL_TO_LIST reload. A present bundle without
            // the index key yields 0, so the first tab.
            if (!TextUtils.isEmpty(backModel.getArgumentTag()) &&
                    "KEY_BACK_PLAN_DETAIL_TO_LIST".equals(backModel.getArgumentTag())) {
                Bundle args = backModel.getArgument();
                int pageIndex = -1;
                if (args != null) {
                    pageIndex = args.getInt("PLAN_LIST_PAGE_INDEX");
                }
                refreshPlans(pageIndex);
            }
        }

    }

    public class PayCardPlanAdapter extends FragmentStatePagerAdapter {

        PayCardPlanListDataModel planListData;

        public PayCardPlanAdapter(FragmentManager fm, PayCardPlanListDataModel planListData) {
            super(fm);
            this.planListData = planListData;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop all existing pages on a data change instead of
            // keeping them in place.
            return PagerAdapter.POSITION_NONE;
        }

        /**
         * Each page gets the group's filter code as LIST_PLAN_TYPE and its plans set directly. The
         * footer flag is allowToAddInvestPlan for the storage-salary group and allowToAddRepayPlan
         * for every other group.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            CategoryTabItem group = planPresenter.groups.get(position);
            args.putString("LIST_PLAN_TYPE", group.filterType.getCode());
            PayCardPlanListItemFragment fragment =
                    (PayCardPlanListItemFragment) Fragment.instantiate(getActivity(),
                            PayCardPlanListItemFragment.class.getName(), args);
            fragment.setPlanList(planPresenter.groupItems.get(group));
            if (group.filterType == FinanceTextHelper.PlanListType.LIST_STORAGE_SALARY) {
                fragment.setShowFooter(planListData.allowToAddInvestPlan);
            } else {
                fragment.setShowFooter(planListData.allowToAddRepayPlan);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows groupItems, while getItem indexes groups.
            return planPresenter.groupItems.size();
        }
    }

}
