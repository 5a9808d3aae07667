/*
 * Binds filter sort items into grid cells showing each item's filterSortValueName.
 * ArrayListAdapter takes a cell from createView and a FilterGridViewHolder from createViewHolder;
 * initView caches the title view once and updateView fills it.
 */
package com.garrira.android.v2.fund.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.widget.ArrayListAdapter;
import com.garrira.android.common.widget.ViewHolder;
import com.garrira.android.fund.R;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;

import java.util.List;

/**
 * The list is raw, so each element must be a FilterSortsGson.FilterSorts.Items for updateView to
 * accept it.
 */
public class FilterDropGridAdapter extends ArrayListAdapter {

    public FilterDropGridAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    protected View createView(int position, ViewGroup parent , LayoutInflater inflater) {
        View convertView = inflater.inflate(R.layout.fund_filter_drop_grid_item , null);
        return convertView;
    }

    @Override
    protected ViewHolder createViewHolder(int position) {
        return new FilterGridViewHolder(position);
    }

    public static class FilterGridViewHolder extends ViewHolder<FilterSortsGson.FilterSorts.Items> {

        TextView titleView;

        public FilterGridViewHolder(int position) {
            super(position);
        }

        @Override
        protected void initView(View convertView, int position) {
            titleView = ((TextView)convertView.findViewById(R.id.filter_tv_title));
        }

        @Override
        protected void updateView(FilterSortsGson.FilterSorts.Items data, boolean isSelected) {

            titleView.setText(data.filterSortValueName);
        }
    }
}
