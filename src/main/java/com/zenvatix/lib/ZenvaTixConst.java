/*
 * String constants that name QHTEvent commands, function ids and data-map keys, shared by the code
 * that sends a quote request and the code that answers it. A process event carries the DATA_*
 * request keys. HqCommEngine picks a conversion by the HQ_FUNC_* id and fills the reply under the
 * matching HQ_DATA_* keys.
 */
package com.zenvatix.lib;

public class ZenvaTixConst {
	public final static String EVENT_UI_REFRESH = "event_ui_Ans";
	public final static String EVENT_QUOTE_ANS = "event_quote_Ans";
	
	public final static String DATA_STOCK_INFO = "data_stock_info";							// 股票最近的行情信息
	public final static String DATA_STOCK_REQUEST_INFO = "data_stock_request_info";			// k线图请求的信息
	public final static String DATA_STOCK_TYPE = "data_stock_type";							// 商品类型
	public final static String DATA_QUOTE_TIME = "data_quote_time";							// 分时图时间
	public final static String DATA_STOCK_KLINE_WHT_TP = "data_stock_kline_wht_tp";			// 除权类型
	/**
	 * For HQ_FUNC_KLINE_MIN this key holds a list of ResMinEntity. For the day, week and month ids
	 * it holds a list of ResKLineEntity.
	 */
	public final static String DATA_STOCK_KLINE = "data_stock_kline";						// k线图数据
	public final static String DATA_MSG_COMMON = "data_msg_common";

	/* 分时图 */
	public final static String HQ_FUNC_KLINE_MIN = "hq_func_kline_min";
	/**
	 * Each period uses the same pattern: an HQ_FUNC_* id selects the conversion, and its two
	 * HQ_DATA_* keys carry the price series and the volume series in the reply.
	 */
	public final static String HQ_DATA_KLINE_MIN = "hq_data_kline_min";
	public final static String HQ_DATA_KLINE_MIN_VOL = "hq_data_kline_min_vol";

	/* 日线*/
	public final static String HQ_FUNC_KLINE_DAY = "hq_func_kline_day";
	public final static String HQ_DATA_KLINE_DAY = "hq_data_kline_day";
	public final static String HQ_DATA_KLINE_DAY_VOL = "hq_data_kline_day_vol";

	/* 周线*/
	public final static String HQ_FUNC_KLINE_WEEK = "hq_func_kline_week";
	public final static String HQ_DATA_KLINE_WEEK = "hq_data_kline_week";
	public final static String HQ_DATA_KLINE_WEEK_VOL = "hq_data_kline_week_vol";

	/* 月线*/
	public final static String HQ_FUNC_KLINE_MONTH = "hq_func_kline_month";
	public final static String HQ_DATA_KLINE_MONTH = "hq_data_kline_month";
	public final static String HQ_DATA_KLINE_MONTH_VOL = "hq_data_kline_month_vol";
	
	/* 行情 */
	public final static String EVENT_HQ_PROCESS = "event_hq_Process";
	public final static String EVENT_HQ_ANS = "event_hq_Ans";
	public final static String EVENT_HQ_REFRESH = "event_hq_refresh";
	/**
	 * The market and stock code are copied from the request entity into every reply so that
	 * receivers can tell which security it belongs to.
	 */
	public final static String DATA_MARKET = "market";
	public final static String DATA_STOCKCODE = "stockCode";
	public final static String DATA_STOCKNAME = "stockName";
	/**
	 * Minute replies also echo the raw minute list under this key.
	 */
	public final static String DATA_HQREQ_LIST = "hqList";
}
