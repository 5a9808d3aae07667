/*
 * Shows three list fragments, one per query type, stacked in one container, with a three-tab title
 * header that switches which one is visible. Fragments are looked up by tag first, so those
 * restored by the fragment manager are reused and not added twice; missing ones are created and
 * added. The fragments list is kept in the same order as the tabs, so the selected tab position
 * indexes straight into it.
 */
package com.garrira.android.lumiworld.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garrira.android.R;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.finance.ui.widget.MultiHeaderTitleView;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;

import extra.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class LumiDetailActivity extends GarriraBaseActivityV2 {

    private TitleView titleView;
    private FrameLayout fragmentContainer;

    /**
     * Index 0, 1 and 2 hold the all, used and expired fragments, matching the tab order.
     */
    private List<Fragment> fragments;

    @Override
    protected void initViews() {
        // commit only schedules the transaction, so the container inflated by setContentView
        // exists by the time it runs.
        initFragments();
        setContentView(R.layout.activity_lumi_detail);
        titleView = (TitleView) findViewById(R.id.title_view);
        fragmentContainer = (FrameLayout) findViewById(R.id.fl_fragment_container);
        initTitleView();
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        FragmentManager fm = getSupportFragmentManager();
        LumiDetailListFragment all = (LumiDetailListFragment) fm.findFragmentByTag("lumi_detail_all");
        LumiDetailListFragment used = (LumiDetailListFragment) fm.findFragmentByTag("lumi_detail_used");
        LumiDetailListFragment expired = (LumiDetailListFragment) fm.findFragmentByTag("lumi_detail_expired");
        if (all == null) {
            // Query types 1, 2 and 3 map to the three tabs; only the first gets its own amount
            // colour, and the others use newInstance's default.
            all = LumiDetailListFragment.newInstance(1, getResources().getColor(R.color.color_fc7946));
        }
        if (used == null) {
            used = LumiDetailListFragment.newInstance(2);
        }
        if (expired == null) {
            expired = LumiDetailListFragment.newInstance(3);
        }
        fragments.add(all);
        fragments.add(used);
        fragments.add(expired);

        FragmentTransaction ft = fm.beginTransaction();
        if (!all.isAdded()) {
            ft.add(R.id.fl_fragment_container, all, "lumi_detail_all");
        }
        if (!used.isAdded()) {
            ft.add(R.id.fl_fragment_container, used, "lumi_detail_used");
        }
        if (!expired.isAdded()) {
            ft.add(R.id.fl_fragment_container, expired, "lumi_detail_expired");
        }
        // All three are hidden and the first is shown, so the first tab's list is visible after a
        // restore whatever was visible before.
        ft.hide(expired);
        ft.hide(used);
        ft.hide(all);
        ft.show(all);
        // This allows the commit even after the activity's state has been saved, at the cost of
        // the transaction possibly not being restored.
        ft.commitAllowingStateLoss();
    }

    private void initTitleView() {
        MultiHeaderTitleView customTitleView = (MultiHeaderTitleView) getLayoutInflater().inflate(R.layout.multi_header_title_view, null);
        ArrayList<MultiHeaderTitleView.TabItem> tabItems = new ArrayList<>();
        MultiHeaderTitleView.TabItem allItem = new MultiHeaderTitleView.TabItem();
        allItem.text = "赚取";
        MultiHeaderTitleView.TabItem usedItem = new MultiHeaderTitleView.TabItem();
        usedItem.text = "已使用";
        MultiHeaderTitleView.TabItem expiredItem = new MultiHeaderTitleView.TabItem();
        expiredItem.text = "已过期";
        tabItems.add(allItem);
        tabItems.add(usedItem);
        tabItems.add(expiredItem);
        // Position 0 corresponds to the all fragment that initFragments shows.
        customTitleView.setItems(tabItems, 0);

        customTitleView.setItemSelectListener(new MultiHeaderTitleView.ItemSelectListener() {
            @Override
            public void onItemSelected(View view, MultiHeaderTitleView.TabItem tabItem, int position) {
                Logger.log("lumi", "show " + position);
                // Tabs and fragments were added in the same order, so the position picks the
                // matching list.
                Fragment fragment = fragments.get(position);
                if (fragment != null) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.show(fragment);
                    // Every fragment other than the selected one is hidden, so only one list is
                    // visible.
                    for (int i = 0; i < fragments.size(); i++) {
                        if (i != position) {
                            ft.hide(fragments.get(i));
                        }
                    }
                    ft.commitAllowingStateLoss();
                }
            }
        });
        // The header is a fixed 210 dp wide, converted to pixels, and centred in the title bar.
        RelativeLayout.LayoutParams customParam = new RelativeLayout.LayoutParams(DensityUtil.dip2px(this, 210.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        customParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        customTitleView.setLayoutParams(customParam);
        titleView.setCustomTitle(customTitleView);
        ViewUtils.setDefaultTitleBarStyle(this, titleView);
    }
}
