/*
 * Builds and drives a line-chart panel from a DreamFinanceChartData model. The constructor
 * inflates the layout, configures the chart, fills a three-row footer for the selected point and
 * draws the chart without animation. The class registers itself as the chart's point listener.
 * Each selected point is mapped to a year index, and the date label and footer rows are rebuilt
 * from that index. playAnimation can later redraw the chart with a timed animation.
 */
package com.garrira.android.v2.app.finance.dreamfinance.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.chart.CustomLineView;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.finance.dreamfinance.presenter.DreamFinanceChartData;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own chart, so a point selection re-renders the footer.
 */
public class LineChartFragmentView implements CustomLineView.PointSelectListener {
    //View相关
    private View rootView;
    private Context context;
    private CustomLineView lineView;
    private TextView dateView;
    private LinearLayout footerContainer;
    /**
     * Source of every series, label, colour and footer value, fixed at construction.
     */
    private DreamFinanceChartData dataModel;
    private List<List<Float>> chartData = new ArrayList<List<Float>>();

    /**
     * Sets the context and data first, because initViews reads both.
     */
    public LineChartFragmentView(Context context, DreamFinanceChartData data) {
        this.context = context;
        this.dataModel = data;
        initViews();
    }

    public View getView() {
        return rootView;
    }

    /**
     * Switches on animation that setupChart turned off, then redraws over 3000 ms.
     */
    public void playAnimation() {
        lineView.setAnimationEnabled(true);
        lineView.setAnimationDuration(3000);
        lineView.startDraw();
    }

    /**
     * The order matters: setupChart sets the selection to point 1, and only then can getSelect
     * give the index that the first footer shows.
     */
    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dreamfinance_linechartfrag_layout, null);
        dateView = (TextView)rootView.findViewById(R.id.lineview_foot_date);
        lineView = (CustomLineView) rootView.findViewById(R.id.lineview);
        footerContainer = (LinearLayout)rootView.findViewById(R.id.lineview_foot_con);
        setupChart();
        // Applies the same point-to-year mapping as onPointSelected, so the first footer matches
        // what a later tap would show.
        updateFooter(dataModel.getYearPosition(lineView.getSelect()));
        // Draws at once; setupChart set the animation duration to 0 and disabled animation.
        lineView.startDraw();
    }

    /**
     * Chained setup of series, colours, line styles, axis labels, unit and initial selection.
     * Because of setSelect(1), the second point is selected when the chart first appears.
     */
    private void setupChart() {
        //配置折线图数据与样式
        lineView.setData(dataModel.getAmountSeries(), dataModel.getColorList(), dataModel.getLineStyles()).
                setOnPointSelectListener(this).
                setAnimationDuration(0).
                setAnimationEnabled(false).
                setPrimaryText("", 0, context.getResources().getColor(R.color.color_13334d)).
                setSecondaryText("", 0, context.getResources().getColor(R.color.color_9dacb6)).
                setXLabels(dataModel.getInvestYearLabels()).
                setYLabels(dataModel.getCollectionAmountsDisplay()).
                setUnit(dataModel.getAmountUnit()).
                setSelect(1);
    }

    /**
     * The index is a year position from getYearPosition, not the raw chart point.
     */
    private void updateFooter(int index) {
        dateView.setText(dataModel.getInvestYearFormat(index));
        // Clears the old rows so that repeated selections do not pile up more rows.
        footerContainer.removeAllViews();
        // Always exactly three rows; each getter is asked for series i at the given year index.
        for (int i = 0; i < 3; i++) {
            // Each row is 20 dp tall and as wide as its content.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dpToPx(20.0F));
            View v = LayoutInflater.from(context).inflate(R.layout.dreamfinace_linechart_indicate, null);
            v.setLayoutParams(params);
            TextView desc = (TextView)v.findViewById(R.id.indicate_desc);
            TextView value = (TextView)v.findViewById(R.id.indicate_value);
            TextView line = (TextView)v.findViewById(R.id.indicate_line);
            TextView unit = (TextView)v.findViewById(R.id.indicate_unit);
            // The swatch is a 40 dp wide bar whose height in dp comes from getTrendStyle. For
            // example, a style value of 2 gives a 2 dp tall line.
            LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams)line.getLayoutParams();
            lineParams.width = DensityUtil.dpToPx(40.0F);
            lineParams.height = DensityUtil.dpToPx(dataModel.getTrendStyle(i, index));
            line.setLayoutParams(lineParams);
            line.setBackgroundColor(dataModel.getTrendColor(i, index));
            value.setText(dataModel.getAmountText(i, index));
            desc.setText(dataModel.getTrendLabel(i, index));
            unit.setText(dataModel.getAmountUnit());
            footerContainer.addView(v);
        }
    }

    /**
     * Called by the chart when the user picks a point.
     */
    @Override
    public void onPointSelected(int index) {
        // Converts the chart point index to the year index the footer getters expect.
        int yearIndex = dataModel.getYearPosition(index);
        updateFooter(yearIndex);
    }
}
