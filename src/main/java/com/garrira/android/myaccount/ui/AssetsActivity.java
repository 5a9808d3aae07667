/*
 * Hosts two analytics fragments, one for total assets and one for income statistics, in a single
 * container and switches between them from a two-tab header placed in the title bar. initViews
 * reads the starting tab from the launching intent, inflates the layout, builds or recovers both
 * fragments, then wires the header so each tap hides one fragment, shows the other, records an
 * analytics event and remembers the tab. selectedIndex is shared by setupFragments and the tab
 * listener. It must be read from the intent before setupFragments runs, because that method
 * decides which fragment starts visible.
 */
package com.garrira.android.myaccount.ui;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.ui.widget.MultiHeaderTitleView;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;

import extra.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AssetsActivity extends GarriraBaseActivityV2 {
    private AssetsAnalyticsFragment assetsFragment;
    private IncomesAnalyticsFragment incomesFragment;
    /**
     * Tab position: 0 shows the assets fragment and any other value shows the incomes fragment,
     * both in the initial transaction and in the tab listener.
     */
    private int selectedIndex = 0;
    private TitleView titleView;

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // Read only when the intent has extras; a missing "index" extra keeps the tab at 0.
            // This must happen before setupFragments, which uses the value.
            selectedIndex = intent.getIntExtra("index", 0);
        }

        setContentView(R.layout.myaccount_activity_assets);

        // Runs after setContentView because both fragments are added to a container inside that
        // layout.
        setupFragments();

        titleView = (TitleView) findViewById(R.id.title_view);
        MultiHeaderTitleView multiHeaderTitleView = (MultiHeaderTitleView) getLayoutInflater().inflate(R.layout.multi_header_title_view, null);
        ArrayList<MultiHeaderTitleView.TabItem> items = new ArrayList<>();
        MultiHeaderTitleView.TabItem leftItem = new MultiHeaderTitleView.TabItem();
        leftItem.text = "总资产";
        MultiHeaderTitleView.TabItem rightItem = new MultiHeaderTitleView.TabItem();
        rightItem.text = "收益统计";
        items.add(leftItem);
        items.add(rightItem);

        // The second argument selects the same tab that setupFragments made visible, so the header
        // and the content start out matching.
        multiHeaderTitleView.setItems(items, selectedIndex);
        multiHeaderTitleView.setItemSelectListener(new MultiHeaderTitleView.ItemSelectListener() {

            @Override
            public void onItemSelected(View view, MultiHeaderTitleView.TabItem item, int position) {
                // Uses the fragments stored by setupFragments, which has already run by the time
                // any tab can be tapped.
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (position == 0) {
                    fragmentTransaction.hide(incomesFragment);
                    fragmentTransaction.show(assetsFragment);
                } else {
                    fragmentTransaction.hide(assetsFragment);
                    fragmentTransaction.show(incomesFragment);
                }
                // commitAllowingStateLoss lets the switch go through even after the activity state
                // has been saved, at the cost that the change may be missing from that saved
                // state.
                fragmentTransaction.commitAllowingStateLoss();

                Map<String, Object> eventLabels = new HashMap<>();
                if (position == 0) {
                    eventLabels.put("title", "propertyTab");
                } else {
                    eventLabels.put("title", "incomeTab");
                }

                EventTracker.trackEvent(eventLabels);
                selectedIndex = position;
            }
        });

        // The header is a fixed 210 dp wide, converted to pixels for the current screen density,
        // and centred inside the title bar.
        RelativeLayout.LayoutParams multiHeaderParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPx(this, 210.0F), ViewGroup
                .LayoutParams.WRAP_CONTENT);
        multiHeaderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        multiHeaderTitleView.setLayoutParams(multiHeaderParams);

        titleView.setCustomTitle(multiHeaderTitleView);

        ViewUtils.setDefaultTitleBarStyle(this, titleView);
    }

    private void setupFragments() {
        // After a configuration change or restore, the fragment manager already holds the
        // fragments under these tags. Looking them up first means existing fragments are reused
        // rather than added a second time.
        assetsFragment = (AssetsAnalyticsFragment) getSupportFragmentManager().findFragmentByTag("assets");
        incomesFragment = (IncomesAnalyticsFragment) getSupportFragmentManager().findFragmentByTag("incomes");

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Both fragments share one container and are added (or reused after a restore) in the same
        // transaction that hides the unselected one, so only one is ever shown.
        if (incomesFragment == null) {
            incomesFragment = new IncomesAnalyticsFragment();
            fragmentTransaction.add(R.id.fragment_container_ll, incomesFragment, "incomes");
        }
        if (assetsFragment == null) {
            assetsFragment = new AssetsAnalyticsFragment();
            fragmentTransaction.add(R.id.fragment_container_ll, assetsFragment, "assets");
        }

        if (selectedIndex == 0) {
            fragmentTransaction.hide(incomesFragment);
            fragmentTransaction.show(assetsFragment);
        } else {
            fragmentTransaction.hide(assetsFragment);
            fragmentTransaction.show(incomesFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

}
