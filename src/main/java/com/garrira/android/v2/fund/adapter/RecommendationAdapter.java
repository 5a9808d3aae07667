/*
 * Binds fund search recommendations into list rows showing each productNameDisplay.
 * ArrayListAdapter takes a row from createView and pairs it with a RecommendationViewHolder, whose
 * initView caches the title view and whose updateView sets its text.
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
import com.garrira.android.v2.app.api.entity.fund.FundRecommendation;

import java.util.List;

public class RecommendationAdapter extends ArrayListAdapter<FundRecommendation.Rcmd> {

    public RecommendationAdapter(Context context, List<FundRecommendation.Rcmd> data) {
        super(context, data);
    }

    @Override
    protected View createView(int position, ViewGroup parent , LayoutInflater inflater) {
        // Inflating with a null parent means the root's layout_ attributes from XML are not
        // applied.
        View convertView = inflater.inflate(R.layout.fund_search_recommendation_list_item , null);
        return convertView;
    }

    @Override
    protected ViewHolder<FundRecommendation.Rcmd> createViewHolder(int position) {
        return new RecommendationViewHolder(position);
    }

    public static class RecommendationViewHolder extends ViewHolder<FundRecommendation.Rcmd> {

        TextView titleView;

        public RecommendationViewHolder(int position) {
            super(position);
        }

        @Override
        protected void initView(View convertView, int position) {
            titleView = ((TextView)convertView.findViewById(R.id.search_tv_title));
        }

        /**
         * isSelected is ignored, so selected and unselected rows look alike.
         */
        @Override
        protected void updateView(FundRecommendation.Rcmd data, boolean isSelected) {
            titleView.setText(data.productNameDisplay);
        }

    }
}
