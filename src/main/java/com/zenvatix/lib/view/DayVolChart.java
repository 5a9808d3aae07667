/*
 * Draws the volume bars under a daily K-line chart, built on ColoredSlipStickChart. Each
 * constructor runs the superclass constructor and then initView, which sets fixed colours, fonts,
 * widths and padding and ends by calling initAxisY. initAxisY sets two latitude titles: a unit
 * chosen from the peak volume, and that peak scaled to the unit. Touch input is swallowed, and
 * unit and isStockIndex are only stored for callers.
 */
package com.zenvatix.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zalderel.quote.R;
import com.zenvavo.entity.IMeasurable;
import com.zenvavo.view.ColoredSlipStickChart;

import java.util.ArrayList;
import java.util.List;

/**
 * 日K走势图量图
 * 
 */
public class DayVolChart extends ColoredSlipStickChart {

	private Context mContext;
	private int unit;
	private boolean isStockIndex;

	public DayVolChart(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public DayVolChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public DayVolChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}

	/**
	 * The empty body means the superclass X-axis setup never runs for this chart, and initView
	 * also sets the X title area to zero height.
	 */
	@Override
	protected void initAxisX() {

	}

	/**
	 * Needs mContext to be set already, which is why each constructor assigns it before calling
	 * this. The border colour is reused for the axes, the grid and the cross lines.
	 */
	private void initView() {
		int defColor = mContext.getResources().getColor(
				R.color.kwl_hq_kline_border_color);
		setAxisXColor(defColor);
		setAxisYColor(defColor);
		setLatitudeColor(defColor);
		setLongitudeColor(defColor);
		setBorderColor(defColor);
		setBackgroundColor(Color.WHITE);

		setLongitudeFontColor(Color.BLACK);
		setLatitudeFontColor(Color.BLACK);

		setCrossLinesColor(defColor);
		setCrossLinesFontColor(defColor);

		setDisplayFrom(0);
		setZoomBaseLine(0);

		setDisplayLongitudeTitle(true);
		setDisplayLatitudeTitle(true);
		setDisplayLatitude(true);
		setDisplayLongitude(true);

		setDisplayCrossYOnTouch(false);
		setDisplayCrossXTitle(false);

		setLongitudeFontSize(18);
		setLatitudeFontSize(18);

		setDataQuadrantPaddingTop(0f);
		setDataQuadrantPaddingBottom(0f);
		setDataQuadrantPaddingLeft(0f);
		setDataQuadrantPaddingRight(0f);

		setAxisYTitleQuadrantWidth(110f);

		setAxisXPosition(1);
		setAxisYPosition(16);
		setAxisXTitleQuadrantHeight(0);
		setLongitudeWidth(1f);
		setLatitudeWidth(1f);
		setBorderWidth(1f);
		setDashLatitude(false);
		setDashLongitude(false);
		setAxisWidth(1f);
		initAxisY();
	}

	@Override
	protected void initAxisY() {
		calcValueRange();
		List<String> lables = new ArrayList<String>();
		// Picks the unit from the peak volume. Below 10000 the raw value is shown whole, below
		// 1E07 it is divided by 10000, below 1E08 by 1E07, and otherwise by 1E08. For example, a
		// peak of 25,000,000 gives the tenmillion unit and formatAxisYDegree(2.5).
		if (maxValue <= 0) {
			lables.add(mContext.getResources().getString(
					R.string.zenvatix_vol_unit));
			lables.add(String.format("%.0f", maxValue));
		} else if (0 < maxValue && maxValue < 10000.0) {
			lables.add(mContext.getResources().getString(
					R.string.zenvatix_vol_unit));
			lables.add(String.format("%.0f", maxValue));
		} else if (maxValue >= 10000.0
				&& maxValue < 1E07) {
			lables.add(mContext.getResources().getString(
					R.string.zenvatix_vol_unit_miriade));
			lables.add(formatAxisYDegree(maxValue / 10000.0));
		} else if (maxValue >= 1E07
				&& maxValue < 1E08) {
			lables.add(mContext.getResources().getString(
					R.string.zenvatix_vol_unit_tenmillion));
			lables.add(formatAxisYDegree(maxValue / 1E07));
		} else {
			lables.add(mContext.getResources().getString(
					R.string.zenvatix_vol_unit_billion));
			lables.add(formatAxisYDegree(maxValue / 1E08));
		}
		super.setLatitudeTitles(lables);
	}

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

	/**
	 * Seeds max and min from the first shown stick unless its high and low are both zero. It then
	 * scans from displayFrom, clamped to 0, for displayNumber sticks, capped at the list size.
	 * With displayFrom 5, displayNumber 30 and 20 sticks, the scan covers indices 5 to 19.
	 */
	@Override
	protected void calcDataValueRange() {
		double max = Double.MIN_VALUE;
		double min = Double.MAX_VALUE;

		int start = getDisplayFrom();
		start = start < 0 ? 0 : start;
		IMeasurable stick = stickData.get(start);
		if (stick.getHigh() != 0 || stick.getLow() != 0) {
			max = stick.getHigh();
			min = stick.getLow();
		}

		int end = getDisplayNumber() + start > stickData.size() ? stickData
				.size() : getDisplayNumber() + start;
		for (int i = start; i < end; i++) {
			IMeasurable tStick = stickData.get(i);
			if (tStick.getLow() < min)
				min = tStick.getLow();
			if (tStick.getHigh() > max)
				max = tStick.getHigh();
		}
		maxValue = max;
		minValue = min;
	}

	/**
	 * Returns true without calling the superclass, so every touch event is consumed and nothing
	 * reacts to it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/** The volume chart draws no loading text, so there is nothing to switch off. */
	public void setCanDrawLoading(boolean canDrawLoading) {
	}

}
