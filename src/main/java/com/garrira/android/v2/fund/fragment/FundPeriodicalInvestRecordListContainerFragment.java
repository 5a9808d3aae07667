/*
 * Shows a user's periodical investment plans in two pager tabs, one for plans in progress and one
 * for ended plans, from a single request whose result is split between the two tabs. onCreate
 * reads the optional "status" argument and registers a user-switch watcher. ensureUI builds or
 * reuses both page fragments, wires this class as their refresh listener, and then calls
 * loadData(false). A pull-down in either tab comes back through onRefresh as loadData(true). That
 * call refreshes both tabs and the tab titles, then ends the pull indicator on both tabs instead
 * of dismissing the loading dialog.
 */
package com.garrira.android.v2.fund.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.fund.R;
import com.garrira.android.v2.app.api.entity.fund.FundPeriodicalInvestRecordListJsonModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.ui.widget.PagerSlidingTabStrip;
import com.garrira.android.v2.app.finance.ui.widget.TouchViewPage;
import com.garrira.android.v2.app.finance.util.TitleBarHelper;
import com.garrira.android.v2.app.finance.util.UserSwitchWatcher;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.fund.about.DingtouHelpLauncher;
import com.garrira.android.v2.fund.api.FundApi2;
import com.garrira.android.v2.fund.biz.PeriodicalInvestManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class FundPeriodicalInvestRecordListContainerFragment extends GarriraBaseUIFragment implements View.OnClickListener,FundPeriodicalInvestRecordListFragment.OnRefreshListener{

    /**
     * Passed to setBackCustomTag in onCreate, so back navigation can address this screen by this
     * string.
     */
    public static String TAG = "FundPeriodicalInvestRecordListContainerFragment";
    private TouchViewPage viewPager;
    /**
     * Backing list for TabPagerAdapter: index 0 is the in-progress page and index 1 the ended
     * page, rebuilt on each ensureUI.
     */
    public List<Fragment> fragments = new ArrayList<>();
    private PagerSlidingTabStrip tabStrip;
    /**
     * Initial tab titles ("in progress", "ended"); after a successful load the strip's titles are
     * replaced with versions that carry counts.
     */
    private String[] tabTitles = {"进行中", "已结束"};
    private FundPeriodicalInvestRecordListFragment inProgressFragment;
    private FundPeriodicalInvestRecordListFragment endedFragment;
    private UserSwitchWatcher backCallback;
    /**
     * Optional "status" argument, forwarded unchanged to each tab's showEmptyView, where "off"
     * disables the empty-state button.
     */
    private String status;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBackCustomTag(TAG);

        Bundle arguments = getArguments();
        if (arguments != null) {
            status = arguments.getString("status");
        }

        // A true flag reloads both lists with the loading dialog; false jumps to the main home tab
        // instead.
        backCallback = new UserSwitchWatcher<FundPeriodicalInvestRecordListContainerFragment>(this, getClass().getName(), new UserSwitchWatcher.UserSwitchCallback() {
            @Override
            public void onUserSwitched(boolean type) {
                if(type) {
                    loadData(false);
                }else {
                    HomeJumpBuilder.create(FundPeriodicalInvestRecordListContainerFragment.this.getActivity()).setTab(NaviTab.NAVI_MAIN).go();
                }
            }
        });
        // Paired with unregister in onDestroy so the watcher does not outlive this fragment.
        backCallback.register();
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, final ViewGroup container) {
        View view = inflater.inflate(R.layout.fund_fragment_periodical_invest_record_list_container, null);
        container.addView(view);
        viewPager = (TouchViewPage) view.findViewById(R.id.viewPager);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pagerSlideTab);

        // FragmentPagerAdapter reuses fragments it finds under its own tags and does not call
        // getItem for them. Creating fresh fragments after a restore would send loaded data to
        // pages that are not on screen.
        inProgressFragment = findPage(0);
        if (inProgressFragment == null)
            inProgressFragment = new FundPeriodicalInvestRecordListFragment();
        endedFragment = findPage(1);
        if (endedFragment == null)
            endedFragment = new FundPeriodicalInvestRecordListFragment();
        // Status and listener are set on reused and new pages alike, because a restored fragment
        // has lost both.
        inProgressFragment.setInvestStatus(PeriodicalInvestManager.PeriodicalInvestStatus.ING);
        endedFragment.setInvestStatus(PeriodicalInvestManager.PeriodicalInvestStatus.END);
        inProgressFragment.setRefreshListener(this);
        endedFragment.setRefreshListener(this);

        // Clearing first keeps the list at exactly two pages when ensureUI runs again.
        fragments.clear();
        fragments.add(inProgressFragment);
        fragments.add(endedFragment);
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        tabStrip.setViewPager(viewPager);
        tabStrip.setTabBackground(0);

        TitleBarHelper.getInstance().setupTitleWithHelp(titleView , getActivity() , this, "我的基金定投");
        titleView.setRightVisible(false);
        titleView.setLeftVisible(true);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        // The first load is not a refresh, so it shows the blocking loading dialog.
        loadData(false);
    }

    private FundPeriodicalInvestRecordListFragment findPage(int position) {
        // Builds the tag FragmentPagerAdapter gives a page whose item id is its position; for
        // pager id 42 and position 1 it looks up "android:switcher:42:1". It returns null when
        // nothing is found or the fragment is of another type.
        Fragment page = getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
        return page instanceof FundPeriodicalInvestRecordListFragment ? (FundPeriodicalInvestRecordListFragment) page : null;
    }

    /**
     * Serves pages from the shared fragments list and titles from tabTitles, so the list must be
     * filled before the adapter is set.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        backCallback.unregister();
    }

    /**
     * isRefresh chooses the progress feedback: false shows and later dismisses the loading dialog,
     * true leaves it off and completes the pull indicator on both tabs.
     */
    private void loadData(final boolean isRefresh) {
        if(!isRefresh)
            LoadingHelper.getInstance().show(getActivity(), "", true);
        // The request parameters are a JSON string with ver "1.0" and source "2", encoded by
        // UrlBuilder.buildParams.
        FundApi2.queryPeriodicalInvestRecordsJson(UrlBuilder.buildParams(String.format("{\"ver\":\"%s\" , \"source\":\"%s\"}", "1.0", "2")), new ResponseCallback(getActivity()) {
                    @Override
                    public void onMappFailure(JsonModel response, ResponseInfo info) {
                        handleFailure((FundPeriodicalInvestRecordListJsonModel) response, info);
                    }

                    @Override
                    public void onMappSuccess(JsonModel response, ResponseInfo info) {
                        handleSuccess((FundPeriodicalInvestRecordListJsonModel)response, info);
                    }

                    public void handleSuccess(FundPeriodicalInvestRecordListJsonModel m, ResponseInfo info) {
                        if (m != null) {
                            // A list counts as empty when it is null or has no items.
                            boolean goingEmpty = (m.goingProtocolList == null || m.goingProtocolList.size() == 0);
                            boolean endEmpty = (m.endProtocolList == null || m.endProtocolList.size() == 0);
                            // Only when both lists are empty do both tabs get the variant with the
                            // action button (flag true). A single empty list gets the plain
                            // variant, so with 3 ongoing and 0 ended plans, tab 0 shows 3 rows and
                            // tab 1 shows the plain empty view.
                            if (goingEmpty && endEmpty) {
                                inProgressFragment.showEmptyView(true, status);
                                endedFragment.showEmptyView(true, status );
                            } else {
                                if (goingEmpty) {
                                    inProgressFragment.showEmptyView(false, status);
                                } else {
                                    inProgressFragment.showRecords(m.goingProtocolList);
                                }
                                if (endEmpty) {
                                    endedFragment.showEmptyView(false, status);
                                } else {
                                    endedFragment.showRecords(m.endProtocolList);
                                }
                            }
                            //重新定义Tab标题
                            if(null != tabStrip){
                                // Null lists count as 0, so 3 ongoing and no ended list gives
                                // titles "进行中(3)" and "已结束(0)".
                                final int ing = (m.goingProtocolList != null) ? m.goingProtocolList.size() : 0;
                                final int end = (m.endProtocolList != null) ? m.endProtocolList.size() : 0;
                                tabStrip.setTabTitle("进行中(" + ing + ")",0);
                                tabStrip.setTabTitle("已结束(" + end + ")",1);
                            }
                        }
                    }

                    public void handleFailure(FundPeriodicalInvestRecordListJsonModel m, ResponseInfo info) {
                    }

                    @Override
                    public void afterResponse() {
                        // Undoes whichever feedback loadData started. A pull in one tab refreshes
                        // both lists, so both indicators are completed.
                        if(!isRefresh)
                            LoadingHelper.getInstance().dismiss(FundPeriodicalInvestRecordListContainerFragment.this.getActivity());
                        else {
                            inProgressFragment.onRefreshComplete();
                            endedFragment.onRefreshComplete();
                        }

                    }
                });
    }

    @Override
    public void onRefresh() {
        // Reached from a pull-down in either tab; the refresh reloads both tabs, not only the
        // pulled one.
        loadData(true);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The help entry set up through setupTitleWithHelp lands here and opens the periodical
        // investment help page.
        if (v.getId() == R.id.key_id_reserver_question) {
            DingtouHelpLauncher.openHelpPage(getActivity());
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onBackToTarget(BackModel backModel) {

        // Only a back model with refresh model 1 triggers a full reload with the dialog; null or
        // other values keep the lists as they are.
        if(backModel != null && backModel.getRefreshModel() == 1) {
            loadData(false);
        }
    }

    @Override
    public String getScreenName() {
        return("");
    }

}
