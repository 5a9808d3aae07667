/*
 * Feeds an ExpandableListView with the investment records of a reserved plan, one group row per
 * record, capped at twelve rows. Each group shows the formatted amount, the date and the status
 * text. The text colour is chosen by comparing the status passed at construction with
 * ReservedInvestListPresenter.ListStatus.END. A record reports one child when its message text is
 * non-empty, and getChild returns that message. Group and child ids are plain positions, which is
 * consistent with hasStableIds returning false.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DateUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ReservedInvestDetail;
import com.garrira.android.v2.app.finance.invest.ReservedInvestListPresenter;

import java.util.List;

public class ReservedInvestDetailAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Kept by reference and may be null; getGroupCount, getChildrenCount and getChild treat null
     * as no data.
     */
    private List<ReservedInvestDetail.PlanRecordInvestDetailDTO.PlanRecordInvestDetailDTOEntity.PlanRecordInvestDetailDTORecordEntity> records;
    /**
     * Compared with ListStatus.END.getValue() to pick one text colour for every group row.
     */
    private int investStatus;

    public ReservedInvestDetailAdapter(Context context, List<ReservedInvestDetail.PlanRecordInvestDetailDTO.PlanRecordInvestDetailDTOEntity.PlanRecordInvestDetailDTORecordEntity> records, int status) {
        this.context = context;
        this.records = records;
        this.investStatus = status;
    }

    // Shows at most 12 records
    @Override
    public int getGroupCount() {
        // Null yields 0; otherwise the smaller of size and 12 is returned. So 20 records give 12
        // groups, indices 0 to 11, while 5 records give 5 groups.
        return records == null ? 0 : records.size() <= 12 ? records.size() : 12;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group has exactly one child when its record's message is non-empty; records without a
        // message have no children.
        return records != null && !StringUtils.isEmpty(records.get(groupPosition).message) ? 1 : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return records.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Uses the same condition as getChildrenCount, so a group reported as childless gets null
        // here.
        return records != null && !StringUtils.isEmpty(records.get(groupPosition).message) ?
                records.get(groupPosition).message : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.reserved_invest_record_title, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.dateText = (TextView) convertView.findViewById(R.id.reserved_plan_invest_date);
            groupViewHolder.amountText = (TextView) convertView.findViewById(R.id.reserved_plan_invest_amount);
            groupViewHolder.statusText = (TextView) convertView.findViewById(R.id.reserved_plan_status);
            groupViewHolder.dividerLine = convertView.findViewById(R.id.divider_line);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // The amount is passed through NumberUtils.formatTrimmedString before it is displayed.
        groupViewHolder.amountText.setText(NumberUtils.formatTrimmedString(records.get(groupPosition).investAmount));
        // When formatDate returns null, the raw investDateFormat string is shown unchanged.
        String date = DateUtils.formatDate(records.get(groupPosition).investDateFormat);
        groupViewHolder.dateText.setText(date == null ? records.get(groupPosition).investDateFormat : date);
        groupViewHolder.statusText.setText(records.get(groupPosition).statusDesc);
        // All three texts get the same colour: color_9dacb6 when the status equals END, and
        // reserved_invest for any other status.
        if (investStatus == ReservedInvestListPresenter.ListStatus.END.getValue()) {
            groupViewHolder.amountText.setTextColor(context.getResources().getColor(R.color.color_9dacb6));
            groupViewHolder.dateText.setTextColor(context.getResources().getColor(R.color.color_9dacb6));
            groupViewHolder.statusText.setTextColor(context.getResources().getColor(R.color.color_9dacb6));
        } else {
            groupViewHolder.amountText.setTextColor(context.getResources().getColor(R.color.reserved_invest));
            groupViewHolder.dateText.setTextColor(context.getResources().getColor(R.color.reserved_invest));
            groupViewHolder.statusText.setTextColor(context.getResources().getColor(R.color.reserved_invest));
        }
        // A single record gets no divider. With more records, group index 11 hides its divider,
        // since 11 is the last index the cap of 12 allows. Every other row's divider gets the
        // listview_divider_marginleft left margin.
        if (records.size() == 1) {
            groupViewHolder.dividerLine.setVisibility(View.GONE);
        } else {
            if (groupPosition == 11) {
                groupViewHolder.dividerLine.setVisibility(View.GONE);
            } else {
                // The cast requires the divider's parent in reserved_invest_record_title to be a
                // LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) groupViewHolder.dividerLine.getLayoutParams();
                params.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.listview_divider_marginleft);
                groupViewHolder.dividerLine.setLayoutParams(params);
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Holds the group row's views and is stored in the row's tag for reuse.
     */
    class GroupViewHolder {
        TextView dateText, amountText, statusText;
        View dividerLine;
    }

}
