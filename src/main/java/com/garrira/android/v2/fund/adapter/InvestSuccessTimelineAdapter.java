/*
 * Lists the steps of a fund investment success timeline, each row showing a time and a message
 * beside a circle and a connecting line. getView reuses rows through a TimelineViewHolder kept as
 * the view tag, bindItem colours and fills the row, and adjustLineHeight then sizes the line from
 * the measured row.
 */
package com.garrira.android.v2.fund.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrira.android.fund.R;
import com.garrira.android.v2.app.api.entity.fund.FundSuccessTimeModel;

import java.util.List;

import jv.util.SizeUtility;

public class InvestSuccessTimelineAdapter extends BaseAdapter {

    private Context context;
    private List<FundSuccessTimeModel> timelineItems;

    public InvestSuccessTimelineAdapter(Context context, List<FundSuccessTimeModel> timelineItems) {
        this.context = context;
        this.timelineItems = timelineItems;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, giving no rows.
        return timelineItems == null ? 0 : timelineItems.size();
    }

    @Override
    public Object getItem(int position) {
        return timelineItems == null ? null : timelineItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        TimelineViewHolder holder;
        // A new row is inflated and its four child views looked up once; recycled rows take them
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fund_item_listview_invest_success_timeline, null);
            holder = new TimelineViewHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.timeline_title);
            holder.msgView = (TextView) convertView.findViewById(R.id.timeline_content);
            holder.cycleView = convertView.findViewById(R.id.cycle);
            holder.lineView = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (TimelineViewHolder) convertView.getTag();
        }
        bindItem(convertView, position, holder);
        return convertView;
    }

    private void bindItem(View convertView, int position, TimelineViewHolder holder) {
        final int green = R.color.color_5eb87b;
        final int darkGrey = R.color.color_common_2;
        final int greyMessage = R.color.color_common_1;
        // Row 0 is green and the rest grey; each branch sets all four styles because a recycled
        // former first row would otherwise stay green.
        if(position == 0){
            holder.timeView.setTextColor(context.getResources().getColor(green));
            holder.msgView.setTextColor(context.getResources().getColor(green));
            holder.cycleView.setBackgroundResource(R.drawable.cycle_green);
            holder.lineView.setBackgroundColor(context.getResources().getColor(green));
        }else{
            holder.timeView.setTextColor(context.getResources().getColor(darkGrey));
            holder.msgView.setTextColor(context.getResources().getColor(greyMessage));
            holder.cycleView.setBackgroundResource(R.drawable.cycle_d8e2e9);
            holder.lineView.setBackgroundColor(context.getResources().getColor(R.color.color_weak_1));
        }
        // A null time or msg is shown as an empty string.
        holder.timeView.setText(timelineItems.get(position).time == null ? "" : timelineItems.get(position).time);
        holder.msgView.setText(timelineItems.get(position).msg == null ? "" : timelineItems.get(position).msg);
        adjustLineHeight(convertView, holder);
    }

    private void adjustLineHeight(View convertView, TimelineViewHolder holder) {
        convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        ViewGroup.LayoutParams params = holder.lineView.getLayoutParams();
        params.height = convertView.getMeasuredHeight() - SizeUtility.dip2px(context, 12.0F);
        holder.lineView.setLayoutParams(params);
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is inflated.
     */
    class TimelineViewHolder {
        TextView timeView;
        TextView msgView;
        View cycleView;
        View lineView;
    }
}
