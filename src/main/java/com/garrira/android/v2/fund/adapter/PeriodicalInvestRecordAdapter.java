/*
 * Lists the operation history of a periodic investment plan, one row per record with its time and
 * a label. Callers replace the rows with setRecords, add to them with appendRecords or empty them
 * with clear, and each call notifies the list to redraw. getView binds a row, describeOperation
 * builds its label from operateType and status, and the divider is hidden on the last row.
 */
package com.garrira.android.v2.fund.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.fund.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.fund.FundPeriodicalInvestOperateRecordModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;

import java.util.ArrayList;
import java.util.List;

public class PeriodicalInvestRecordAdapter extends BaseAdapter {

    private Context context;
    private GarriraBaseUIFragment fragment;

    /**
     * Owned by the adapter and never null; addAll copies the callers' elements in, so later
     * changes to their lists do not show here.
     */
    private List<FundPeriodicalInvestOperateRecordModel.Item> records = new ArrayList<>();

    public PeriodicalInvestRecordAdapter(Context context, GarriraBaseUIFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void clear() {
        records.clear();
        notifyDataSetChanged();
    }

    /**
     * data must be non-null, since addAll throws on null; old rows are dropped before the new ones
     * are added.
     */
    public void setRecords(List<FundPeriodicalInvestOperateRecordModel.Item> data) {
        records.clear();
        records.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Adds to the end without clearing, so passing the same items twice shows them twice.
     */
    public void appendRecords(List<FundPeriodicalInvestOperateRecordModel.Item> data) {
        records.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records == null ? null : records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder;
        // Rows are inflated once and their views cached in a RecordViewHolder tag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fund_fragment_periodical_invest_operate_record_item, null);
            holder = new RecordViewHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
            holder.dividerView = convertView.findViewById(R.id.divider_line);
            convertView.setTag(holder);
        } else {
            holder = (RecordViewHolder) convertView.getTag();
        }
        FundPeriodicalInvestOperateRecordModel.Item item = records.get(position);
        holder.timeView.setText(item.operateTime);
        holder.typeView.setText(describeOperation(item));
        // A single record is also the last, so both branches hide the divider; every other row
        // gets the left margin from listview_divider_marginleft.
        if (records.size() == 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else if (position == records.size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            // The cast requires the divider's parent in the row layout to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.dividerView.getLayoutParams();
            layoutParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.listview_divider_marginleft);
            holder.dividerView.setLayoutParams(layoutParams);
        }
        return convertView;
    }

    /**
     * Builds the label from operateType and status. An unknown type, or a status other than
     * SUCCESS or FAILED, yields "". Example: OPEN with SUCCESS gives "创建定投计划成功".
     */
    private String describeOperation(FundPeriodicalInvestOperateRecordModel.Item item) {
        String action = "";
        if ("OPEN".equals(item.operateType)) {
            action = "创建";
        } else if ("MODIFY".equals(item.operateType)) {
            action = "修改";
        } else if ("PAUSE".equals(item.operateType)) {
            action = "暂停";
        } else if ("RECOVERY".equals(item.operateType)) {
            action = "恢复";
        } else if ("STOP".equals(item.operateType)) {
            action = "结束";
        }
        // Suffix and status apply only to a recognised type, so an unknown type returns "" without
        // reading status.
        if (StringUtils.isNotEmpty(action)) {
            action = action + "定投计划";
            if ("SUCCESS".equals(item.status)) {
                action += "成功";
            } else if ("FAILED".equals(item.status)) {
                action += "失败";
            } else {
                action = "";
            }
        }
        return action;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class RecordViewHolder {
        TextView timeView;
        TextView typeView;
        View dividerView;
    }

}
