/*
 * Backs a ListView of operation records for a reserved plan, each row showing an operation time
 * and an action description. The adapter owns its list. setRecords replaces the contents,
 * appendRecords adds entries at the end, and clear empties the list. Each of these calls
 * notifyDataSetChanged so the view redraws. getView recycles rows through a ViewHolder tag and
 * then sets each row's divider from its position.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.v2.app.api.entity.finance.ReservedInvestRecordModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;

import java.util.ArrayList;
import java.util.List;

public class ReservedInvestRecordAdapter extends BaseAdapter {
    private Context context;
    /**
     * Created here and only changed in place, so entries from callers are copied into it by addAll
     * rather than the caller's list being kept.
     */
    private List<ReservedInvestRecordModel.ReservedInvestRecordEntity> records = new ArrayList<ReservedInvestRecordModel.ReservedInvestRecordEntity>();
    private GarriraBaseUIFragment fragment;

    public ReservedInvestRecordAdapter(Context context, GarriraBaseUIFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void clear() {
        this.records.clear();
        notifyDataSetChanged();
    }

    public void setRecords(List<ReservedInvestRecordModel.ReservedInvestRecordEntity> records) {
        this.records.clear();
        // addAll throws on a null argument, so callers must pass an empty list rather than null.
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    public void appendRecords(List<ReservedInvestRecordModel.ReservedInvestRecordEntity> records) {
        // New entries go after the existing ones, so the positions of rows already shown do not
        // shift.
        this.records.addAll(records);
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
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_reserved_invest_record, null);
            viewHolder = new ViewHolder();
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            viewHolder.dividerLine = convertView.findViewById(R.id.divider_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ReservedInvestRecordModel.ReservedInvestRecordEntity entity = records.get(position);
        viewHolder.timeText.setText(entity.oprDateFormat);
        viewHolder.typeText.setText(entity.actionTypeDesc);
        // One record means no divider. Otherwise the last position hides its divider and earlier
        // rows are indented. For example, with 3 records rows 0 and 1 get the
        // listview_divider_marginleft margin and row 2 has no divider.
        if (records.size() == 1) {
            viewHolder.dividerLine.setVisibility(View.GONE);
        } else {
            if (position == records.size() - 1) {
                viewHolder.dividerLine.setVisibility(View.GONE);
            } else {
                // The cast requires the divider's parent in item_reserved_invest_record to be a
                // LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.dividerLine.getLayoutParams();
                params.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.listview_divider_marginleft);
                viewHolder.dividerLine.setLayoutParams(params);
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView timeText, typeText;
        View dividerLine;
    }
}
