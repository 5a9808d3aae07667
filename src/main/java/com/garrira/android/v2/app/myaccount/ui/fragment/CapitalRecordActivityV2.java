/*
 * Hosts three list fragments, created with indices 0, 1 and 2, and switches between them with a
 * header tab view placed in the title bar. Only the first tab has a filter. The filter panel is
 * built lazily as a FloatMaskFrame over the fragment container, and BalanceFilterMaskFrame reports
 * back through the FilterCallback methods. Filter parameters can be seeded from the intent's start
 * and end dates; they are sent to the first fragment and replaced whenever the panel reports new
 * ones. filterFrame and filterReady are shared by the filter button, the tab listener and
 * onFilterApplied, and they make sure a panel is closed only once per 500 ms hide.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.filter.FloatBuilder;
import com.garrira.android.common.widget.filter.FloatMaskFrame;
import com.garrira.android.common.widget.filter.FloatProvider;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.ui.AccountInvestListFragment;
import com.garrira.android.myaccount.util.AccountTrackUtil;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.ui.widget.MultiHeaderTitleView;
import com.garrira.android.v2.app.myaccount.ui.widget.BalanceFilterMaskFrame;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import java.util.ArrayList;

import org.json.JSONObject;

import service.garrira.common.LoginConstants;

public class CapitalRecordActivityV2 extends GarriraBaseActivityV2 implements BalanceFilterMaskFrame.FilterCallback {

    private TitleView titleView;
    private FrameLayout fragmentContainer;
    /**
     * Fragments keyed by tab position 0 to 2, the same index the header view reports on selection.
     */
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();
    /**
     * Null while no panel exists. It is created in showFilter and set back to null at the end of
     * each delayed hide, so the next open builds a fresh panel.
     */
    private FloatMaskFrame filterFrame = null;
    /**
     * False during the 500 ms close delay, so further clicks cannot start a second close.
     */
    private boolean filterReady = true;
    /**
     * Current filter as JSON. It is seeded from the extras, replaced by onFilterParams, and handed
     * to each newly built panel.
     */
    private JSONObject filterParams = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.myaccount_capital_record_activity);
        titleView = (TitleView) findViewById(R.id.title_view);
        ViewUtils.setDefaultTitleBarStyle(this, titleView);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        // A missing intent is treated like missing extras: the tabs are built and no filter is
        // seeded.
        initHeaderTabs(getIntent() == null ? null : getIntent().getExtras());
        registerChannel(LoginConstants.loginType, refreshListener);
        // Runs before the seeded filter is applied, because that step casts fragments.get(0).
        addFragments();
        if (filterParams != null && filterParams.length() > 0) {
            ((CapitalRecordFragmentV2) fragments.get(0)).updateParams(filterParams, true);
        }
    }

    private void initHeaderTabs(Bundle extras) {
        // Builds stTime and edTime from whichever dates are non-blank. If at least one is present,
        // type defaults to ALL and pageNum to "1". For example, only an end date gives {edTime,
        // type: ALL, pageNum: "1"}. With neither date, params stays empty and filterParams keeps
        // its previous value.
        if (extras != null && !extras.isEmpty()) {
            String startDate = extras.getString("KEY_START_DATE");
            String endDate = extras.getString("KEY_END_DATE");
            JSONObject params = new JSONObject();
            try {
                if (!StringUtils.isBlank(startDate)) {
                    params.put("stTime", startDate);
                }
                if (!StringUtils.isBlank(endDate)) {
                    params.put("edTime", endDate);
                }
                if (params.length() > 0) {
                    if (!params.has("type")) {
                        params.put("type", "ALL");
                    }
                    if (!params.has("pageNum")) {
                        params.put("pageNum", "1");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (params.length() > 0) {
                filterParams = params;
            }
        }
        MultiHeaderTitleView multiHeaderTitleView = (MultiHeaderTitleView) getLayoutInflater().inflate(R.layout.multi_header_title_view, null);
        ArrayList<MultiHeaderTitleView.TabItem> items = new ArrayList<MultiHeaderTitleView.TabItem>();
        MultiHeaderTitleView.TabItem tabItem0 = new MultiHeaderTitleView.TabItem();
        tabItem0.text = "资金明细";
        MultiHeaderTitleView.TabItem tabItem1 = new MultiHeaderTitleView.TabItem();
        tabItem1.text = "充值申请";
        MultiHeaderTitleView.TabItem tabItem2 = new MultiHeaderTitleView.TabItem();
        tabItem2.text = "取现申请";
        items.add(tabItem0);
        items.add(tabItem1);
        items.add(tabItem2);

        // Tab 0 starts selected, which matches the filter being enabled at the end of this method
        // and the first fragment being the one shown.
        multiHeaderTitleView.setItems(items, 0);
        multiHeaderTitleView.setItemSelectListener(new MultiHeaderTitleView.ItemSelectListener() {
            @Override
            public void onItemSelected(View view, MultiHeaderTitleView.TabItem item, int position) {
                // Returning to tab 0 re-enables the filter button. Any other tab closes an open
                // panel, removes the button, clears the first fragment's query and turns off its
                // loading.
                if (position == 0) {
                    setFilterEnabled(true);
                    AccountTrackUtil.trackCategory("account_money", "moneydetail");
                } else {
                    if (position == 1) {
                        AccountTrackUtil.trackCategory("account_money", "rechargeapplication");
                    } else if (position == 2) {
                        AccountTrackUtil.trackCategory("account_money", "moneydetail");
                    }
                    // Starts the close only when no close is already pending, using the same
                    // refresh-then-hide-after-500-ms sequence as the filter button.
                    if (filterReady && filterFrame != null && filterFrame.getVisibility() == View.VISIBLE) {
                        filterReady = false;
                        filterFrame.refresh();
                        filterFrame.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                filterFrame.setVisibility(View.GONE);
                                filterFrame = null;
                                filterReady = true;
                            }
                        }, 500);
                    }
                    setFilterEnabled(false);
                    ((CapitalRecordFragmentV2)fragments.get(0)).clearQuery();
                    ((CapitalRecordFragmentV2)fragments.get(0)).getRecordLoader().setLoadEnabled(false);
                }
                // Shows the chosen fragment and hides every other one in a single transaction.
                // Committing while allowing state loss avoids an exception if the tab changes
                // after the activity state was saved.
                Fragment fragment = fragments.get(position);
                if (fragment != null) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.show(fragment);
                    for (int index = 0; index < fragments.size(); index++) {
                        Fragment otherFragment = fragments.valueAt(index);
                        if (!otherFragment.equals(fragment)) {
                            transaction.hide(otherFragment);
                        }
                    }
                    transaction.commitAllowingStateLoss();
                }
            }
        });
        // The header is 210 dp wide, converted to pixels for this context, and centered in the
        // title bar.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPxInContext(this, 210.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        multiHeaderTitleView.setLayoutParams(layoutParams);
        titleView.setCustomTitle(multiHeaderTitleView);
        setFilterEnabled(true);
    }

    private void addFragments() {
        // The tags let the fragment manager's re-created fragments be found after the activity is
        // re-created. They are reused only when all three are found; otherwise three new ones are
        // created and added.
        Fragment restoredRecord = getSupportFragmentManager().findFragmentByTag("capital_record_0");
        Fragment restoredRecharge = getSupportFragmentManager().findFragmentByTag("capital_record_1");
        Fragment restoredWithdraw = getSupportFragmentManager().findFragmentByTag("capital_record_2");
        if (restoredRecord != null && restoredRecharge != null && restoredWithdraw != null) {
            fragments.put(0, restoredRecord);
            fragments.put(1, restoredRecharge);
            fragments.put(2, restoredWithdraw);
            FragmentTransaction restoreTransaction = getSupportFragmentManager().beginTransaction();
            restoreTransaction.hide(restoredRecharge);
            restoreTransaction.hide(restoredWithdraw);
            restoreTransaction.show(restoredRecord);
            restoreTransaction.commitAllowingStateLoss();
            return;
        }
        CapitalRecordFragmentV2 recordFragment = CapitalRecordFragmentV2.newInstance(0);
        CapitalRecordFragmentV2 rechargeFragment = CapitalRecordFragmentV2.newInstance(1);
        CapitalRecordFragmentV2 withdrawFragment = CapitalRecordFragmentV2.newInstance(2);
        fragments.put(0, recordFragment);
        fragments.put(1, rechargeFragment);
        fragments.put(2, withdrawFragment);
        
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, recordFragment, "capital_record_0");
        transaction.add(R.id.fragment_container, rechargeFragment, "capital_record_1");
        transaction.add(R.id.fragment_container, withdrawFragment, "capital_record_2");
        // All three are hidden and then the first is shown, so only the first fragment is visible
        // after the commit.
        transaction.hide(recordFragment);
        transaction.hide(rechargeFragment);
        transaction.hide(withdrawFragment);
        transaction.show(recordFragment);
        transaction.commitAllowingStateLoss();
    }

    private LoginStateListener refreshListener = new LoginStateListener() {
        
        // Runs for every login result, with no result code check, and refreshes only those
        // fragments that are AccountInvestListFragment instances.
        @Override
        public void onLoginResult(LoginStateListener.LoginResult result) {
            for (int index = 0; index < fragments.size(); index++) {
                Fragment fragment = fragments.valueAt(index);
                if (fragment instanceof AccountInvestListFragment) {
                    ((AccountInvestListFragment)fragment).refreshList();
                }
            }
        }
        
        @Override
        public String getPageName() {
            return CapitalRecordActivityV2.class.getName();
        }
    };

    /**
     * Disabling clears both the label and the listener, so the empty right area no longer reacts
     * to taps.
     */
    private void setFilterEnabled(boolean enabled) {
        if (enabled) {
            titleView.setRightText("筛选");
            titleView.setRightOnClickListener(filterClickListener);
        } else {
            titleView.setRightText("");
            titleView.setRightOnClickListener(null);
        }
    }

    View.OnClickListener filterClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // A visible panel is closed. A tap during the pending 500 ms close is ignored.
            // Otherwise the panel is opened and tracked.
            if (filterFrame != null && filterFrame.getVisibility() == View.VISIBLE) {
                if (!filterReady) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                filterReady = false;
                // refresh starts the panel's close. After 500 ms the frame is hidden and dropped,
                // and clicks are accepted again.
                filterFrame.refresh();
                filterFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        filterFrame.setVisibility(View.GONE);
                        filterFrame = null;
                        filterReady = true;
                        AccountTrackUtil.trackCategory("account_money", "filteroff");
                    }
                }, 500);
            } else {
                showFilter();
                EventTracker.trackSimpleEvent("account_money_filter");
                AccountTrackUtil.trackCategory("account_money", "filteron");
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    private void showFilter() {
        // Builds the frame once. It is added full-size over the fragment container, and its
        // provider creates the filter view seeded with the current filterParams and with this
        // activity as the callback.
        if (filterFrame == null) {
            filterFrame = new FloatMaskFrame(this);
            filterFrame.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            fragmentContainer.addView(filterFrame, params);
            filterFrame.setFloatProvider(new FloatProvider() {
                
                @Override
                public View createView(FloatMaskFrame parent, Object attachData, Context context) {
                    BalanceFilterMaskFrame view = new BalanceFilterMaskFrame(CapitalRecordActivityV2.this);
                    view.setFilter(filterParams);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    view.setFilterCallback(CapitalRecordActivityV2.this);
                    view.setLayoutParams(params);
                    return view;
                }
                
                @Override
                public void layoutView(FloatMaskFrame parent, Object attachData, View view, int width, int height, int gravity, int flag) {
                }
                
                @Override
                public void onToggleVisibility(FloatMaskFrame parent, View view, Object attachData,boolean isShown) {
                }
                
                @Override
                public void bindView(FloatMaskFrame parent, Object attachData, View view) {
                }

                @Override
                public Animation createAnimation(FloatMaskFrame parent, int gravity, boolean isShown) {
                    // Maps gravity 1 to the bottom slide animations and gravity 2 to the top ones,
                    // choosing in or out by isShown. Any other gravity returns null, so no
                    // animation is played.
                    int resId = 0;
                    Animation anim = null;
                    switch (gravity) {
                    case 1:
                        if(isShown){
                            resId = R.anim.slide_in_from_bottom;
                        } else {
                            resId = R.anim.slide_out_to_bottom;
                        }
                        break;
                    case 2:
                        if(isShown){
                            resId = R.anim.slide_in_from_top;
                        } else {
                            resId = R.anim.slide_out_to_top;
                        }
                        break;
                    default:
                        break;
                    }
                    
                    // anim is still null at this point, so the condition reduces to whether a
                    // resource was chosen.
                    if (resId != 0 && anim == null) {
                        anim = AnimationUtils.loadAnimation(parent.getContext(), resId);
                    }
                    
                    return anim;
                }
            });
        }
        FloatBuilder.create(2).enableFlag(FloatBuilder.FLAG_BIT_TWO).disableFlag(FloatBuilder.FLAG_BIT_EIGHT).show(filterFrame, new String[]{"aa"});
    }

    @Override
    public void onFilterApplied() {
        // Uses isShown, which also takes the ancestors' visibility into account, then runs the
        // same delayed hide as the filter button.
        if (filterFrame != null && filterFrame.isShown()) {
            filterReady = false;
            filterFrame.refresh();
            filterFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    filterFrame.setVisibility(View.GONE);
                    filterFrame = null;
                    filterReady = true;
                    AccountTrackUtil.trackCategory("account_money", "filteroff");
                }
            }, 500);
        }
    }

    @Override
    public void onFilterParams(JSONObject params) {
        // Keeps the new params, so a panel built later starts from them, and reloads only the
        // first fragment with them.
        this.setFilterParams(params);
        ((CapitalRecordFragmentV2) fragments.get(0)).reloadWithJson(params);
    }
    
    public void setRightTextColor(int id) {
        // id is a color resource id; it is resolved to a color before it is applied to the
        // right-hand text.
        titleView.getRightTv().setTextColor(getResources().getColor(id));
    }

    private void setFilterParams(JSONObject jsonObject) {
        this.filterParams = jsonObject;
    }

    @Override
    protected String getScreenName() {
        return "account_money";
    }
    
    @Override
    public boolean onKeyBack(boolean isRoot) {
        // Tracks the back press and then leaves the rest of the handling to the base activity.
        AccountTrackUtil.trackCategory("account_money", "back");
        return super.onKeyBack(isRoot);
    }
}
