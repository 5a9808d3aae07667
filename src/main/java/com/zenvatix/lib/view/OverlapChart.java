/*
 * Draws a line chart on SlipLineChart whose vertical range is centered on a base value and whose
 * axis labels show percentage change from that base. Unlike the intraday chart, the base is never
 * taken from the data: it stays 0 until setBaseValue is called. calcValueRange widens the parent's
 * bounds around the base, and initAxisY rewrites the axis titles through getPercentage. The stock
 * and index colors are only stored and returned here.
 */
package com.zenvatix.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.zalderel.quote.R;
import com.zenvavo.entity.DateValueEntity;
import com.zenvavo.view.SlipLineChart;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 股票的走势图
 */
public class OverlapChart extends SlipLineChart {

	/**
	 * Used only by initView to read a color resource.
	 */
	private Context mContext;
	/**基准值*/
	private float mBaseValue = 0;
	/**股票颜色*/
	private int mStockColor;
	/**股指颜色*/
	private int mStockIndexColor;

	public OverlapChart(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public OverlapChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public OverlapChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	/**
	 * Adds nothing to drawing; all painting is done by SlipLineChart.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * 获取Y轴坐标刻度标识
	 */
	@Override
	public String getAxisYGraduate2(float x, float y) {
		// Maps the touch point to an entity; with none there, the parent's label is returned.
		int align = calcSelectedIndex(x, y);
		DateValueEntity dve = this.getEntity(align);
		return dve != null ? getPercentage(dve.getValue()) : super.getAxisYGraduate2(x, y);
	}


	/**
	 * 初始化默认设置
	 */
	private void initView() {
		// Unlike the intraday chart, longitude lines and both cross-line titles are turned off.
		int kLineColor = mContext.getResources().getColor(R.color.kwl_hq_kline_border_color);
		this.setAxisXColor(kLineColor);
		this.setAxisYColor(kLineColor);
		this.setBorderColor(kLineColor);
		this.setLongitudeFontSize(18);
		this.setLatitudeFontSize(18);
		this.setLongitudeFontColor(Color.BLACK);
		this.setLatitudeColor(kLineColor);
		this.setLatitudeFontColor(Color.BLACK);
		this.setLongitudeColor(kLineColor);
		this.setBackgroundColor(Color.WHITE);
		this.setCrossLinesColor(kLineColor);
		this.setCrossLinesFontColor(Color.BLACK);
		this.setMinDisplayNumber(5);
		this.setZoomBaseLine(0);
		this.setDisplayLongitudeTitle(true);
		this.setDisplayLatitudeTitle(true);
		this.setDisplayLatitude(true);
		this.setDisplayLongitude(false);
		this.setDisplayCrossXTitle(false);
		this.setDisplayCrossYTitle(false);
		this.setDataQuadrantPaddingTop(10);
		this.setDataQuadrantPaddingBottom(10);
		this.setDataQuadrantPaddingLeft(0);
		this.setDataQuadrantPaddingRight(0);
		this.setAxisYTitleQuadrantWidth(110);
		this.setAxisXTitleQuadrantHeight(40);
		this.setAxisXPosition(1);
		this.setAxisYPosition(16);
		this.setCrossDateFormatFrom("HHmm");
		this.setCrossDateFormatTo("HH:mm");
		this.setDateFormat(new DecimalFormat("0000"));
		this.setLongitudeWidth(1);
		this.setLatitudeWidth(1);
		//不启用虚线比较好（更快）
		this.setDashLatitude(false);
		this.setDashLongitude(false);
		//坐标线、边框线宽
		setAxisWidth(1);
		this.setLineWidth(3);
	}


	@Override
	protected void calcValueRange() {
		// The parent's raw bounds are rounded half-up to three decimals before centering.
		super.calcValueRange();
		//最大值/最小值截取的

		minValue = new BigDecimal(minValue).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
		maxValue = new BigDecimal(maxValue).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();

		//最大差距
        double maxDiffTemp = 0;
        // While the base is still 0 and the data is positive, base < min holds, so e.g. min 10.2
        // and max 10.5 give a lower bound of -10.5.
        if(minValue > 0){
        	maxDiffTemp = Math.abs(minValue-mBaseValue);
        }
        //最大差距
        double minDiffTemp = 0;
        if(maxValue > 0){
        	minDiffTemp = Math.abs(maxValue-mBaseValue);
        }
        // With base 10, min 10.2 and max 10.5, the lower bound becomes 10 - 0.5 = 9.5 so the base
        // is centered.
        if(mBaseValue < minValue){
        	minValue = mBaseValue - minDiffTemp;
        }else if(mBaseValue > maxValue){
        	maxValue = mBaseValue + maxDiffTemp;
        }else{//最大值和最小值之间
        	// Inside the range, the side farther from the base sets the span and the other bound
        	// is mirrored around the base.
        	if(maxDiffTemp > minDiffTemp){
		        //最大差距最小值+基准值
		        maxValue = mBaseValue + maxDiffTemp;
        	}else{
        		//基准值-最大差距最大值
        		minValue = mBaseValue - minDiffTemp;
        	}
        }

	}


	/**设置基准值*/
	public void setBaseValue(float baseValue) {
		// Requests a redraw; the range is recomputed on the parent's next layout pass.
		this.mBaseValue = baseValue;
		this.invalidate();
	}

	/**获取基准值*/
	public float getBaseValue() {
		return this.mBaseValue;
	}

	/**获取百分比**/
	private String getPercentage(float value){
		// Returns "0.00%" for a zero base; otherwise the change is (value - base) / base * 100
		// with two decimals.
		return mBaseValue != 0 ? String.format("%2.2f%%", (value- mBaseValue) /mBaseValue *100f) : "0.00%";
	}




	/**
	 * 获取刻度标题
	 */
	private String getLatitudeTitle(int position){
		return latitudeTitles != null && position >=0 && position < latitudeTitles.size() ?
		latitudeTitles.get(position) : null;
	}


	@Override
	protected void initAxisY() {
		super.initAxisY();
		// The left titles are replaced in place with percentages, so each pass relies on
		// super.initAxisY producing numeric titles again; an already-converted "2.50%" fails
		// parsing and is kept as it stands.
		if(latitudeTitles != null){
			List<String> tempLatitudeRightTitles = new ArrayList<String>();
			for(String v: latitudeTitles){
				try{
					float f = Float.parseFloat(v);
					tempLatitudeRightTitles.add(getPercentage(f));
				}catch(Exception e){
					tempLatitudeRightTitles.add(v);
				}
			}
			latitudeTitles = tempLatitudeRightTitles;
		}

	}




	/**
	 * Stored only; nothing in this class reads the stock or index colors.
	 */
	public int getStockColor() {
		return mStockColor;
	}

	public void setStockColor(int mStockColor) {
		this.mStockColor = mStockColor;
	}

	public int getStockIndexColor() {
		return mStockIndexColor;
	}

	public void setStockIndexColor(int mStockIndexColor) {
		this.mStockIndexColor = mStockIndexColor;
	}
}
