/*
 * Hosts the monthly bill screen: a month selector in the title, a stretchable cover image above a
 * spring scroll view, a tab fragment of asset pages and a floating copy of those tabs.
 * onActivityCreated creates the AccountBillPresenter and starts the first load. Tab pages ask for
 * their data with a what=1 message holding an account type. handleMessage swaps in the presenter's
 * model and returns the message to the page. Scroll offset drives the month selector and the
 * floating tabs. Tab changes reach the old and new page as what=2 messages.
 */
package com.garrira.android.myaccount.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garrira.android.common.widget.CheckText;
import com.garrira.android.common.widget.HorizonalSlideTab;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.adapter.MonthSelectorView;
import com.garrira.android.myaccount.investdetail.AccountBillPresenter;
import com.garrira.android.myaccount.widget.MatrixImage;
import com.garrira.android.myaccount.widget.SpringScrollView;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

import garrira.android.fragment.tab.TabFragment;
import garrira.android.fragment.tab.TabPage;
import garrira.android.fragment.tab.TabSwitchListener;

public class AccountBillContainerFragment extends GarriraBaseUIFragment implements View.OnClickListener, TabSwitchListener {

    TabFragment tabFragment;
    HorizonalSlideTab slideTab;
    MatrixImage coverImage;
    GarriraMaskView maskView;
    SpringScrollView scrollView;
    MonthSelectorView filterPart;

