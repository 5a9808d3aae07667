/*
 * Gathers what a quote chart needs for one security into one holder. It keeps security info, a
 * quotation snapshot and intraday ticks, plus one-day and five-day minute lines with volumes. It
 * also keeps day, week and month candles with volumes, and an index candle list. Setters store the
 * caller's references directly, so later changes to a passed list show through the getters. Stick
 * getters are generic, so the caller picks the element type at the call site.
 */
package com.zalderel.quote.entity;

import com.zenvavo.entity.ColoredStickEntity;
import com.zenvavo.entity.DateValueEntity;
import com.zenvavo.entity.IStickEntity;
import com.zenvavo.entity.LineEntity;
import com.zenvavo.entity.ListChartData;
import com.zenvavo.entity.OHLCEntity;
import com.zenvatix.lib.entity.QuotationEntity;

import java.util.List;

public class ChartsEntity {
	private SecurityEntity stockInfo;

	private QuotationEntity quotaEntity;

	private List<TimeHqEntity> timeHQList;// 当天详细行情

	private List<LineEntity<DateValueEntity>> minLines;
 	
    private ListChartData<ColoredStickEntity> minVolumes;
	
    /**
     * Reference close for the five-day minute chart, kept beside min5DLines and min5DxTitle. It is
     * a float and stays 0 until set.
     */
    private float min5DYesClose;	//五日分钟线昨收
    
	private List<LineEntity<DateValueEntity>> min5DLines;	 
    
    /**
     * Axis labels for the five-day minute chart, stored as given.
     */
    private List<String> min5DxTitle;
    
    private ListChartData<ColoredStickEntity> min5DVolumes;
		
	private List<OHLCEntity> dayOHLC;

	private ListChartData<ColoredStickEntity> dayVolumes;
	
	private List<OHLCEntity> stockIndexOHLC;	 
	
	private List<OHLCEntity> weekOHLC;

	private ListChartData<ColoredStickEntity> weekVolumes;
		
	private List<OHLCEntity> monthOHLC;

	private ListChartData<ColoredStickEntity> monthVolumes;	
	
	public List<TimeHqEntity> getTimeHQList() {
		return timeHQList;
	}

	public void setTimeHQList(List<TimeHqEntity> timeHQList) {
		this.timeHQList = timeHQList;
	}

	public List<LineEntity<DateValueEntity>> getMinLines() {
		return minLines;
	}

	public void setMinLines(List<LineEntity<DateValueEntity>> minLines) {
		this.minLines = minLines;
	}

	/**
	 * The cast is unchecked, and T is chosen by the caller and erased at run time. Asking for a
	 * type other than ColoredStickEntity only fails, with ClassCastException, when an element is
	 * read as that type.
	 */
	public <T extends IStickEntity> ListChartData<T> getMinVolumes() {
		return (ListChartData<T>) minVolumes;
	}

	public void setMinVolumes(ListChartData<ColoredStickEntity> minVolumes) {
		this.minVolumes = minVolumes;
	}
	
	public float getMin5DYesClose() {
		return min5DYesClose;
	}

	public void setMin5DYesClose(float min5DYesClose) {
		this.min5DYesClose = min5DYesClose;
	}	

	public List<LineEntity<DateValueEntity>> getMin5DLines() {
		return min5DLines;
	}

	public void setMin5DLines(List<LineEntity<DateValueEntity>> min5dLines) {
		min5DLines = min5dLines;
	}

	public <T extends IStickEntity> ListChartData<T> getMin5DVolumes() {
		return (ListChartData<T>) min5DVolumes;
	}

	public void setMin5DVolumes(ListChartData<ColoredStickEntity> min5dVolumes) {
		min5DVolumes = min5dVolumes;
	}

	public List<String> getMin5DxTitle() {
		return min5DxTitle;
	}

	public void setMin5DxTitle(List<String> min5dxTitle) {
		min5DxTitle = min5dxTitle;
	}

	/**
	 * Same unchecked cast as the volume getters, here from a list of OHLCEntity. T must be a type
	 * the stored objects really are, or reading an element fails.
	 */
	public <T extends IStickEntity> List<T> getDayOHLC() {
		return (List<T>) dayOHLC;
	}

	public void setDayOHLC(List<OHLCEntity> dayOHLC) {
		this.dayOHLC = dayOHLC;
	}

	public <T extends IStickEntity> ListChartData<T> getDayVolumes() {
		return (ListChartData<T>) dayVolumes;
	}

	public void setDayVolumes(ListChartData<ColoredStickEntity> dayVolumes) {
		this.dayVolumes = dayVolumes;
	}
	
	
	public SecurityEntity getStockInfo() {
		return stockInfo;
	}

	public void setStockInfo(SecurityEntity stockInfo) {
		this.stockInfo = stockInfo;
	}

	/**
	 * This accessor pair is named quoteEntity but reads and writes the quotaEntity field.
	 */
	public QuotationEntity getQuoteEntity() {
		return quotaEntity;
	}

	public void setQuoteEntity(QuotationEntity quoteEntity) {
		this.quotaEntity = quoteEntity;
	}

	/**
	 * Unlike the day, week and month candle lists, this one has a plainly typed getter with no
	 * generic cast.
	 */
	public List<OHLCEntity> getStockIndexOHLC() {
		return stockIndexOHLC;
	}

	public void setStockIndexOHLC(List<OHLCEntity> stockIndexOHLC) {
		this.stockIndexOHLC = stockIndexOHLC;
	}

	public <T extends IStickEntity> List<T> getWeekOHLC() {
		return (List<T>) weekOHLC;
	}

	public void setWeekOHLC(List<OHLCEntity> weekOHLC) {
		this.weekOHLC = weekOHLC;
	}

	public <T extends IStickEntity> ListChartData<T> getWeekVolumes() {
		return (ListChartData<T>) weekVolumes;
	}

	public void setWeekVolumes(ListChartData<ColoredStickEntity> weekVolumes) {
		this.weekVolumes = weekVolumes;
	}

	public <T extends IStickEntity> List<T> getMonthOHLC() {
		return (List<T>) monthOHLC;
	}

	public void setMonthOHLC(List<OHLCEntity> monthOHLC) {
		this.monthOHLC = monthOHLC;
	}

	public <T extends IStickEntity> ListChartData<T> getMonthVolumes() {
		return (ListChartData<T>) monthVolumes;
	}

	public void setMonthVolumes(ListChartData<ColoredStickEntity> monthVolumes) {
		this.monthVolumes = monthVolumes;
	}
	
}
