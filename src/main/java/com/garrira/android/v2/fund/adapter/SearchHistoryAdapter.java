/*
 * Binds fund search history entries into list rows showing each entry's fundName. It shares the
 * row layout of the search results but stretches the title across the row and centres its text.
 * ArrayListAdapter takes rows from createView and holders from createViewHolder.
 */
package com.garrira.android.v2.fund.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.widget.ArrayListAdapter;
import com.garrira.android.common.widget.ViewHolder;
import com.garrira.android.fund.R;
import com.garrira.android.v2.fund.FundSearchControllerV2;

import java.util.List;

/**
 * The list is raw, so each element must be a FundSearchControllerV2.SearchResultItem for
 * updateView to accept it.
 */
public class SearchHistoryAdapter extends ArrayListAdapter {

    public SearchHistoryAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    protected View createView(int position, ViewGroup parent , LayoutInflater inflater) {
        View convertView = inflater.inflate(R.layout.fund_search_history_list_item , null);
        return convertView;
    }

    @Override
    protected ViewHolder createViewHolder(int position) {
        return new SearchHistoryViewHolder(position);
    }

    public static class SearchHistoryViewHolder extends ViewHolder<FundSearchControllerV2.SearchResultItem> {

        TextView titleView;

        public SearchHistoryViewHolder(int position) {
            super(position);
        }

        @Override
        protected void initView(View convertView, int position) {
            titleView = ((TextView)convertView.findViewById(R.id.search_tv_title));
            // Width and gravity change only when the title already has layout params; otherwise
            // the layout's own sizing stands.
            if (titleView.getLayoutParams() != null) {
                titleView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                titleView.setGravity(Gravity.CENTER);
            }
        }

        @Override
        protected void updateView(FundSearchControllerV2.SearchResultItem data, boolean isSelected) {

            titleView.setText(data.fundName);
        }
    }
}
