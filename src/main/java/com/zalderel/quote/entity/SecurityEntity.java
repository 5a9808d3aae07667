/*
 * Holds the static trading details of one security parsed by fastjson. These are market, code,
 * name, class, status, suspension flag and warning text. It also holds the price unit, allowed
 * order price and quantity ranges, currency, delisting date, face value and market value flag.
 */
package com.zalderel.quote.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class SecurityEntity {
	@JSONField(name = "MKT_TP_CODE")
	public String MARKET;	//市场

	/**
	 * Unlike the quote entities, which read SCR_CODE and SCR_NM, this class reads the keys
	 * SECU_CODE and SECU_NAME.
	 */
	@JSONField(name = "SECU_CODE")
	public String SECU_CODE;	//证券代码
	
	@JSONField(name = "SECU_NAME")
	public String SECU_NAME;	    //证券名称
	
	@JSONField(name = "STKTYPE")
	public String SECU_CLS;	    //证券类别
	
	@JSONField(name = "TRDID")
	public String TRADES;     	//交易代码所属类
	
	@JSONField(name = "STKSTATUS")
	public String SECU_STATUS;	//证券状态
	
	@JSONField(name = "STOPFLAG")
	public String SUSP_FLAG;	//停复牌标志
	
	@JSONField(name = "MEMOTEXT")
	public String WARNING_INFO;     	//警示信息
	
	@JSONField(name = "PRICEUNIT")
	public int SPREAD;			//价差
	
	@JSONField(name = "MAXRISEVALUE")
	public double PRICE_CEILING;	//委托价格最高申报价
	
	@JSONField(name = "MAXDOWNVALUE")
	public double PRICE_FLOOR;	//委托价格最低申报价
	
	@JSONField(name = "MAXQTY")
	public int TRD_CEILING;	//交易数最大委托数量
	
	@JSONField(name = "MINQTY")
	public int TRD_FLOOR;	//交易数最小委托数量

	@JSONField(name = "MONEYTYPE")
	public String CURRENCY;  //币种

	@JSONField(name = "QUITDATE")
	public String DELIST_DATE;  //退市日期

	@JSONField(name = "TICKETPRICE")
	public double FACE_VAL;		//面值
	
	@JSONField(name = "MTKCALFLAG")
	public String MKT_VAL_FLAG;	//市值计算标志
}
