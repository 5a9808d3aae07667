/*
 * Holds one intraday tick parsed by fastjson: time, trade price, amount, volume, code, market and
 * match type.
 */
package com.zalderel.quote.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class TimeHqEntity {

	private static final long serialVersionUID = 1L;
	
	@JSONField(name = "TM")     
	public int TIME ;  //时间
	
	@JSONField(name = "TRDD_PRC")
	public float MPRICE;	//成交价
	
	@JSONField(name = "BGN_AMT")
	public double MAMT;	//成交额（元）
	
	@JSONField(name = "BGN_QTY")
	public double MQTY;	//现手（股）
	
	@JSONField(name = "SCR_CODE")
	public String SECU_CODE;	//证券代码
	
	/**
	 * The market code is parsed as an int here, while the other entities keep MARKET as a string.
	 */
	@JSONField(name = "MKT_TP_CODE")
	public int MARKET;   //市场
	
	@JSONField(name = "NSR_TXN_TP_CODE")
	public String MATCH_TYPE;  //成交类型
	
}
