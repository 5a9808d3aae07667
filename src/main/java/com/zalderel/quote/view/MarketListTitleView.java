/*
 * Builds a list column header from an inflated title text and sort arrow, letting callers set a
 * plain title or a highlighted, clickable one. toggleSortIndicator swaps the arrow image between
 * up and down on each call, and setTitleWithClick is the one method here that makes the arrow
 * visible.
 */
package com.zalderel.quote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderel.quote.R;

public class MarketListTitleView extends LinearLayout {

    private Context context;
    private LinearLayout titleLayout;
    private TextView titleText;
    private ImageView indicatorView;

    /**
     * Starts false, so the first toggleSortIndicator call shows kwl_rank_up and then sets it true.
     */
    private boolean ascending = false;

    public MarketListTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        View view = LayoutInflater.from(context).inflate(
                R.layout.kwl_market_list_title_layout, this);
        titleLayout = (LinearLayout) view.findViewById(R.id.ll_title_layout);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        indicatorView = (ImageView) view.findViewById(R.id.iv_title_indicate);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    @SuppressWarnings("deprecation")
    public void setTitleWithClick(String title, OnClickListener listener) {
        titleText.setText(title);
        titleText.setTextColor(context.getResources().getColor(
                R.color.kwl_highlight_color));
        indicatorView.setVisibility(View.VISIBLE);
        // A null listener still highlights the title and shows the arrow, but leaves the layout
        // without a click handler.
        if (listener != null) {
            titleLayout.setOnClickListener(listener);
        }
    }

    public void toggleSortIndicator() {

        if (ascending) {
            indicatorView.setBackgroundResource(R.drawable.kwl_rank_down);
        } else {
            indicatorView.setBackgroundResource(R.drawable.kwl_rank_up);
        }

        ascending = !ascending;
    }
}
