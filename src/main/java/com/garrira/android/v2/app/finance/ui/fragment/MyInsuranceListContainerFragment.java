/*
 * Hosts three MyInsuranceListFragment children with statuses 0, 1 and 2 in one container, and
 * shows only the one at selectedStatus. selectedStatus comes from the "status" argument string and
 * is read by the title tabs and the first transaction, so it has to be parsed before both are
 * built. Choosing a tab shows its child, hides the rest and updates selectedStatus, which then
 * sends pull-down refreshes to that child.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.insurance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController;
import com.garrira.android.v2.app.finance.ui.widget.MultiHeaderTitleView;

import java.util.ArrayList;

public class MyInsuranceListContainerFragment extends GarriraPullableFragment implements PullRefreshController.PullRefreshListener {
    /**
     * Keys 0 to 2 are the children's statuses, which are also the tab indexes.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    /**
     * Changed by tab selection and read by onPullDown to find the visible child.
     */
    public int selectedStatus = 0;//默认是持有中
    
    public void initFragments(){
        MyInsuranceListFragment fragment1 = new MyInsuranceListFragment();
        MyInsuranceListFragment fragment2 = new MyInsuranceListFragment();
        MyInsuranceListFragment fragment3 = new MyInsuranceListFragment();
        bindTabFragment(fragment1, 0);
        bindTabFragment(fragment2, 1);
        bindTabFragment(fragment3, 2);
        // All three children are added in one transaction to the same container, so visibility is
        // controlled only by show and hide.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.list_fragment_container, fragment1);
        transaction.add(R.id.list_fragment_container, fragment2);
        transaction.add(R.id.list_fragment_container, fragment3);
        // Every child is hidden first and then the one at selectedStatus is shown, so a status of
        // "1" leaves only the second tab's list visible.
        transaction.hide(fragment2).hide(fragment3).hide(fragment1);
        transaction.show(fragments.get(selectedStatus));
        // commitAllowingStateLoss commits even after the host has saved its state, at the cost
        // that this transaction may not be restored.
        transaction.commitAllowingStateLoss();
    }

    private void bindTabFragment(MyInsuranceListFragment fragment, int index) {
        // Each child gets its own status before it is added.
        fragment.setStatus(index);
        fragments.put(index, fragment);
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.my_insurance_list_container_fragment, null);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        Bundle arguments  = getArguments();
        if (arguments!=null) {
            try {
                // "2" gives 2, while a missing key or text such as "abc" throws
                // NumberFormatException and falls back to 0; without arguments the default of 0
                // stays.
                selectedStatus = Integer.parseInt(arguments.getString("status"));
            } catch (Exception ex) {
                ex.printStackTrace();
                selectedStatus = 0;
            }
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Pushes the content 10 dp below the title bar.
        layoutParams.topMargin = DensityUtil.dipToPx(getContext(), 10);
        container.addView(contentView,layoutParams);
        setRefreshMode(1);
        // Both calls read selectedStatus, so they come after parsing, which keeps the highlighted
        // tab and the shown child in step.
        setupTitleTabs();
        initFragments();
    }

    private void setupTitleTabs() {
        MultiHeaderTitleView multiHeaderTitleView = (MultiHeaderTitleView) getActivity().getLayoutInflater().inflate(
                R.layout.multi_header_title_view, null);
        ArrayList<MultiHeaderTitleView.TabItem> items = new ArrayList<>();
        MultiHeaderTitleView.TabItem tabItem1 = new MultiHeaderTitleView.TabItem();
        tabItem1.text = "持有中";
        tabItem1.index = 0;
        MultiHeaderTitleView.TabItem tabItem2 = new MultiHeaderTitleView.TabItem();
        tabItem2.text = "申请记录";
        tabItem2.index = 1;
        MultiHeaderTitleView.TabItem tabItem3 = new MultiHeaderTitleView.TabItem();
        tabItem3.text = "已结束";
        tabItem3.index = 2;
        items.add(tabItem1);
        items.add(tabItem2);
        items.add(tabItem3);

        int selectedIndex = this.selectedStatus;
        multiHeaderTitleView.setItems(items, selectedIndex);
        
        multiHeaderTitleView.setItemSelectListener(new MultiHeaderTitleView.ItemSelectListener() {
            

            @Override
            public void onItemSelected(View view, MultiHeaderTitleView.TabItem item, int position) {
                // The lookup uses the tab's index field, not the click position, so the two may
                // differ without breaking the mapping.
                int index = item.index;
                Fragment selectedFragment1 = fragments.get(index);
                if (selectedFragment1 != null) {
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.show(selectedFragment1);
                    // Every child other than the selected one is hidden in the same transaction.
                    for (int i = 0; i < fragments.size(); i++) {
                        Fragment unselectedFragment = fragments.valueAt(i);
                        if (!unselectedFragment.equals(selectedFragment1)) {
                            transaction.hide(unselectedFragment);
                        }
                    }
                    transaction.commitAllowingStateLoss();
                }
                // Updated even if no child exists at that index.
                selectedStatus = index;
            }
        });
        // The tab strip is 210 dp wide and centered in the title bar.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPx(getContext(),210),ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        multiHeaderTitleView.setLayoutParams(layoutParams);
        titleView.setCustomTitle(multiHeaderTitleView);
    }

    @Override
    public void onPullDown() {
        // Only the child at selectedStatus is refreshed, and it gets this fragment's
        // pullRefreshController.
        Fragment fragment = fragments.get(selectedStatus);
        if (fragment instanceof MyInsuranceListFragment) {
            MyInsuranceListFragment fragment1 = (MyInsuranceListFragment)fragment;
            fragment1.refresh(pullRefreshController);
        }
    }

    @Override
    public void onPullUp() {
    }
}
