/*
 * Draws a volume bar chart on ColoredSlipStickChart with a two-entry vertical axis: a unit label
 * and the maximum volume scaled to that unit. X-axis titles are never built, and every touch is
 * consumed without being passed to the parent. initAxisY recomputes the value range itself before
 * labelling, and initView calls it once after applying fixed styling. The unit and stock-index
 * flag are only stored and returned.
 */
package com.zenvatix.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zalderel.quote.R;
import com.zenvavo.view.ColoredSlipStickChart;

import java.util.ArrayList;
import java.util.List;

/**
 * 成交量图
 */
public class VolChart extends ColoredSlipStickChart {
	/**
	 * Stored only; no logic here reads it.
	 */
	private boolean isStockIndex;
	private Context mContext;
	private int unit;

	public VolChart(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public VolChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public VolChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	/** 不绘制X轴刻度 */
	@Override
	protected void initAxisX() {
	}

	private void initView() {
		int kLineColor = mContext.getResources().getColor(R.color.kwl_hq_kline_border_color);
		this.setAxisXColor(kLineColor);
		this.setAxisYColor(kLineColor);
		this.setLatitudeColor(kLineColor);
		this.setLongitudeColor(kLineColor);
		this.setBorderColor(kLineColor);
		this.setBackgroundColor(Color.WHITE);
		this.setLongitudeFontColor(Color.BLACK);
		this.setLatitudeFontColor(Color.BLACK);
		this.setCrossLinesColor(kLineColor);
		this.setCrossLinesFontColor(kLineColor);
		this.setDisplayFrom(0);
		this.setZoomBaseLine(0);
		this.setDisplayLongitudeTitle(true);
		this.setDisplayLatitudeTitle(true);
		this.setDisplayLatitude(true);
		this.setDisplayLongitude(true);
		this.setDisplayCrossYOnTouch(false);
		this.setDisplayCrossXTitle(false);
		this.setLongitudeFontSize(18);
		this.setLatitudeFontSize(18);
		this.setDataQuadrantPaddingTop(0);
		this.setDataQuadrantPaddingBottom(0);
		this.setDataQuadrantPaddingLeft(0);
		this.setDataQuadrantPaddingRight(0);
		this.setAxisYTitleQuadrantWidth(110);
		this.setAxisXPosition(1);
		this.setAxisYPosition(16);
		this.setAxisXTitleQuadrantHeight(0);
		this.setLongitudeWidth(1);
		this.setLatitudeWidth(1);
		this.setBorderWidth(1);
		//不启用虚线比较好（更快）
		this.setDashLatitude(false);
		this.setDashLongitude(false);
		//坐标轴宽
		this.setAxisWidth(1);
		// Builds the axis once at construction, from whatever data is present then.
		initAxisY();
	}

	@Override
	protected void initAxisY(){
		// The range is computed first so maxValue matches the current data.
		calcValueRange();
		List<String> latitudeTitles = new ArrayList<String>();
        // Only the maximum is labelled; the lower end of the axis gets no title.
        double latitudeStart = this.maxValue;
        //成交单位
        if(latitudeStart <= 0){
        	latitudeTitles.add(mContext.getResources().getString(R.string.zenvatix_vol_unit));
            String axisYDegree = String.format("%.0f", latitudeStart);
            latitudeTitles.add(axisYDegree);
        }else if(0 < latitudeStart && latitudeStart < 10000){
        	latitudeTitles.add(mContext.getResources().getString(R.string.zenvatix_vol_unit));
            String axisYDegree = String.format("%.0f", latitudeStart);
            latitudeTitles.add(axisYDegree);
        }else if(latitudeStart >=10000 && latitudeStart<10000000){//万
        	latitudeTitles.add(mContext.getResources().getString(R.string.zenvatix_vol_unit_miriade));
            String axisYDegree = formatAxisYDegree(latitudeStart/10000.0);
            latitudeTitles.add(axisYDegree);
        }else if(latitudeStart >= 10000000 && latitudeStart < 100000000){//千万
        	latitudeTitles.add(mContext.getResources().getString(R.string.zenvatix_vol_unit_tenmillion));
            String axisYDegree = formatAxisYDegree(latitudeStart/10000000.0);
            latitudeTitles.add(axisYDegree);
        }else{//亿
        	latitudeTitles.add(mContext.getResources().getString(R.string.zenvatix_vol_unit_billion));
            String axisYDegree = formatAxisYDegree(latitudeStart/100000000.0);
            latitudeTitles.add(axisYDegree);
        }
        // The parent's setter is called directly, bypassing any override.
        super.setLatitudeTitles(latitudeTitles);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch without calling the parent, so touch gives no cross
		// lines or sliding.
		return true;
	}

	/**
	 * Stored only; the axis labels do not use it.
	 */
	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public boolean isStockIndex() {
		return isStockIndex;
	}

	public void setStockIndex(boolean isStockIndex) {
		this.isStockIndex = isStockIndex;
	}
}
