/*
 * Binds list rows that each show a date, a remark and an amount, colouring every amount with one
 * colour given by the fragment. The first row, the middle rows and the last row each show a
 * different set of divider views. The backing list is held by reference: setItems replaces it and
 * addItems appends to it, and the caller then calls notifyDataSetChanged.
 */
package com.garrira.android.lumiworld.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.v2.app.api.entity.lumi.LumiDetailListModel;

import java.util.List;

public class LumiDetailListAdapter extends BaseAdapter {

    private List<LumiDetailListModel.ItemModel> items;
    private Context context;
    private int textColor;

    public LumiDetailListAdapter(Context context, List<LumiDetailListModel.ItemModel> items, int textColor) {
        this.context = context;
        this.items = items;
        this.textColor = textColor;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = convertView;
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.lumi_detail_list_item, null);
        }
        // A new holder is built on each bind, so the view lookups run again even when convertView
        // is reused.
        ViewHolder holder = new ViewHolder(rootView);
        LumiDetailListModel.ItemModel itemModel = (LumiDetailListModel.ItemModel) getItem(position);
        holder.dateView.setText(itemModel.getOccurTime());
        holder.remarkView.setText(itemModel.getRemark());
        holder.amountView.setText(itemModel.getAmount());
        holder.amountView.setTextColor(textColor);
        // All dividers are reset to GONE first because a recycled row still carries the previous
        // row's visibility.
        holder.firstDivider.setVisibility(View.GONE);
        holder.upperDivider.setVisibility(View.GONE);
        holder.lastDivider.setVisibility(View.GONE);

        if (position == 0) {
            holder.firstDivider.setVisibility(View.VISIBLE);
        } else {
            holder.upperDivider.setVisibility(View.VISIBLE);
        }

        // In a one-item list, position 0 is both first and last, so both firstDivider and
        // lastDivider show.
        if (position == (getCount() - 1)) {
            holder.lastDivider.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    public void setItems(List<LumiDetailListModel.ItemModel> items) {
        this.items = items;
    }

    public void addItems(List<LumiDetailListModel.ItemModel> items) {
        // This changes the stored list itself, so a list passed to setItems by a caller also
        // grows.
        this.items.addAll(items);
    }

    private static class ViewHolder {
        TextView dateView;
        TextView remarkView;
        TextView amountView;
        View firstDivider;
        View upperDivider;
        View lastDivider;

        public ViewHolder(View rootView) {
            dateView = (TextView) rootView.findViewById(R.id.tv_date);
            remarkView = (TextView) rootView.findViewById(R.id.tv_remark);
            amountView = (TextView) rootView.findViewById(R.id.tv_amount);
            firstDivider = rootView.findViewById(R.id.first_divider);
            upperDivider = rootView.findViewById(R.id.upper_divider);
            lastDivider = rootView.findViewById(R.id.last_divider);
        }
    }
}
