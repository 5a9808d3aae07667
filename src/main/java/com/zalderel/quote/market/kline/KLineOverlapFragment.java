/*
 * Draws a stock's daily series overlaid with an index series on one chart, with a name label for
 * each. The chart is configured in onViewCreated. Data arrives through setChartData, which stores
 * the ChartsEntity and redraws only when both series and the built compare lines are present.
 * resetChart clears the lines and shows the refresh indicator, and a successful redraw hides it
 * again. In portrait, releasing a touch opens the landscape activity.
 */
package com.zalderel.quote.market.kline;

import com.zenvavo.entity.OHLCEntity;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalderel.quote.R;
import com.zalderel.quote.ThemeColors;
import com.zalderel.quote.entity.ChartsEntity;
import com.zalderel.quote.market.MarketDetailKLineLandActivity;
import com.zenvavo.listener.OnTouchChartListener;
import com.zenvavo.convert.MinuteCounter;
import com.zenvavo.entity.DateValueEntity;
import com.zenvavo.entity.LineEntity;
import com.zenvatix.lib.utils.StringUtil;
import com.zenvatix.lib.view.OverlapChart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 叠加画面
 */
public class KLineOverlapFragment extends KlineBaseFragment {

    private OverlapChart overlapChart;
    protected ChartsEntity chartEntity;
    private TextView stockIndexNameView;
    private TextView stockNameView;
    private View stockIndexLabel;
    private View stockLabel;
    private RelativeLayout refreshLayout;
    /**
     * Read once in configureChart, so it must be set before the view is created. Only "portrait"
     * and "landscape" select a branch there.
     */
    public String orientation = "portrait";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kwl_quote_market_detail_kline_overlap, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Configuration runs here rather than in onCreateView because every lookup goes through
        // getView(), which returns the view only after onCreateView has returned.
        initCharts();
    }

    protected void initCharts() {
        bindViews();
        configureChart();
        bindStockNames();
        if (StringUtil.isEmpty(market)) {
        }
    }

    private void bindViews() {
        overlapChart = (OverlapChart) getView().findViewById(R.id.overlapChart);
        refreshLayout = (RelativeLayout) getView().findViewById(R.id.rlRefresh);
        stockLabel = getView().findViewById(R.id.stockLabel);
        stockIndexLabel = getView().findViewById(R.id.stockIndexLabel);
        stockNameView = (TextView) getView().findViewById(R.id.stockName);
        stockIndexNameView = (TextView) getView().findViewById(R.id.stockIndexName);
        stockLabel.setBackgroundColor(ThemeColors.getInstance().minLineColor);
        stockIndexLabel.setBackgroundColor(ThemeColors.getInstance().avgLineColor);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    void configureChart() {
        overlapChart.setDisplayBorder(false);
        // titleColor and crossLinesColor are read here, so their setters must run before the view
        // is created. Both font colours are then replaced by a resource colour set further down.
        overlapChart.setLongitudeFontColor(titleColor);
        overlapChart.setLatitudeFontColor(titleColor);
        overlapChart.setCrossLinesColor(crossLinesColor);
        overlapChart.setCrossLinesFontColor(crossLinesColor);
        overlapChart.setOnZoomGestureListener(null);
        overlapChart.setAxisXPosition(1);
        overlapChart.setAxisYPosition(8);
        overlapChart.setAxisYTitleQuadrantWidth(120);
        overlapChart.setDataQuadrantPaddingRight(0);
        overlapChart.setAxisXColor(getResources().getColor(R.color.kwl_transparent));
        overlapChart.setAxisYColor(getResources().getColor(R.color.kwl_transparent));
        overlapChart.setLongitudeNum(4);
        overlapChart.setDisplayLongitudeTitle(true);
        overlapChart.setDisplayLongitude(true);
        overlapChart.setLongitudeColor(getView().getResources().getColor(R.color.kwl_transparent));
        overlapChart.setLongitudeFontColor(getActivity().getResources().getColor(R.color.kwl_hq_kline_title_text_color));
        overlapChart.setLatitudeFontColor(getActivity().getResources().getColor(R.color.kwl_hq_kline_title_text_color));
        overlapChart.setDisplayNumber(MinuteCounter.getMinuteCount(3));
        if (orientation.equals("portrait")) {

            overlapChart.setDisplayLatitudeInside(true);
            overlapChart.setDisplayCrossXTitle(true);

            overlapChart.setDisplayCrossXOnTouch(false);
            overlapChart.setDisplayCrossYOnTouch(false);
            // In portrait the chart reacts only to a release, which opens the landscape activity
            // with mode 4 and the base-class secuType.
            overlapChart.setOnTouchChartListener(new OnTouchChartListener() {
                @Override
                public void onTouchDown(PointF point) {

                }

                @Override
                public void onTouchMoved(PointF point) {

                }

                @Override
                public void onTouchUp(PointF point) {
                    MarketDetailKLineLandActivity.startActivity(getActivity(), market, secuCode, stockName,secuType, 4);
                }
            });
        } else if (orientation.equals("landscape")) {

            overlapChart.setDisplayCrossXOnTouch(false);
            overlapChart.setDisplayCrossYOnTouch(false);
        }

    }

    private void updateOverlap() {
        // Each guard returns without hiding the refresh indicator, so it stays as last set until a
        // complete update succeeds.
        if (chartEntity == null || overlapChart == null) {
            return;
        }
        if (chartEntity.getDayOHLC() == null || chartEntity.getStockIndexOHLC() == null) {
            return;
        }
        if (chartEntity.getDayOHLC().size() <= 0 || chartEntity.getStockIndexOHLC().size() <= 0) {
            return;
        }

        // Without a quote entity, the date passed to buildCompareLines is 0.
        int date = 0;
        if (chartEntity.getQuoteEntity() != null) {
            date = chartEntity.getQuoteEntity().getDATE();
        }
        List<LineEntity<DateValueEntity>> list = KlineDataBuilder.buildCompareLines(ThemeColors.getInstance().minLineColor, ThemeColors.getInstance().avgLineColor, chartEntity.getDayOHLC(), chartEntity.getStockIndexOHLC(), date);
        if (list == null || list.size() <= 0) {
            return;
        }
        // The base value is the first daily entry's close, or its open when the close is not
        // positive; a close of 0 and an open of 8.5 give 8.5.
        double baseValue = chartEntity.<OHLCEntity>getDayOHLC().get(0).getClose() > 0 ? chartEntity.<OHLCEntity>getDayOHLC().get(0).getClose() : chartEntity.<OHLCEntity>getDayOHLC().get(0).getOpen();
        // The axis gets only two titles, the first and last index dates, formatted by formatDate;
        // the stock series does not set them.
        int startDate = chartEntity.getStockIndexOHLC().get(0).getDate();
        int endDate = chartEntity.getStockIndexOHLC().get(chartEntity.getStockIndexOHLC().size() - 1).getDate();
        List<String> longitudeTitles = new ArrayList<String>();
        longitudeTitles.add(formatDate(startDate));
        longitudeTitles.add(formatDate(endDate));
        overlapChart.setLongitudeTitles(longitudeTitles);
        overlapChart.setBaseValue((float) baseValue);
        overlapChart.setLinesData(list);
        hideRefresh();
    }


    public void setChartData(ChartsEntity chartEntity) {
        this.chartEntity = chartEntity;
        updateOverlap();
    }

    public void setChartsEntity(ChartsEntity chartEntity) {
        setChartData(chartEntity);
    }

    public void showOverlap() {
        updateOverlap();
    }

    public void refreshOverlap() {
        updateOverlap();
    }

    /** Clears the drawn lines and shows the refresh indicator until new series arrive. */
    public void resetChart() {
        if (overlapChart != null) {
            overlapChart.setLinesData(null);
            // postInvalidate queues a redraw and may be called from any thread.
            overlapChart.postInvalidate();
        }
        showRefresh();
    }

    @Override
    protected void onLoadData() {
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void showRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setStockName(String stockName) {
        super.setStockName(stockName);
    }

    @Override
    public void setMarket(String market) {
        super.setMarket(market);
    }

    @Override
    public void setSecuCode(String secuCode) {
        super.setSecuCode(secuCode);
    }

    private void bindStockNames() {
        // The labels are set once at view creation, so later setStockName or setMarket calls do
        // not update them.
        stockNameView.setText(stockName);
        stockIndexNameView.setText(KlineDataBuilder.getIndexName(getActivity(), market, secuCode));
    }

    /**
     * Turns an eight-digit year-month-day integer into the same date with dashes. A value that
     * fails to parse yields an empty string, which then becomes that axis title. The formatter is
     * lenient by default, so out-of-range months or days roll over instead of failing.
     */
    public String formatDate(int date) {
        String result = "";
        try {
            SimpleDateFormat old = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat newDate = new SimpleDateFormat("yyyy-MM-dd");
            Date ddd = old.parse(String.valueOf(date));
            result = newDate.format(ddd);
        } catch (ParseException ex) {
        }
        return result;
    }
}
