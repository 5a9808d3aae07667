/*
 * Draws an intraday price chart on top of SlipAreaChart and measures every point against a base
 * value. The base comes from setBaseValue or, while it is zero or less, from the first entity once
 * data exists. calcValueRange widens the parent's min/max so the base sits at the vertical middle
 * of the data area, which lets drawCenterVLine draw the base line at half the quadrant height.
 * initAxisY and getAxisYGraduate2 turn prices into percentage change from the base through
 * getPercentage. Each constructor ends in initView, which sets fixed colors, fonts, paddings and
 * date formats.
 */
package com.zenvatix.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;

import com.zalderel.quote.Constants2;
import com.zalderel.quote.R;
import com.zenvavo.entity.DateValueEntity;
import com.zenvavo.view.SlipAreaChart;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 分时图
 */
public class MinLineChart extends SlipAreaChart {

	/**
	 * Kept only so initView can read color resources.
	 */
	private Context mContext;
	/**基准值*/
	private float mBaseValue = 0;
	/**涨的颜色*/
	private int mUpColor;
	/**跌的颜色*/
	private int mDownColor;
	/**均线颜色*/
	private int mMinAvgColor;
	/**线的颜色*/
	private int mMinColor;
	/**中轴线颜色*/
	private int mCenterVLineColor;

	/**价格格式*/
	private DecimalFormat priceFormat = Constants2.defaultPriceFormat;

	public MinLineChart(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public MinLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public MinLineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The center line is drawn before super.onDraw, so the parent's grid, area and line are
		// painted over it.
		drawCenterVLine(canvas);
		super.onDraw(canvas);
	}

	/**
	 * 获取Y轴坐标刻度标识
	 */
	@Override
	public String getAxisYGraduate2(float x, float y) {
		// The touch point is mapped to a data index; when no entity exists there, the parent's
		// label is used instead.
		int align = calcSelectedIndex(x, y);
		DateValueEntity dve = this.getEntity(align);

		// Example: with base 10.00 and a value of 10.25, the label is "2.50%".
		return dve != null ? getPercentage(dve.getValue()) : super.getAxisYGraduate2(x, y);
	}

