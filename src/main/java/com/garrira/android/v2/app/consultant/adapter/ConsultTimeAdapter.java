/*
 * Shows consultation time slots in a list, one row per slot with its time text coloured by whether
 * the slot can be booked. Rows whose slot is not consultable report themselves as disabled through
 * isEnabled, so the list ignores clicks on them. The slot list comes from the two-argument
 * constructor or from setTimes. It must be set before the list asks for a count, because getCount
 * reads its size directly.
 */
package com.garrira.android.v2.app.consultant.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.v2.app.api.entity.finance.ConsultantSelectTimeJsonModel;

import java.util.List;

public class ConsultTimeAdapter extends BaseAdapter {

    private List<ConsultantSelectTimeJsonModel.ConsultDatesBean.ConsultTimesBean> times;
    /**
     * Index of the chosen row; -1 means no row is chosen.
     */
    private int selectedPosition = -1;
    private Activity activity;

    public ConsultTimeAdapter(Activity activity) {
        this.activity = activity;
    }

    public ConsultTimeAdapter(Activity activity, List<ConsultantSelectTimeJsonModel.ConsultDatesBean.ConsultTimesBean> times) {
        this.activity = activity;
        this.times = times;
    }

    @Override
    public int getCount() {
        return times.size();
    }

    @Override
    public Object getItem(int position) {
        return times.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed in; the holder stored as the
        // view's tag lets recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.consult_time_list_item,null);
            holder = new ViewHolder();
            holder.timeText = convertView.findViewById(R.id.txt_time);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        ConsultantSelectTimeJsonModel.ConsultDatesBean.ConsultTimesBean itemTimeObj = times.get(position);
        boolean consultable = itemTimeObj.isConsultable();
        String time = itemTimeObj.getTime();
        holder.timeText.setText(time);
        if (position == selectedPosition){
            holder.timeText.setTextColor(Color.parseColor("#FC7946"));
        }
        if (!consultable){//不可预约
            holder.timeText.setTextColor(Color.parseColor("#C1C9CF"));
        }else{
            holder.timeText.setTextColor(Color.parseColor("#13334D"));
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows whose slot is not consultable are disabled, so an AdapterView delivers no clicks
        // for them.
        return times.get(position).isConsultable();
    }

    public void setTimes(List<ConsultantSelectTimeJsonModel.ConsultDatesBean.ConsultTimesBean> times) {
        // Only the reference is replaced; the caller must call notifyDataSetChanged for the list
        // to redraw.
        this.times = times;
    }

    /**
     * Keeps the row's time TextView and is stored as the row view's tag.
     */
    private static class ViewHolder {
        TextView timeText; //预约时间项

    }
}
