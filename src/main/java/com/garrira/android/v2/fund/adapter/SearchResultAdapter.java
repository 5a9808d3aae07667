/*
 * Binds fund search results into list rows, each titled with the fund code and name. It uses the
 * same row layout as the history list but keeps the title's layout width and gravity, and
 * ArrayListAdapter gets rows from createView and binds them through SearchResultViewHolder.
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
import com.garrira.android.v2.fund.FundSearchControllerV2;

import java.util.List;

public class SearchResultAdapter extends ArrayListAdapter<FundSearchControllerV2.SearchResultItem>{

    public SearchResultAdapter(Context context, List<FundSearchControllerV2.SearchResultItem> data) {
        super(context, data);
    }

    @Override
    protected View createView(int position, ViewGroup parent , LayoutInflater inflater) {
        View convertView = inflater.inflate(R.layout.fund_search_history_list_item , null);
        return convertView;
    }

    @Override
    protected ViewHolder<FundSearchControllerV2.SearchResultItem> createViewHolder(int position) {
        return new SearchResultViewHolder(position);
    }

    public static class SearchResultViewHolder extends ViewHolder<FundSearchControllerV2.SearchResultItem> {

        TextView titleView;

        public SearchResultViewHolder(int position) {
            super(position);
        }

        @Override
        protected void initView(View convertView, int position) {
            titleView = ((TextView)convertView.findViewById(R.id.search_tv_title));
        }

        @Override
        protected void updateView(FundSearchControllerV2.SearchResultItem data, boolean isSelected) {
            // Joins code and name with one space, e.g. code 110022 and name Alpha show "110022
            // Alpha"; a null part appears as the text "null" through string concatenation.
            titleView.setText(data.fundCode + " " + data.fundName);
        }
    }
}
