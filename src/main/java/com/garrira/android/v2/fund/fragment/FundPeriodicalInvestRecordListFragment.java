/*
 * One tab of the periodical investment record list, filled entirely by a caller rather than
 * loading anything itself. showRecords converts JSON items into Record rows and refreshes the
 * adapter, while showEmptyView overlays one of two empty-state views on the list container. A
 * pull-down is forwarded to OnRefreshListener, and the caller ends the pull with
 * onRefreshComplete. investStatus chooses which amount field is shown, the amount column title and
 * the empty-state hint, so it should be set before data arrives. A zero-height header holds list
 * position 0, so click positions are shifted by one before they index records.
 */
package com.garrira.android.v2.fund.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.fund.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.fund.FundPeriodicalInvestRecordListJsonModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController;
import com.garrira.android.v2.app.finance.ui.fragment.FinanceHomeFragment;
import com.garrira.android.v2.app.finance.ui.widget.PullableRelativeLayout;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.fund.biz.PeriodicalInvestManager;
import com.garrira.android.v2.fund.emptyview.FundListEmptyView;
import com.garrira.android.v2.fund.emptyview.FundRecordEmptyView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class FundPeriodicalInvestRecordListFragment extends GarriraPullableFragment implements View.OnClickListener,
        EmbedDynamicFrame.ClickInterceptor, PullRefreshController.PullRefreshListener, FinanceActionSlideExpandBottomFloatListView.LoadMoreListener {

    private ImageView goTopView;
    private FinanceActionSlideExpandBottomFloatListView listView;
    /**
     * Created in ensureUI, so showRecords must not run before ensureUI has created both the
     * adapter and records.
     */
    private RecordAdapter adapter;
    private PullableRelativeLayout listContainer;
    /**
     * Adapter's backing list; list position p maps to records index p - 1 because of the header.
     */
    private List<Record> records;
    private OnRefreshListener listener;
    /**
     * Set by the container; END selects totals and "ended" wording, any other value selects
     * per-period wording.
     */
    private PeriodicalInvestManager.PeriodicalInvestStatus investStatus;
    /**
     * Holds the last empty overlay added, so that showRecords can dismiss it once data arrives.
     */
    private EmbedDynamicFrame emptyFrame;
    private View rootView;

    public void setRefreshListener(OnRefreshListener l ) {
        listener = l;
    }

    public void setInvestStatus(PeriodicalInvestManager.PeriodicalInvestStatus inStatus) {
        investStatus = inStatus;
    }

    @Override
    public boolean onEmbedClick(View view, int i, String s) {
        return false;
    }

    @Override
    public void onPullDown() {
        // Without a listener a pull-down starts no reload.
        if(listener != null) {
            listener.onRefresh();
        }
    }

    @Override
    public void onPullUp() {
        //Do Nothing
    }

    @Override
    public void onLoadMore() {
        //Do Nothing
    }

    /**
     * Called by the listener once its reload has a response, to stop the pull indicator.
     */
    public void onRefreshComplete() {
        pullableViewGroup.onRefreshComplete();
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, final ViewGroup container) {
        rootView= inflater.inflate(R.layout.standard_common_listview_v3, null);
        listContainer = (PullableRelativeLayout) rootView.findViewById(R.id.lay_list_container);
        listView = (FinanceActionSlideExpandBottomFloatListView) rootView.findViewById(R.id.list_view);
        goTopView = (ImageView) rootView.findViewById(R.id.tab_gotop);
        //下拉刷新,无上拉加载
        setRefreshMode(1);

        // Divider height comes from the reserved_list_dividerheight dimension.
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.reserved_list_dividerheight));
        // 高度为0的头部占用列表位置0
        View headerView = new View(getActivity());
        AbsListView.LayoutParams headerLayoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, 0);
        headerView.setLayoutParams(headerLayoutParams);
        // The header is added before the adapter is set below, as ListView expects, and it is what
        // shifts every row down by one position.
        listView.addHeaderView(headerView);

        container.addView(rootView);
        titleView.setVisibility(View.GONE);
        records = new ArrayList<>();
        listView.setLoadMoreListener(this);
        listView.setGoTopButton(goTopView);
        // Sets up the footer used by the list's load-more support; onLoadMore does nothing here.
        listView.initFooter(getActivity());
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // Position 0 is the invisible header. It is ignored, but the trace exit is still
                // called so every enter has a matching exit.
                if (position == 0) {
                    NBSEventTraceEngine.onItemClickExit();
                    return;
                }
                // A tap on the first record arrives as position 1 and becomes records index 0.
                position -= 1;
                Record record = records.get(position);

                // Passes the plan number, plan flag, name and this tab's status on to the detail
                // screen.
                Bundle bundle = new Bundle();
                bundle.putString("buyPlanNo", record.buyPlanNo);
                bundle.putSerializable("investStatus", investStatus);
                bundle.putString("savePlanFlag", record.savePlanFlag);
                bundle.putString("displayName", record.displayName);

                JumpRouter.from(FundPeriodicalInvestRecordListFragment.this.getActivity())
                        .setArguments(bundle)
                        .to(FundPeriodicalInvestRecordDetailFragment.class);
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    public void showRecords(List<FundPeriodicalInvestRecordListJsonModel.InvestRecord> list) {
        // Removes the empty overlay from an earlier load so the rows become visible.
        if(emptyFrame != null) {
            emptyFrame.dismiss(true);
        }
        // Replaces rather than appends, so a refresh never duplicates rows.
        records.clear();
        for(FundPeriodicalInvestRecordListJsonModel.InvestRecord jsonModel : list) {
            Record record = new Record();
            record.displayName = jsonModel.displayName;
            // Ended plans show totalAmount and others show amount, with "0" when the chosen field
            // is empty; an ended item with totalAmount "1200" shows "1200".
            if(investStatus == PeriodicalInvestManager.PeriodicalInvestStatus.END) {
                record.amount = StringUtils.isEmpty((CharSequence) jsonModel.totalAmount) ? "0" : jsonModel.totalAmount;
            }else {
                record.amount = StringUtils.isEmpty((CharSequence) jsonModel.amount) ? "0" : jsonModel.amount;
            }

            record.buyPlanNo = jsonModel.buyPlanNo;
            record.paymentDate = jsonModel.paymentDate;
            record.status = jsonModel.status;
            record.operateType = jsonModel.operateType;
            record.savePlanFlag = jsonModel.savePlanFlag;
            records.add(record);
        }
        // Redraws the list from the rebuilt records.
        adapter.notifyDataSetChanged();
    }

    /**
     * b true is the variant with an action button, used by the container only when both tabs are
     * empty. status "off", matched case-insensitively, disables the button and shows the note
     * text.
     */
    public void showEmptyView(boolean b, String status) {
        if(b) {
            // Each call builds a new overlay inside listContainer and keeps a reference to the
            // newest one.
            emptyFrame = EmbedFrameBuilder
                    .of(4).addFlag(EmbedFrameBuilder.flagMask)
                    .removeFlag(EmbedFrameBuilder.flagEight).setViewProvider(new FundRecordEmptyView())
                    .setListener(this).into(listContainer);
            Button button = (Button) emptyFrame.getShowView().findViewById(R.id.fund_periodical_invest_record_list_empty_btn);

            // In the "off" case no click listener is attached, so the disabled button cannot start
            // the jump in onClick.
            if("off".equalsIgnoreCase(status)){
                button.setEnabled(false);
                emptyFrame.getShowView().findViewById(R.id.note_Text).setVisibility(View.VISIBLE);
            }else {
                button.setEnabled(true);
                emptyFrame.getShowView().findViewById(R.id.note_Text).setVisibility(View.GONE);
                button.setOnClickListener(this);
            }

            TextView hintView = (TextView) emptyFrame.getShowView().findViewById(R.id.fund_periodical_invest_record_list_empty_hint);
            // The hint text follows the tab status: END reads "no ended plans yet", anything else
            // reads "no plans in progress yet".
            if(investStatus == PeriodicalInvestManager.PeriodicalInvestStatus.END) {
                hintView.setText("你还没有已结束的定期投资");
            }else {
                hintView.setText("你还没有进行中的定期投资");
            }
        }else {
            // The plain empty view, used when only this tab is empty; no button is wired here.
            emptyFrame = EmbedFrameBuilder
                    .of(4).addFlag(EmbedFrameBuilder.flagMask)
                    .removeFlag(EmbedFrameBuilder.flagEight).setViewProvider(new FundListEmptyView())
                    .setListener(this).into(listContainer);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The empty-state button opens the invest tab on the fund product category with the fund
        // list URI.
        if(v.getId() == R.id.fund_periodical_invest_record_list_empty_btn) {
            Bundle bundle = new Bundle();
            bundle.putInt("titleTypeId", FinanceHomeFragment.ProductCategory.FUND.getCode());
            HomeJumpBuilder.create(getActivity())
                    .setTab(NaviTab.NAVI_INVEST)
                    .setArguments(bundle)
                    .setUri("garrira://financelist?listtype=jijin")
                    .go();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are positions, since records carry no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // The row layout is inflated only when there is no recycled view; its looked-up views
            // are kept in a ViewHolder tag for reuse.
            if(convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fund_fragment_periodical_invest_record_list, null);
                viewHolder = new ViewHolder();
                viewHolder.displayNameView = (TextView) convertView.findViewById(R.id.display_name);
                viewHolder.buyPlanNoView = (TextView) convertView.findViewById(R.id.buy_plan_no);
                viewHolder.paymentDateView = (TextView) convertView.findViewById(R.id.payment_date);
                viewHolder.amountView = (TextView) convertView.findViewById(R.id.amount);
                viewHolder.paymentDateTitleView = (TextView) convertView.findViewById(R.id.payment_date_title);
                viewHolder.amountTitleView = (TextView) convertView.findViewById(R.id.amount_title);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The amount title matches the field showRecords picked: "累计投资" (cumulative) for ended
            // plans, "每期投资" (per period) otherwise.
            if(investStatus == PeriodicalInvestManager.PeriodicalInvestStatus.END) {
                viewHolder.amountTitleView.setText("累计投资");
            }else {
                viewHolder.amountTitleView.setText("每期投资");
            }

            Record record = records.get(position);
            viewHolder.displayNameView.setText(record.displayName);
            // A missing plan number leaves only the "计划号:" prefix.
            viewHolder.buyPlanNoView.setText("计划号:" + (record.buyPlanNo != null ? record.buyPlanNo : ""));
            viewHolder.paymentDateView.setText(record.paymentDate);
            // The amount string is passed through NumberUtils.getFormatter(2, true) and suffixed
            // with "元".
            viewHolder.amountView.setText(NumberUtils.getFormatter(2, true).format(record.amount) + "元");
            return convertView;
        }

        class ViewHolder {
            TextView displayNameView;
            TextView buyPlanNoView;
            TextView paymentDateView;
            TextView amountView;
            TextView paymentDateTitleView;
            TextView amountTitleView;
        }
    }

    //Record就是对应的每一条记录的bean，一个没有任何逻辑的javabean
    static class Record {
        String displayName;
        String buyPlanNo;
        String paymentDate;
        /**
         * Holds totalAmount for ended plans and amount otherwise, or "0" when that field is empty.
         */
        String amount;
        String status;
        String operateType;
        String savePlanFlag;
    }
    //定义一个接口，用于从FundPeriodicalInvestRecordListFragment获取刷新事件

    public static interface OnRefreshListener {
        /**
         * Implementers run the reload and then call onRefreshComplete on the tab.
         */
        public void onRefresh();
    }
}
