/*
 * Shows an intraday price line chart with a volume chart below it. Beside them is a panel that a
 * two-tab control switches between a five-range quote view and a time view. The views are built
 * once in onCreateView, from the fragment arguments and the orientation string. Chart data arrives
 * through setChartData, which stores the ChartsEntity and pushes it into every view that exists.
 * onResume pushes it again, so data set before the view exists is applied later. Touches on the
 * price chart are copied onto the volume chart and reported to the base-class listener, and in
 * portrait a release opens the landscape activity.
 */
package com.zalderel.quote.market.kline;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalderel.quote.R;
import com.zalderel.quote.ThemeColors;
import com.zalderel.quote.entity.ChartsEntity;
import com.zalderel.quote.market.MarketDetailKLineLandActivity;
import com.zalderel.quote.util.QuoteFormat;
import com.zalderel.quote.view.DivideTimeView;
import com.zalderel.quote.view.FiveRangeView;
import com.zalderel.quote.view.TabChange;
import com.zenvavo.listener.OnTouchChartListener;
import com.zenvavo.convert.MinuteCounter;
import com.zenvatix.lib.entity.QuotationEntity;
import com.zenvatix.lib.utils.ResourceUtil;
import com.zenvatix.lib.view.MinLineChart;
import com.zenvatix.lib.view.VolChart;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class KLineMinFragment extends KlineBaseFragment {

    /**
     * Set from the "secu_type" argument in bindViews or through setSecuType. It is passed to
     * QuoteFormat.pickPriceFormat, and the values 1 and 15 hide the five-range panel.
     */
    private int securityType;
    private MinLineChart minLineChart;
    private VolChart volChart;
    private RelativeLayout fiveRangeLayout;
    private FiveRangeView fiveRangeView;           //五档、委卖委买 view
    private DivideTimeView divideTimeView;
    private RelativeLayout refreshLayout;
    /**
     * Latest data set, null until setChartData runs. refreshData and showDivideTime do nothing
     * while it is null.
     */
    protected ChartsEntity chartEntity;
    private TabChange tabChange;                     //标签视图
    private LinearLayout detailContent;
    private LinearLayout klineLayout;

    private final int modeZero = 0;
    private final int modeOne = 1;
    /**
     * Read only while the views are configured in onCreateView, so setOrientation must be called
     * before the view is created to change the layout. After that it only decides whether
     * releasing a touch opens the landscape activity.
     */
    public String orientation = "portrait";          // default portrait

    /**
     * Reference price for the time view and the price chart. -1 means neither the quote's ZRSP nor
     * the first area line value has been taken yet.
     */
    private float baseValue = -1f;
    private boolean loaded = false;
    /**
     * Kept on the instance, so when the view is rebuilt initTabs passes the last chosen tab to
     * setCurrentTab.
     */
    private int currentTab = 0;//选中的tab

    public KLineMinFragment() {

    }

    public FiveRangeView getFiveRangeView() {
        return fiveRangeView;
    }

    public DivideTimeView getDivideTimeView() {
        return divideTimeView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kwl_quote_market_detail_kline_min, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Can be called before onCreateView, because each block checks its own view and its own data
     * for null.
     */
    private void refreshData() {
        if (chartEntity == null) {
            return;
        }

        if (chartEntity.getQuoteEntity() != null && fiveRangeView != null) {
            fiveRangeView.setMarket(market);
            fiveRangeView.setSecuCode(secuCode);
            fiveRangeView.setQuoteEntity(chartEntity.getQuoteEntity());
        }

        // The time view gets the baseValue held before this call, because baseValue is only
        // updated from the quote further down; on the first call it is still -1.
        if (chartEntity.getTimeHQList() != null && divideTimeView != null) {
            divideTimeView.setMarket(market);
            divideTimeView.setSecuCode(secuCode);
            divideTimeView.setTimeData(chartEntity.getTimeHQList(), baseValue);
        }


        if (chartEntity.getQuoteEntity() != null) {
            // The quote's ZRSP becomes the base value, and the axis range comes from getMaxPrice
            // and getMinPrice.
            baseValue = BigDecimal.valueOf(chartEntity.getQuoteEntity().ZRSP).floatValue();
            if (minLineChart != null) {
                minLineChart.setBaseValue(baseValue);
                minLineChart.setMaxValue(getMaxPrice(chartEntity.getQuoteEntity()));
                minLineChart.setMinValue(getMinPrice(chartEntity.getQuoteEntity()));
            }
        }

        if (minLineChart != null && chartEntity.getMinLines() != null) {
            // An empty minute list returns from the whole method, so the volume chart update and
            // the baseValue fallback below are skipped too.
            if (chartEntity.getMinLines().size() == 0) {
                return;
            }
            int displayNumber = minLineChart.getDisplayNumber();
            // The display count only grows: a count of 100 with 120 points becomes 120, while 80
            // points keep the count at 100.
            if (chartEntity.getMinLines().size() > displayNumber) {
                minLineChart.setDisplayNumber(chartEntity.getMinLines().size());
            }
            minLineChart.setLinesData(chartEntity.getMinLines());
        }

        if (chartEntity.getMinVolumes() != null && volChart != null) {
            int displayNumber = volChart.getDisplayNumber();
            if (chartEntity.getMinVolumes().size() > displayNumber) {
                volChart.setDisplayNumber(chartEntity.getMinVolumes().size());
            }
            volChart.setStickData(chartEntity.getMinVolumes());
        }
        // Fallback when no quote entity has supplied ZRSP yet: the first point of the area line
        // data built from the minute lines becomes the base value. The time view uses it on the
        // next refresh or tab switch.
        if (baseValue == -1f) {
            if (KlineDataBuilder.getAreaLineData(chartEntity.getMinLines()) != null && KlineDataBuilder.getAreaLineData(chartEntity.getMinLines()).size() > 0) {
                baseValue = KlineDataBuilder.getAreaLineData(chartEntity.getMinLines()).get(0).getValue();
            }
        }


    }

    /**
     * bindViews must run first, because it reads market, secuCode and securityType from the
     * arguments and binds the views that every later step uses.
     */
    protected void initViews(View view) {
        bindViews(view);
        initFiveRangeView(view);
        configureMinLine(view);
        configureVolume(view);
        initTabs();
    }

    private void bindViews(View view) {
        // Without arguments the fields keep whatever the base-class setters stored. Missing
        // strings become empty, and a missing "secu_type" reads as 0, which replaces any value
        // given to setSecuType.
        if (getArguments() != null) {
            stockName = getArguments().getString("secu_name");
            secuCode = getArguments().getString("secu_code");
            market = getArguments().getString("secu_market");
            if (stockName == null) {
                stockName = "";
            }
            if (secuCode == null) {
                secuCode = "";
            }
            if (market == null) {
                market = "";
            }
            securityType = getArguments().getInt("secu_type");
        }
        fiveRangeLayout = (RelativeLayout) view.findViewById(R.id.rl_five);
        minLineChart = (MinLineChart) view.findViewById(R.id.MinKLine);
        // The price format depends on market, secuCode and securityType, so it is chosen only
        // after the arguments are read.
        minLineChart.setPriceFormat(QuoteFormat.pickPriceFormat(market, secuCode, securityType));
        volChart = (VolChart) view.findViewById(R.id.VolumeChart);

        tabChange = (TabChange) view.findViewById(R.id.tabDetail);                //分时视图、五档、委买委卖 切换标签
        klineLayout = (LinearLayout) view.findViewById(R.id.ll_kline);
        detailContent = (LinearLayout) view.findViewById(R.id.detailContent);
        refreshLayout = (RelativeLayout) view.findViewById(R.id.rlRefresh);
    }

    private void initFiveRangeView(View view) {
        //添加五档视图
        ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The five-range view is attached to detailContent at once and is the first panel shown.
        // The time view is created here but attached only when tab 1 is chosen.
        fiveRangeView = new FiveRangeView(view.getContext());
        fiveRangeView.setLayoutParams(l);
        fiveRangeView.setUpColor(ThemeColors.getInstance().upColor);
        fiveRangeView.setDownColor(ThemeColors.getInstance().downColor);
        fiveRangeView.setDefaultColor(ThemeColors.getInstance().defaultColor);
        fiveRangeView.setMarket(market);
        fiveRangeView.setSecuCode(secuCode);
        detailContent.addView(fiveRangeView);

        //添加分时视图
        divideTimeView = new DivideTimeView(view.getContext());
        divideTimeView.setSecuCode(secuCode);
        divideTimeView.setMarket(market);
    }

    private void initTabs() {
        tabChange.setTabBackgrounds(R.drawable.kwl_five_tab_left_selector, R.drawable.kwl_market_detail_tab_middle_selector, R.drawable.kwl_five_tab_right_selector);
        tabChange.setmTabTextColorChecked(getResources().getColor(R.color.kwl_highlight_color));
        tabChange.setTextSize(12);
        tabChange.setPadding(0);
        // Tab 0 is the bid/sell label and tab 1 the time label, and onTabChanged maps them to the
        // two panels in that order.
        List<String> strs = new ArrayList<String>();
        strs.add(getResources().getString(R.string.kwl_chart_detail_tab_bidsell));
        strs.add(getResources().getString(R.string.kwl_chart_detail_tab_time));
        tabChange.setTabs(strs);
        tabChange.setCurrentTab(currentTab);
        tabChange.setOnTabChangedListener(new TabChange.TabChangeListener() {

            @Override
            public void onTabChanged(int tabNumber) {
                //五档、委买委卖或分时视图标签切换的监听
                if (tabNumber == 0) {
                    showFiveRange();
                } else if (tabNumber == 1) {
                    showDivideTime();
                }
                // Any tab number is stored, even one that matched neither branch.
                currentTab = tabNumber;
            }
        });
    }

    private void showDivideTime() {
        // Without data it returns before touching detailContent, so the panel is not switched to
        // the time view.
        if (chartEntity == null) {
            return;
        }
        detailContent.removeAllViews();
        divideTimeView.setTimeData(chartEntity.getTimeHQList(), baseValue);
        detailContent.addView(divideTimeView);
    }

    private void showFiveRange() {
        // The panel is switched even without data; the quote is filled in only when an entity is
        // present.
        detailContent.removeAllViews();
        detailContent.addView(fiveRangeView);
        if (chartEntity != null) {
            fiveRangeView.setQuoteEntity(chartEntity.getQuoteEntity());
        }
    }

    private void configureMinLine(View view) {
        // Checked once at view creation, so changing securityType afterwards does not hide or show
        // the panel again.
        if (securityType == 1 || securityType == 15) {        //隐藏五档、买卖
            fiveRangeLayout.setVisibility(View.GONE);
        }

        // Fixed titles for the time axis, not derived from the data, with the midday break sharing
        // one label.
        List<String> labels = new ArrayList<String>();
        labels.add("9:30");
        labels.add("10:30");
        labels.add("11:30/13:00");
        labels.add("14:00");
        labels.add("15:00");

        minLineChart.setUpColor(ThemeColors.getInstance().klineUpColor);
        minLineChart.setDownColor(ThemeColors.getInstance().klineDownColor);
        minLineChart.setDisplayNumber(MinuteCounter.getMinuteCount(1));
        minLineChart.setCenterVLineColor(ThemeColors.getInstance().minVLineColor);
        minLineChart.setLongitudeTitles(labels);
        minLineChart.setLatitudeNum(4);

        // crossLinesColor is read here, so setTextColor has to be called before the view is
        // created to affect these charts.
        minLineChart.setCrossLinesColor(crossLinesColor);
        minLineChart.setCrossLinesFontColor(crossLinesColor);
        minLineChart.setAreaColor(ThemeColors.getInstance().minLineColor);
        minLineChart.setLongitudeFontColor(getActivity().getResources().getColor(R.color.kwl_section_info_color));
        minLineChart.setLatitudeFontColor(getActivity().getResources().getColor(R.color.kwl_section_info_color));
        minLineChart.setOnTouchChartListener(new OnTouchChartListener() {
            @Override
            public void onTouchDown(PointF point) {
                // The volume chart gets the same x but the top of its own data quadrant as y, so
                // the touch lands inside the volume chart at the same horizontal position.
                selectIndexAt(point);
                float vm = volChart.getDataQuadrant().getStartY();
                volChart.touchDown(new PointF(point.x, vm));
            }

            @Override
            public void onTouchMoved(PointF point) {
                selectIndexAt(point);
                float vm = volChart.getDataQuadrant().getStartY();
                volChart.touchMoved(new PointF(point.x, vm));
            }

            @Override
            public void onTouchUp(PointF point) {
                // Only in portrait does releasing the chart open the landscape activity with mode
                // 0. The selection and the release are still reported afterwards in either
                // orientation.
                if ("portrait".equals(orientation)) {
                    MarketDetailKLineLandActivity.startActivity(getActivity(), market, secuCode, stockName, securityType, modeZero);
                }
                selectIndexAt(point);
                notifyRelease();
                float vm = volChart.getDataQuadrant().getStartY();
                volChart.touchUp(new PointF(point.x, vm));
            }
        });

        //去除缩放
        minLineChart.setOnZoomGestureListener(null);
        //去除滚动
        minLineChart.setOnSlipGestureListener(null);

        // Portrait hides the y-axis title area, the crosshair and the axes. Landscape leaves those
        // at the chart's defaults, shrinks fonts to 8 dp, drops the border and gives the
        // five-range panel weight 3 instead of 2.
        if (orientation.equals("portrait")) {
            minLineChart.setAxisYTitleQuadrantWidth(0);
            minLineChart.setDisplayLatitudeInside(true);
            //横坐标定位显示文字
            minLineChart.setDisplayCrossXTitle(false);
            //十字线
            minLineChart.setDisplayCrossXOnTouch(false);
            minLineChart.setDisplayCrossYOnTouch(false);
            minLineChart.setAxisXColor(getResources().getColor(R.color.kwl_transparent));
            minLineChart.setAxisYColor(getResources().getColor(R.color.kwl_transparent));
            minLineChart.setAxisXPosition(1);

            klineLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            fiveRangeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2));
        } else {
            //横屏没有边框线
            minLineChart.setLongitudeFontSize(ResourceUtil.dp2px(getActivity(), 8));
            minLineChart.setLatitudeFontSize(ResourceUtil.dp2px(getActivity(), 8));
            // setPadding takes pixels, so this 32 is not scaled by screen density.
            fiveRangeLayout.setPadding(0, 32, 0, 0);
            minLineChart.setDisplayBorder(false);
            klineLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            fiveRangeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 3));
        }
    }

    /**
     * Both toggles need minLineChart, which is bound only once onCreateView has run.
     */
    public void disableCrossLines() {
        minLineChart.setDisplayCrossXOnTouch(false);
        minLineChart.setDisplayCrossYOnTouch(false);
    }

    public void enableCrossLines() {
        minLineChart.setDisplayCrossXOnTouch(true);
        minLineChart.setDisplayCrossYOnTouch(true);
    }

    private void selectIndexAt(PointF point) {
        // An index of -1 is not reported, and nothing is reported while no listener is set.
        int index = minLineChart.calcSelectedIndex(point.x, point.y);
        if (index != -1) {
            if (listener != null) {
                listener.onIndexSelected(index);
            }
        }
    }

    /**
     * Called from onTouchUp after the last index has been reported.
     */
    private void notifyRelease() {
        if (listener != null) {
            listener.onTouchRelease();
        }
    }

    /**
     * Starts with the same display count as the price chart. Its own touch and zoom gestures are
     * removed, so it moves only through the calls made from the price chart's touch listener.
     */
    private void configureVolume(View view) {
        volChart.setLatitudeNum(1);
        volChart.setLongitudeNum(5);
        volChart.setLongitudeFontColor(getActivity().getResources().getColor(R.color.kwl_navigation_bar_color));
        volChart.setLatitudeFontColor(getActivity().getResources().getColor(R.color.kwl_navigation_bar_color));
        volChart.setCrossLinesColor(crossLinesColor);
        volChart.setCrossLinesFontColor(crossLinesColor);
        volChart.setDisplayNumber(MinuteCounter.getMinuteCount(1));
        volChart.setOnTouchGestureListener(null);
        volChart.setOnZoomGestureListener(null);

        if (orientation.equals("portrait")) {
            volChart.setAxisYTitleQuadrantWidth(0);
            volChart.setDisplayLatitudeTitle(false);
            volChart.setDisplayCrossXOnTouch(false);
            volChart.setAxisXColor(getResources().getColor(R.color.kwl_transparent));
            volChart.setAxisYColor(getResources().getColor(R.color.kwl_transparent));
        } else {
            // A transparent border is not visible.
            volChart.setBorderColor(Color.TRANSPARENT);
            volChart.setLongitudeFontSize(ResourceUtil.dp2px(getActivity(), 8));
            volChart.setLatitudeFontSize(ResourceUtil.dp2px(getActivity(), 8));
        }
    }

    /**
     * Stores the entity and refreshes at once; if the view does not exist yet, onResume applies it
     * later. setChartsEntity and showMinChart lead to the same refresh.
     */
    public void setChartData(ChartsEntity entity) {
        chartEntity = entity;
        refreshData();
    }

    public void setChartsEntity(ChartsEntity entity) {
        setChartData(entity);
    }

    public void showMinChart() {
        refreshData();
    }

    public FiveRangeView getQuoteView() {
        return getFiveRangeView();
    }

    /**
     * setSectionInfoColor and setTextColor only store values in the base-class fields titleColor
     * and crossLinesColor.
     */
    public void setSectionInfoColor(int color) {
        setTitleColor(color);
    }

    public void setTextColor(int color) {
        setCrossLinesColor(color);
    }

    @Override
    protected void onLoadData() {

    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    /**
     * Top of the price axis: ZGCJ when it is positive, otherwise ZRSP plus 10% of it, rounded
     * half-up to three decimals. For example, a ZRSP of 12.34 gives 1.234 and a maximum of about
     * 13.574. A null entity gives 0.
     */
    public double getMaxPrice(QuotationEntity quotationEntity) {
        double maxPrice = 0.00;
        if (quotationEntity != null) {
            if (quotationEntity.getZGCJ() > 0) {
                maxPrice = quotationEntity.getZGCJ();
            } else {
                BigDecimal percentage = new BigDecimal(0.1 * quotationEntity.getZRSP()).setScale(3, BigDecimal.ROUND_HALF_UP);
                maxPrice = new BigDecimal(quotationEntity.getZRSP()).add(percentage).doubleValue();
            }
        }
        return maxPrice;
    }

    /**
     * Uses ZDCJ when it is positive, otherwise ZRSP minus the same rounded 10%, so a ZRSP of 12.34
     * gives about 11.106.
     */
    public double getMinPrice(QuotationEntity quotationEntity) {
        double minPrice = 0.00;
        if (quotationEntity != null) {
            if (quotationEntity.getZDCJ() > 0) {
                minPrice = quotationEntity.getZDCJ();
            } else {
                BigDecimal percentage = new BigDecimal(0.1 * quotationEntity.getZRSP()).setScale(3, BigDecimal.ROUND_HALF_UP);
                minPrice = new BigDecimal(quotationEntity.getZRSP()).subtract(percentage).doubleValue();
            }
        }
        return minPrice;
    }


    /**
     * The null checks let these run before the view exists, in which case they have no effect.
     */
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

    /**
     * Writes this class's securityType rather than the base secuType, and bindViews overwrites it
     * whenever arguments are present.
     */
    @Override
    public void setSecuType(int type) {
        this.securityType = type;
    }
}
