/*
 * Hosts up to three list fragments under a tab header in the title bar, plus a title-bar shortcut
 * to a calendar. On start it reads an optional "index" extra, shows a loading dialog and fetches
 * buy-back names. Success, mapped failure and network failure all call showFragments and then
 * setupTitleView, and only success passes data along. Fragments sit in a SparseArray keyed 0, 1, 2
 * when a name list exists, or 0, 1 when it does not. Tab items carry the same keys, so selecting a
 * tab finds its fragment directly.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.facade.MyAccountRouter;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.myaccount.BuyBackNamesModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.ui.widget.MultiHeaderTitleView;
import com.garrira.android.v2.app.myaccount.request.AccountRequests;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

import service.garrira.common.RootControllerActivity;

public class SellOffRecordActivity extends RootControllerActivity {
	private TitleView titleView;
	private ArrayList<MultiHeaderTitleView.TabItem> tabItems;
	/**
	 * Keyed by each fragment's position. setupTitleView relies on showFragments having filled this
	 * first, because resolveIndex reads its size.
	 */
	private SparseArray<Fragment> fragments = new SparseArray<Fragment>();
	private int selectedIndex = 0;
	/**
	 * Running key counter shared by showFragments and setupTitleView. Each method resets it to 0,
	 * so both produce the same key sequence.
	 */
	private int fragmentIndex = 0;

	@Override
	protected void initViews(){
		setContentView(R.layout.myaccount_sellofrecord_activity);
		titleView = (TitleView) findViewById(R.id.title_view);
		ViewUtils.setDefaultTitleBarStyle(this,titleView);
        titleView.setRightText("还款日历");
        titleView.setRightOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    NBSEventTraceEngine.onClickEventEnter(v,this);
				Bundle mBundle = new Bundle();
				mBundle.putString("JUMP_TO", "repayment");
				MyAccountRouter.openCalendar(SellOffRecordActivity.this, mBundle, 0);
				reportTabEvent();
				NBSEventTraceEngine.onClickEventExit();
			}
        	
        });

		int index = 0;
		if(getIntent() != null && getIntent().getExtras() != null){
			// getInt yields 0 when the extra is absent, so the first tab is the default.
			index = getIntent().getExtras().getInt("index");
		}
		loadBuyBackNames(index);
	}

	private void loadBuyBackNames(final int index){
		LoadingOptions options = new LoadingOptions();
		options.setActivity(this);
		// The callback's own loading UI is turned off through these options. The dialog shown on
		// the next line is dismissed in afterResponse.
		options.setEnabled(false);
		LoadingHelper.getInstance().show(this);
		AccountRequests.fetchBuyBackNames(new ResponseCallback<BuyBackNamesModel>(options) {

			@Override
			public void onMappFailure(BuyBackNamesModel data, ResponseInfo responseInfo) {
				handleFailure(data,responseInfo);
			}

			@Override
			public void onMappSuccess(BuyBackNamesModel data, ResponseInfo responseInfo) {
				handleSuccess(data,responseInfo);
			}

			public void handleSuccess(BuyBackNamesModel data, ResponseInfo responseInfo) {
				showFragments(data, index);
				setupTitleView(data,index);
			}

			public void handleFailure(BuyBackNamesModel data, ResponseInfo responseInfo) {
				showFragments(null,index);
				setupTitleView(null, index);
			}

			// On a network failure the base handling runs first, then the same two-fragment
			// fallback as a mapped failure, so the screen still gets its tabs.
			@Override
			public void onFailure(NetResponse error) {
				super.onFailure(error);
				showFragments(null,index);
				setupTitleView(null, index);
			}

			@Override
			public void afterResponse() {
				super.afterResponse();
				LoadingHelper.getInstance().dismiss(SellOffRecordActivity.this);
			}
			
		});
	}

	private void showFragments(BuyBackNamesModel data,int index){
		// Each fragment is added hidden, then only the resolved one is shown, all in one
		// transaction. commitAllowingStateLoss lets the commit go through even after state has
		// been saved.
		fragmentIndex = 0;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// add e xiang fragment
		addFragment(fragmentIndex, transaction, new EXiangListFragment());
		// add hui xiang fragment
		boolean hasNameList = hasNameList(data);
		if (hasNameList) {
			HuiXiangListFragment fragment = new HuiXiangListFragment();
			// Only the first entry of nameList is used. Its category configures the middle
			// fragment, and its name labels the middle tab.
			fragment.setChannel(data.nameList.get(0).category);
			addFragment(++fragmentIndex, transaction, fragment);
		}
		// add b xiang fragment
		addFragment(++fragmentIndex, transaction, new BXianListFragment());
		// show current fragment
		selectedIndex = resolveIndex(index, hasNameList);
		transaction.show(fragments.get(selectedIndex));
		transaction.commitAllowingStateLoss();
	}

	private boolean hasNameList(BuyBackNamesModel data){
		return data != null && data.nameList != null && data.nameList.size() > 0;
	}

	private void addFragment(int key,FragmentTransaction transaction, Fragment fragment){
		fragments.put(key, fragment);
        transaction.add(R.id.fragment_container_ll, fragment);
		transaction.hide(fragment);
	}

	private void setupTitleView(BuyBackNamesModel data,int index){
        fragmentIndex = 0;
        MultiHeaderTitleView multiHeaderTitleView = (MultiHeaderTitleView) getLayoutInflater().inflate(R.layout.multi_header_title_view, null);
        tabItems = new ArrayList<MultiHeaderTitleView.TabItem>();
        addTab("e享", fragmentIndex);
        boolean hasNameList = hasNameList(data);
        if(hasNameList){
        	addTab(data.nameList.get(0).name, ++fragmentIndex);
        }
		addTab("变现", ++fragmentIndex);
        multiHeaderTitleView.setItemSelectListener(new MultiHeaderTitleView.ItemSelectListener() {
			@Override
			public void onItemSelected(View v, MultiHeaderTitleView.TabItem tabItem, int position) {
				selectedIndex = tabItem.index;
				Fragment targetFragment = fragments.get(selectedIndex);
				if(targetFragment != null){
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.show(targetFragment);
					// Every other stored fragment is hidden in the same transaction, so exactly
					// one is visible after the commit.
					for(int i = 0 ; i < fragments.size(); i++){
						Fragment fragment = fragments.valueAt(i);
						if(!fragment.equals(targetFragment)){
							transaction.hide(fragment);
						}
					}
					transaction.commitAllowingStateLoss();
				}
			}
		});
		// Recomputed from the same inputs as in showFragments, so the highlighted tab matches the
		// fragment being shown.
		int selectedIndex = resolveIndex(index,hasNameList);
		multiHeaderTitleView.setItems(tabItems, selectedIndex);
        // The custom header is fixed at 180dp wide and centered in the title bar.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dipToPx(180.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        multiHeaderTitleView.setLayoutParams(params);
        titleView.setCustomTitle(multiHeaderTitleView);
	}

	private void addTab(String label,int index){
		MultiHeaderTitleView.TabItem tab = new MultiHeaderTitleView.TabItem();
		tab.text = label;
		tab.index = index;
		tabItems.add(tab);
	}

	// Without the name list the middle tab is missing, so later indexes shift down by one.
	private int resolveIndex(int index,boolean hasNameList){
		// Examples: extra index 2 without a name list becomes 1, the last of two fragments. Index
		// 5 with a name list is past size 3 and is clamped to 2. Index 0 is never changed.
		if(!hasNameList && index > 0)
			index -- ;
		if(index >= fragments.size()&&index>0)
			index = fragments.size() - 1;
		return index;
	}

	private void reportTabEvent() {
		HashMap<String, Object> eventMap = new HashMap<String, Object>();
		Fragment selectedFragment = fragments.get(selectedIndex);
		// The category depends on whether the currently selected fragment is the middle list. The
		// title is the same either way.
		if(selectedFragment != null && (selectedFragment instanceof HuiXiangListFragment)){
			eventMap.put("category", "my_r02");
		}else{
			eventMap.put("category", "my_liability_list");
		}
		eventMap.put("title", "calender_payable_entry");
		EventTracker.trackSimpleEvent("category", "title", eventMap);
	}
}