    /**
     * Set to the page index on each visible notification and stays -1 until a tab has been shown.
     */
    int selectedTabIndex = -1;
    int coverHeight;
    TabPage currentTab = null;
    AccountBillPresenter billPresenter = null;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.account_bill_tab_container, container, false);

        filterPart = new MonthSelectorView(0, AccountBillContainerFragment.this);
        filterPart.init(v.findViewById(R.id.base_ui_title), null, 0);

        tabFragment = (TabFragment) v.findViewById(android.R.id.tabhost);
        slideTab = (HorizonalSlideTab) v.findViewById(R.id.copyTabHost);
        coverImage = (MatrixImage) v.findViewById(R.id.coverImage);
        coverImage.setImageResource(R.drawable.img_cover_default);

        scrollView = (SpringScrollView) v.findViewById(R.id.springScrollView);
        // The cover keeps a 188:600 ratio to the screen width; on a 1080 px wide screen this is
        // (int)(1080 * 0.3133) = 338 px.
        coverHeight = (int) (DensityUtil.getScreenWidth() * (188f / 600f));
        coverImage.getLayoutParams().height = coverHeight;

        // Drag distance is capped at one cover height, and onProgressChanged grows the image by
        // that fraction; a progress of 0.5 gives 338 + 169 = 507 px.
        scrollView.setDragMaxDistance(coverHeight);
        scrollView.setSpringTrackEnable(true);
        scrollView.setOnSpringScrollListener(new SpringScrollView.OnSpringScrollListener() {
            @Override
            public void onScrolled(View scrollView, int l, int t, int oldl, int oldt) {
                filterPart.updateOffset(t, coverHeight);
                // The floating tab bar appears only when the month selector reports that the
                // offset has passed its threshold and there is more than one tab.
                boolean visible = filterPart.checkOffset(t) && tabFragment.getTabItemCount() > 1;
                updateSlideTabVisibility(visible);
            }

            @Override
            public void onProgressChanged(View scrollView, float percentage) {
                coverImage.getLayoutParams().height = (int) (coverHeight + coverHeight * percentage);
                coverImage.requestLayout();
            }
        });

        // maskView is set only when the inflated root is a GarriraMaskView. Otherwise getMaskView
        // returns null and filterPart.show receives null.
        if (v instanceof GarriraMaskView) {
            maskView = (GarriraMaskView) v;
            maskView.setMaskClickListener(new GarriraMaskView.OnMaskClickListener() {
                @Override
                public void onMaskClick(View superView, GarriraMaskView.MaskViewType maskViewType) {
                    // A mask tap reloads from scratch with reset true, after clearing the
                    // presenter's month list.
                    requestBills(null, true);
                }
            });

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.topMargin = DensityUtil.dpToPx(49);
            maskView.setMaskViewLayoutParams(lp);
        }

        tabFragment.setup(getChildFragmentManager(), android.R.id.tabcontent);
        slideTab.setTabClickListener(new HorizonalSlideTab.OnTabClickListener() {
            @Override
            public boolean onTabClick(HorizonalSlideTab tabsHost, View v, int index, View parent, int parentIndex) {
                // A tap on the floating copy selects the same index on the real tab fragment, so
                // both stay on the same page.
                tabFragment.selectTabAnimated(index, false);
                EventTracker.track(getScreenName(), "asset", null);
                return false;
            }
        });

        tabFragment.setTabClickListener(new HorizonalSlideTab.OnTabClickListener() {
            @Override
            public boolean onTabClick(HorizonalSlideTab tabsHost, View v, int index, View parent, int parentIndex) {
                EventTracker.track(getScreenName(), "asset", null);
                return false;
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        String billDate = arguments == null ? null : arguments.getString("key_bill_date");

        billPresenter = new AccountBillPresenter(this, billDate);
        // The first load passes no date, so the presenter's month list is cleared before months
        // are reloaded.
        requestBills(null, false);
    }

    private void updateSlideTabVisibility(boolean visibility) {
        // The copy is updated only when it changes from GONE to VISIBLE. If its provider is not
        // the tab fragment's provider, it takes that provider at the current tab. Otherwise it
        // only reselects the current tab, so it always mirrors the real tabs.
        if (visibility && slideTab.getVisibility() == View.GONE) {
            HorizonalSlideTab.TabProvider providerA = slideTab.getTabProvider();
            HorizonalSlideTab.TabProvider providerB = tabFragment.getTabProvider();

            if (providerA != providerB) {
                slideTab.setProvider(providerB, tabFragment.getCurrentTab());
            } else {
                slideTab.selectTab(tabFragment.getCurrentTab(), false, false);
            }
            slideTab.setVisibility(View.VISIBLE);
        }

        if (!visibility && slideTab.getVisibility() == View.VISIBLE) {
            slideTab.setVisibility(View.GONE);
        }
    }

    private void requestBills(String date, boolean reset) {
        // Only a null date clears the known months first. Month item clicks call reloadMonths
        // directly and keep the existing list.
        if (date == null) {
            billPresenter.updateAssetMonths((List) null, (String) null);
        }
        billPresenter.reloadMonths(date, "", reset);
    }

    @Override
    public boolean requestTab(int index, boolean onlyCurrentIndex) {
        return false;
    }

    @Override
    public void onItemVisibilityChanged(TabPage tab, boolean visible, boolean exclusive) {
        // Hidden notifications are ignored; only the page that becomes visible updates the state.
        if (visible) {
            selectedTabIndex = tab.getTabIndex();
            if (currentTab != tab) {
                // Each page gets what=2 with arg1 as the previous index (-1 if there was none) and
                // arg2 as the new index. For example, a switch from page 0 to page 1 sends (2, 0,
                // 1) to the old page first and then to the new one.
                int lastIndex = currentTab == null ? -1 : currentTab.getTabIndex();
                int curIndex = tab == null ? -1 : tab.getTabIndex();

                if (lastIndex != curIndex) {
                    if (currentTab != null) {
                        currentTab.handleMessage(this, Message.obtain(null, 2, lastIndex, curIndex));
                    }
                    tab.handleMessage(this, Message.obtain(null, 2, lastIndex, curIndex));
                }
                currentTab = tab;
            }
        }
    }

    @Override
    public boolean handleMessage(TabPage from, Message msg) {
        if (msg != null && msg.what == 1) {
            // The account type string in obj is replaced by the presenter's AssetModel, which can
            // be null, and the same Message is sent back to the page that asked; every message is
            // reported as handled.
            msg.obj = billPresenter.findAssetByType(msg.obj == null ? null : String.valueOf(msg.obj));
            from.handleMessage(this, msg);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (R.id.layoutDropTitle == id) {
            if (!filterPart.isShowing()) {
                EventTracker.track(getScreenName(), "month", null);
            }
            filterPart.show(maskView);
        } else if (v instanceof CheckText) {
            CheckText item = (CheckText) v;
            String date = String.valueOf(item.getTag());
            filterPart.selectItem(item, date);
            billPresenter.reloadMonths(date, "", false);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public GarriraMaskView getMaskView() {
        return maskView;
    }

    public MatrixImage getCoverImage() {
        return coverImage;
    }

    public TabFragment getTabFragment() {
        return tabFragment;
    }

    public MonthSelectorView getFilterPart() {
        return filterPart;
    }

    @Override
    public String getScreenName() {
        return "bills";
    }
}