	@Override
	protected void initAxisY() {
		super.initAxisY();
		// Each left-axis title that parses as a number becomes a percentage in the right-axis
		// list; titles that fail to parse are copied unchanged, and the left titles themselves are
		// kept.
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
			latitudeRightTitles = tempLatitudeRightTitles;
		}
	}


	/**获取基准值*/
	private float getBaseValue() {
		// Lazy fallback: the first entity's value is stored as the base, so it stays in use until
		// setBaseValue replaces it; getPercentage reads the field directly and shows 0.00% before
		// this has run.
		if(mBaseValue <=0 && this.getLineSize() > 0){
			mBaseValue = this.getEntity(0).getValue();
		}
		return mBaseValue;
	}


	@Override
	protected void calcValueRange() {
		// The parent computes the raw bounds first; both are then rounded half-up to three
		// decimals, e.g. 10.12345 becomes 10.123.
		super.calcValueRange();
		//最大值/最小值截取的

		minValue = new BigDecimal(minValue).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
		maxValue = new BigDecimal(maxValue).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();

		//最大差距
        double maxDiffTemp = 0;
        // A distance is measured only for a positive bound; otherwise it stays 0 and the widened
        // bound collapses onto the base.
        if(minValue > 0){
        	maxDiffTemp = Math.abs(minValue-this.getBaseValue());
        }
        //最大差距
        double minDiffTemp = 0;
        if(maxValue > 0){
        	minDiffTemp = Math.abs(maxValue-this.getBaseValue());
        }
        // Base below all data, e.g. base 10, min 10.2, max 10.5: the lower bound becomes 10 - 0.5
        // = 9.5, centering the base in [9.5, 10.5].
        if(getBaseValue() < minValue){
        	minValue = this.getBaseValue() - minDiffTemp;
        }else if(getBaseValue() > maxValue){
        	// Base above all data, e.g. base 10, min 9.6, max 9.9: the upper bound becomes 10 +
        	// 0.4 = 10.4.
        	maxValue = this.getBaseValue() + maxDiffTemp;
        }else{//最大值和最小值之间
        	// Base inside the range, e.g. base 10, min 9.6, max 10.1: the lower gap 0.4 beats the
        	// upper gap 0.1, so max becomes 10.4; on a tie the lower bound is moved instead.
        	if(maxDiffTemp > minDiffTemp){
		        //最大差距最小值+基准值
		        maxValue = this.getBaseValue() + maxDiffTemp;
        	}else{
        		//基准值-最大差距最大值
        		minValue = this.getBaseValue() - minDiffTemp;
        	}
        }

	}

	/**设置基准值*/
	public void setBaseValue(float baseValue) {
		// Only stores the value and requests a redraw; the bounds are recomputed when the parent
		// next calls calcValueRange.
		this.mBaseValue = baseValue;
		this.invalidate();
	}


	/**
	 * 初始化默认设置
	 */
	private void initView() {
		// One resource color serves axes, border, grid and cross lines.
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
		this.setCrossLinesFontColor(kLineColor);
		this.setMinDisplayNumber(5);
		this.setZoomBaseLine(0);
		this.setDisplayLongitudeTitle(true);
		this.setDisplayLatitudeTitle(true);
		this.setDisplayLatitude(true);
		this.setDisplayLongitude(true);
		this.setDisplayCrossXTitle(false);
		this.setDataQuadrantPaddingTop(6);
		this.setDataQuadrantPaddingBottom(6);
		this.setDataQuadrantPaddingLeft(0);
		this.setDataQuadrantPaddingRight(0);
		this.setAxisYTitleQuadrantWidth(110);
		this.setAxisXTitleQuadrantHeight(30);
		this.setAxisXPosition(4);
		this.setAxisYPosition(16);
		this.setCrossDateFormatFrom("HHmm");
		this.setCrossDateFormatTo("HH:mm");
		// The "0000" pattern pads times to four digits, e.g. 930 becomes "0930", matching the HHmm
		// source pattern given for the cross-line date.
		this.setDateFormat(new DecimalFormat("0000"));
		this.setLongitudeWidth(1);
		this.setLatitudeWidth(1);
		this.setBorderWidth(1);
		this.setAreaAlpha(100);
		//不启用虚线比较好（更快）
		this.setDashLatitude(false);
		this.setDashLongitude(false);
		//坐标线、边框线宽
		setAxisWidth(1);
		this.setLineWidth(3);
	}


	/**
	 * 获取刻度标题
	 */
	private String getLatitudeTitle(int position){
		return latitudeTitles != null && position >=0 && position < latitudeTitles.size() ?
		latitudeTitles.get(position) : null;
	}


	/**获取百分比**/
	private String getPercentage(float value){
		// A zero base returns "0.00%" without dividing; otherwise the change is (value - base) /
		// base * 100 with two decimals.
		return mBaseValue != 0 ? String.format("%2.2f%%", (value- mBaseValue) /mBaseValue *100f) : "0.00%";
	}


	/**获取涨跌的颜色*/
	private int getColor(float value){
		//平盘不一定是黑色
        return Math.abs(value- mBaseValue) <0.001 ? this.getLongitudeColor() : value>mBaseValue ?  mUpColor : mDownColor;
	}


	/**
	 * 画中级线
	 * @param canvas
	 */
	private void drawCenterVLine(Canvas canvas) {
		// A new Paint is built on every draw, using the parent's dash effect.
		Paint mPaint = new Paint();
		mPaint.setStyle(Style.STROKE);
		mPaint.setColor(mCenterVLineColor);
		mPaint.setStrokeWidth(1);
		mPaint.setAntiAlias(true);
		//虚线
		mPaint.setPathEffect(this.getDashEffect());

		float startX = dataQuadrant.getStartX();
		// Vertical middle of the data area, where calcValueRange placed the base value.
		float startY = dataQuadrant.getStartY()+dataQuadrant.getHeight()/2f;
		float stopX = startX + dataQuadrant.getWidth();

		canvas.drawLine(startX, startY, stopX, startY, mPaint);
	}


	// getter setter
	/**获取涨的颜色*/
	public int getUpColor() {
		return mUpColor;
	}

	/**设置涨的颜色*/
	public void setUpColor(int upColor) {
		this.mUpColor = upColor;
	}

	/**获取跌的颜色*/
	public int getDownColor() {
		return mDownColor;
	}

	/**设置跌的颜色*/
	public void setDownColor(int downColor) {
		this.mDownColor = downColor;
	}

	/**获取中轴线的颜色*/
	public int getCenterVLineColor() {
		return mCenterVLineColor;
	}

	/**设置中轴线的颜色*/
	public void setCenterVLineColor(int centerVLineColor) {
		this.mCenterVLineColor = centerVLineColor;
	}

	/**
	 * Returns this view's own format, which starts as Constants2.defaultPriceFormat until
	 * setPriceFormat replaces it.
	 */
	@Override
	public DecimalFormat getPriceFormat() {
		return priceFormat;
	}

	public void setPriceFormat(DecimalFormat priceFormat) {
		this.priceFormat = priceFormat;
	}
}
