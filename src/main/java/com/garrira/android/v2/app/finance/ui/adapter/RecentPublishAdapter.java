/*
 * Binds a list of recent reservation entries to ListView rows, one row per entry showing rate,
 * amount, period, an optional risk level badge and a divider. getView inflates the row layout only
 * when no recycled view is passed in, caches the row's child views in a ViewHolder stored as the
 * view tag, and then fills them from the entry at that position. The list is kept as passed to the
 * constructor, so its current size drives both getCount and the last-row divider check.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.RecentReserveListJsonDataModel;
import com.garrira.android.v2.app.finance.ui.widget.SecurityLevelView;
import com.garrira.android.v2.app.finance.util.FinanceUtils;

import java.util.List;

public class RecentPublishAdapter extends BaseAdapter {

    /**
     * Must be non-null, because getCount and getView call size() on it directly.
     */
    private List<RecentReserveListJsonDataModel.Reservations> reservations;
    private Activity activity;

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView rateText;
        TextView amountText;
        TextView periodText;
        SecurityLevelView levelView;
        View dividerLine;
    }

    public RecentPublishAdapter(Activity activity,List<RecentReserveListJsonDataModel.Reservations> reservations) {

        this.activity = activity;
        this.reservations = reservations;
    }

    @Override
    public int getCount() {
        return reservations.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if(convertView == null) {
            // Inflated with a null parent, so the row root's layout parameters are not resolved
            // against the list.
            convertView = LayoutInflater.from(activity).inflate(R.layout.reserve_recent_publish_item_layout, null);
            holder = new ViewHolder();
            holder.rateText = (TextView)convertView.findViewById(R.id.rate);
            holder.amountText = (TextView)convertView.findViewById(R.id.amount);
            holder.periodText = (TextView)convertView.findViewById(R.id.period);
            holder.levelView = (SecurityLevelView)convertView.findViewById(R.id.level_view);
            holder.dividerLine = convertView.findViewById(R.id.line);

            // Storing the holder as the tag lets the else branch recover it from a recycled view.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        if(reservations.size() > 0) {
            RecentReserveListJsonDataModel.Reservations reservation = reservations.get(position);
            if(reservation != null) {
                // A rate such as "8.5%" is split into "8.5" with size argument 30, then "%" and
                // interestRateSubfix with size argument 16, all in color_strong_1. A rate without
                // "%" is shown as plain concatenated text instead.
                if(StringUtils.isNotEmpty(reservation.interestRate) && reservation.interestRate.contains("%")) {
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                    FinanceUtils.appendColoredText(activity, stringBuilder, reservation.interestRate.replace("%", ""), R.color.color_strong_1, 30);
                    FinanceUtils.appendColoredText(activity, stringBuilder, "%", R.color.color_strong_1, 16);
                    FinanceUtils.appendColoredText(activity, stringBuilder, reservation.interestRateSubfix, R.color.color_strong_1, 16);
                    holder.rateText.setText(stringBuilder);
                } else {
                    holder.rateText.setText(reservation.interestRate + reservation.interestRateSubfix);
                }
                holder.amountText.setText(reservation.planAmount);
                holder.periodText.setText(reservation.periodDisplay);
                // The badge visibility is set in both branches because a recycled row may still
                // carry the previous entry's visibility.
                if (StringUtils.isNotEmpty(reservation.riskLevelDisplay)) {
                    holder.levelView.setLevel(reservation.riskLevelDisplay);
                    holder.levelView.setVisibility(View.VISIBLE);
                } else {
                    holder.levelView.setVisibility(View.GONE);
                }
                // There is no divider under the final row. For example, with 5 entries only
                // position 4 hides it, and positions 0 to 3 show it.
                if(position == reservations.size()-1) {
                    holder.dividerLine.setVisibility(View.GONE);
                } else {
                    holder.dividerLine.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }
}
