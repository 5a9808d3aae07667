/*
 * Hosts two child pages, ongoing and ended reserved investments, behind a tab strip and a pager,
 * and reloads whichever page is selected. Both children are built with this fragment as their
 * result callback, so counts they report come back through onResult to the tab strip. When the
 * user returns here with refresh mode 1, both pages reload. The pager adapter serves pages from
 * the fragments list and keeps the two fields pointing at the instances the pager actually shows.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.Logger;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.ui.widget.PagerSlidingTabStrip;
import com.garrira.android.v2.app.finance.ui.widget.TouchViewPage;
import com.garrira.android.v2.app.finance.util.TitleBarHelper;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 定期投资列表入口页面
 */
public class ReservedInvestListFragmentV2 extends GarriraBaseUIFragment implements ReservedInvestingFragment.ResultCallback{

    /**
     * Set as this fragment's custom back tag in onCreate.
     */
    public static String backCustomTag = "ReservedInvestListFragmentV2";

    private PagerSlidingTabStrip tabStrip;
    private TouchViewPage viewPager;
    private ReservedInvestingFragment investingFragment;
    private ReservedInvestEndFragment endFragment;
    /**
     * Order sets the page index: 0 is ongoing and 1 is ended, matching tabTitles and the index
     * checks in onPageSelected and instantiateItem.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    private String[] tabTitles = { "进行中", "已结束" };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackCustomTag(backCustomTag);
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup viewGroup) {
        View contentView = inflater.inflate(R.layout.fragment_reserved_invest_list_v2, null);
        viewGroup.addView(contentView);
        viewPager = (TouchViewPage)contentView.findViewById(R.id.viewPager);
        viewPager.setScrollerAble(false);
        tabStrip = (PagerSlidingTabStrip)contentView.findViewById(R.id.pagerSlideTab);

        // Each child gets this fragment as its ResultCallback.
        investingFragment = new ReservedInvestingFragment(this);
        endFragment = new ReservedInvestEndFragment(this);
        fragments.add(investingFragment);
        fragments.add(endFragment);
        viewPager.setAdapter(new ReservedInvestPagerAdapter(getChildFragmentManager()));


        tabStrip.setViewPager(viewPager);
        tabStrip.setTabBackground(0);
        TitleBarHelper.getInstance().setupTitleWithLeftBack(titleView, getActivity(), null, "我的定期投资");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                NBSEventTraceEngine.onPageSelectedEnter(i, this);
                Logger.log("onpageselected", String.valueOf(i));
                // Selecting a tab calls that page's onPullDown; index 0 is the ongoing list and 1
                // the ended list.
                if (i == 0 && null != investingFragment) {
                    investingFragment.onPullDown();
                } else if(i == 1 && null != endFragment){
                    endFragment.onPullDown();
                }
                NBSEventTraceEngine.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onResult(String count, int state) {
        // tabStrip is assigned in ensureUI, so a result that arrives before then is dropped.
        if (null != tabStrip) {
            tabStrip.setTabTitle(count, state);
        }

    }

    @Override
    public void onBackToTarget(BackModel backModel) {
        // Only refresh mode 1 reloads, and both pages are refreshed, not just the visible one.
        if (backModel != null && backModel.getRefreshModel() == 1) {
            if (null != endFragment) {
                endFragment.onPullDown();
            }
            if (null != investingFragment) {
                investingFragment.onPullDown();
            }
        }
    }

    @Override
    public String getScreenName() {
        return "myaccount_my_term_investment";
    }

    class ReservedInvestPagerAdapter extends FragmentPagerAdapter {

        public ReservedInvestPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can return a fragment the FragmentManager already holds instead
            // of the one from getItem. The fields are therefore repointed to the returned
            // instance, so later onPullDown calls reach the page on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0 && fragment instanceof ReservedInvestingFragment) {
                investingFragment = (ReservedInvestingFragment) fragment;
            } else if (position == 1 && fragment instanceof ReservedInvestEndFragment) {
                endFragment = (ReservedInvestEndFragment) fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexed by position, so tabTitles must have at least as many entries as fragments.
            return tabTitles[position];
        }
    }
}
