/*
 * Builds a pie-chart panel from a DreamFinanceChartData model. The constructor copies the product
 * items and title out of the model, then inflates the layout and feeds the chart the items, the
 * recommended amount, a label and a subtitle. It adds one footer legend row per item, with a
 * coloured dot, a name and a share text, and then starts a 1400 ms chart animation. After
 * construction the view and chart are only read through the two getters.
 */
package com.garrira.android.v2.app.finance.dreamfinance.ui.fragment;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.myaccount.widget.PieChartView;
import com.garrira.android.myaccount.widget.WaveItem;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.finance.dreamfinance.presenter.DreamFinanceChartData;

import java.util.ArrayList;
import java.util.List;

public class PieChartFragmentView {
    private Context context;
    private String title;
    /**
     * Replaced in the constructor by the model's product list, which may be null.
     */
    private List<WaveItem> indicators = new ArrayList<WaveItem>();
    private PieChartView pieChart;
    private View rootView;
    private LinearLayout footerContainer;
    private TextView titleView;
    private DreamFinanceChartData dataModel;

    /**
     * The items and title are read before initViews, because the chart and footer use them.
     */
    public PieChartFragmentView(Context context, DreamFinanceChartData data) {
        this.context = context;
        this.dataModel = data;
        indicators = this.dataModel.getProducts();
        title = this.dataModel.getPipeTitle();
        initViews();
    }

    public View getView() {
        return rootView;
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dreamfinance_piechartfrg_layout, null);
        titleView = (TextView)rootView.findViewById(R.id.pie_title);
        pieChart = (PieChartView) rootView.findViewById(R.id.pie_chart);
        footerContainer = (LinearLayout)rootView.findViewById(R.id.footer_indicater_con);
        pieChart.setData(indicators, dataModel.getRcmdAmount(), dataModel.getAmountLabel(), dataModel.getSubtitle());
        // Adds 2 dp of padding under the chart's text.
        pieChart.setBelowTextPadding(DensityUtil.dpToPx(2.0F));

        titleView.setText(title);
        // Builds the legend after the chart has its data, then plays the entry animation.
        buildFooterIndicators();
        if (pieChart != null) {
            pieChart.playAnimation(1400);
        }
    }

    /**
     * With a null or empty list it returns early and leaves the footer container as inflated,
     * without clearing it.
     */
    private void buildFooterIndicators() {
        if (indicators == null || indicators.size() == 0) {
            return;
        }
        footerContainer.removeAllViews();
        for (int i = 0; i < indicators.size(); i++) {
            // Weight 1 gives every legend row an equal share of the footer width. For example,
            // four items each take a quarter.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            View v = LayoutInflater.from(context).inflate(R.layout.piechart_footer_indicator_item, null);
            v.setLayoutParams(params);
            View indicatorView = v.findViewById(R.id.pie_chart_indicator);
            TextView textView = (TextView) v.findViewById(R.id.pie_chart_name);
            TextView rateView = (TextView) v.findViewById(R.id.pie_chart_rate);
            // If drawing the dot fails, the exception is printed and the row is still added with
            // its texts.
            try {
                ShapeDrawable oval = new ShapeDrawable();
                oval.setShape(new OvalShape());
                // The item's getIndex value is used directly as the ARGB colour of the dot.
                oval.getPaint().setColor(indicators.get(i).getIndex());
                // The dot is a 9 by 9 dp oval.
                oval.setBounds(0, 0, DensityUtil.dpToPx(9.0F), DensityUtil.dpToPx(9.0F));
                indicatorView.setBackgroundDrawable(oval);
            } catch (Exception e) {
                e.printStackTrace();
            }
            textView.setText(indicators.get(i).getTag());
            // Prefixes the item's label with "占比".
            rateView.setText("占比" + indicators.get(i).getLabel());
            footerContainer.addView(v);
        }
    }

    /**
     * Exposes the chart so callers can drive it after construction.
     */
    public PieChartView getPieChart() {
        return pieChart;
    }
}
