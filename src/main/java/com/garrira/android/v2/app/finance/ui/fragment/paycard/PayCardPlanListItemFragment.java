package com.garrira.android.v2.app.finance.ui.fragment.paycard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.finance.R;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.model.paycard.PayPlanDisplay;
import com.garrira.android.v2.app.finance.ui.activity.PayCardActivity;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper.PlanListType;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper.RepaymentType;
import com.garrira.android.v2.app.finance.ui.widget.paycard.PayCardPlanItemView;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PayCardPlanListItemFragment extends GarriraBaseUIFragment {

    private ListView listView;
    private LinearLayout emptyLayout;
    private List<PayPlanDisplay> planList = new ArrayList<PayPlanDisplay>();
    private PlanListAdapter adapter;
    private FrameLayout contentLayout;
    /**
     * Defaults to the transfer-in list when the fragment has no arguments.
     */
    private PlanListType planType = PlanListType.LIST_STORAGE_SALARY;
    /**
     * Must be set through setShowFooter before the view is built, since initViews reads it only
     * once.
     */
    private boolean showFooter;
    private View footerView;

    @Override
    protected void ensureUI(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Arguments are read first, because the footer and empty texts built later depend on
        // planType.
        loadArguments();
        contentLayout = (FrameLayout) layoutInflater.inflate(R.layout.fragment_my_pay_card_plan_list, null);
        footerView = layoutInflater.inflate(R.layout.pay_card_plan_list_footer, null);
        viewGroup.addView(contentLayout);

        initViews();
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            planType =  FinanceTextHelper.findPlanListType(bundle.getString("LIST_PLAN_TYPE"));
        }
    }

    private void initViews() {

        listView = (ListView)contentLayout.findViewById(R.id.my_pay_card_lv);
        emptyLayout = (LinearLayout) contentLayout.findViewById(R.id.pay_card_plan_empty_ll);
        // The title bar is hidden, as this list is shown inside a parent screen.
        titleView.setVisibility(View.GONE);
        adapter = new PlanListAdapter();

        // The footer is added before setAdapter and only when requested. Its label follows
        // planType, with the transfer-in text for the storage-salary list and the transfer-out
        // text otherwise.
        if(showFooter && footerView != null) {
            TextView footer = (TextView) footerView.findViewById(R.id.pay_card_list_footer_tv);
            if(planType == PlanListType.LIST_STORAGE_SALARY) {
                footer.setText("新增转入计划");
            } else {
                footer.setText("新增转出计划");
            }
            listView.addFooterView(footerView);
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                if(view == footerView) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("garrira://salaryinvestsetting?needlogin=1&plantype=");
                    if(planType == PlanListType.LIST_STORAGE_SALARY) {
                        trackEvent("wage_in_list", "add");
                        sb.append(RepaymentType.STORAGE_SALARY.getCode());
                    } else {
                        trackEvent("wage_return_list", "add");
                        sb.append(RepaymentType.LOAN_REPAYMENT.getCode());
                    }
                    sb.append("&from=list");
                    JumpRouter.open(getActivity(), sb.toString());
                    refreshParent(true);
                } else {
                    PayPlanDisplay plan = planList.get(position);
                    // A plan with versionControl present and isAllow false is blocked. Its message
                    // is shown only when non-empty, and the early return skips both the parent
                    // notification and navigation, after still closing the trace.
                    if(plan.versionControl != null && !plan.versionControl.isAllow){
                        if(StringUtils.isNotEmpty(plan.versionControl.notificationMsg)){
                            ResponseHandler.create(getActivity(), 1).showMessage(plan.versionControl.notificationMsg);
                        }
                        NBSEventTraceEngine.onItemClickExit();
                        return;
                    }
                    refreshParent(false);
                    Bundle bundle = new Bundle();
                    // The detail screen gets the plan's own type code and id, not the list's type.
                    bundle.putString("KEY_PLAN_TYPE", planList.get(position).planType.getCode());
                    bundle.putString("KEY_PLAN_ID", planList.get(position).planId);
                    JumpRouter.with(getActivity()).setArguments(bundle).setFragment(PayCardPlanDetailFragment.class).startActivity(PayCardActivity.class);
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        // The empty view appears only when there are no plans and no footer. With the footer on,
        // an empty list still shows the add row.
        if (planList.isEmpty() && !showFooter) {
            showEmptyView();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Tells the parent whether the add footer (true) or an existing plan (false) was tapped.
     * Parents of any other type are not told.
     */
    private void refreshParent(boolean isAddList){
        if(getParentFragment() != null && (getParentFragment() instanceof MyPayCardPlanListFragment)){
            ((MyPayCardPlanListFragment)getParentFragment()).setPlanClicked(isAddList);
        }
    }

    /**
     * Replaces the list reference the adapter reads, but does not refresh it. Calling it before
     * the view is built makes initViews decide the empty state from this list.
     */
    public void setPlanList(List<PayPlanDisplay> planList) {
        this.planList = planList;
    }

    private void showEmptyView() {
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        TextView empty = (TextView)emptyLayout.findViewById(R.id.pay_card_empty_tv);
        if(planType == PlanListType.LIST_STORAGE_SALARY) {
            empty.setText("暂无转入计划");
        } else {
            empty.setText("暂无转出计划");
        }
    }

    public void setShowFooter(boolean showFooter){
        this.showFooter = showFooter;
    }

    @Override
    public void onBackToTarget(BackModel backModel) {
        Logger.e("AAA", "PayCardPlanListItemFragment handle back error!!!!");
        super.onBackToTarget(backModel);

    }

    private class PlanListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return planList.size();
        }

        @Override
        public Object getItem(int position) {
            return planList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions, since plans carry no numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as PayCardPlanItemView, and a new one is built only when
            // there is nothing to recycle.
            PayCardPlanItemView itemView = (PayCardPlanItemView) convertView;
            if (convertView == null) {
                itemView = new PayCardPlanItemView(getActivity());
            }
            // Each row is told whether it is the last plan, for example position 2 of 3, and
            // whether a footer follows.
            itemView.bindData(planList.get(position), (position + 1 == planList.size()), showFooter);
            return itemView;
        }
    }

    /**
     * Sends a list event with the given category, such as wage_in_list, and action title.
     */
    private void trackEvent(String category, String title) {
        HashMap<String, Object> tracker = new HashMap<>();
        tracker.put("category", category);
        tracker.put("title", title);
        EventTracker.trackEvent("category", "title", null, null, tracker);
    }
}
