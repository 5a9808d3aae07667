package com.zalderel.quote.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Only MARKET is renamed. Numeric fields keep 0 when their key is absent.
 */
public class RecentTradePriceEntity {

	@JSONField(name = "MKT_TP_CODE")
	public String MARKET ; 	//市场

	public String SECU_CODE;//证券代码
	public double UPMP;  //最新成交价格
	public double LDCP;   //昨收盘
	public double MQTY;   //最近成交量
	public double MAMT;   //成交金额
	public double TDOP;   //开盘价
	public double MAXP;	  //最高价
	public double MINP;  //最低价 
	public double PE_RATIO;	 //市盈率

}
