/*
 * Quote snapshot for one security. fastjson fills it, and each JSONField annotation binds a field
 * to a different JSON name. HqCommEngine takes it from a process event and passes it to the k-line
 * conversion. The order-book volume getters scale the raw counts down by 100. The average price is
 * kept as text and parsed only when read.
 */
package com.zenvatix.lib.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.zenvatix.lib.utils.StringUtil;

/**
 * 
 * 作用：最近的行情数据对象
 * 
 * 
 */
public class QuotationEntity {
	// 证券代码
	private String SECU_CODE;
	// 交易市场
	private String MARKET;
	// 股票类型
	@JSONField(name = "STK_TYPE")
	public int SECU_TYPE;
	// 昨收盘
	@JSONField(name = "YSTD_CLS_QTN_PRICE")
	public double ZRSP;
	// 今日开盘
	@JSONField(name = "OPN_QTN_PRICE")
	public double JRKP;
	// 最新价
	@JSONField(name = "LTST_PRICE")
	public double ZJCJ;
	// 今日最高
	@JSONField(name = "HIGH_PRICE")
	public double ZGCJ;
	// 今日最低
	@JSONField(name = "LWS_PRICE")
	public double ZDCJ;
	// 成交额
	@JSONField(name = "BGN_TOT_AMT")
	public double CJJE;
	// 成交量
	@JSONField(name = "BGN_TOT_NUM")
	public long CJSL;
	// 振幅
	public double AMPLITUDE;
	// 委卖数量
	@JSONField(name = "OUTVOL")
	public long ZDMSL;
	// 外盘
	@JSONField(name = "CURVOL")
	public long UPVOL;
	/**
	 * The annotation sits above the comment but still applies to DATE, so DATE is bound to the
	 * JSON name "DT".
	 */
	@JSONField(name = "DT")
	// 日期
	public int DATE;
	// 时间
	@JSONField(name = "TM")
	public int TIME;
	// 停牌标志
	@JSONField(name = "PART_SNPST_ST_TP_CODE")
	public String SUSP_FLAG="";
	// 市盈率
	@JSONField(name = "PROWAVE")
	public double PE_RATIO;
	// 平均价格
	@JSONField(name = "AVERAGE_PRICE")
	private String PJJG;
	// 换手率
	@JSONField(name = "TURNOVER_RATE")
	public double TURN_RATIO;
	// 申卖价1
	@JSONField(name = "APL_SELL_PRC_1")
	public double MCJG1;
	// 申卖价2
	@JSONField(name = "APL_SELL_PRC_2")
	public double MCJG2;
	// 申卖价3
	@JSONField(name = "APL_SELL_PRC_3")
	public double MCJG3;
	// 申卖价4
	@JSONField(name = "APL_SELL_PRC_4")
	public double MCJG4;
	// 申卖价5
	@JSONField(name = "APL_SELL_PRC_5")
	public double MCJG5;
	// 申卖量1
	@JSONField(name = "APL_SELL_AMT_1")
	public long MCSL1;
	// 申卖量2
	@JSONField(name = "APL_SELL_AMT_2")
	public long MCSL2;
	// 申卖量3
	@JSONField(name = "APL_SELL_AMT_3")
	public long MCSL3;
	// 申卖量4
	@JSONField(name = "APL_SELL_AMT_4")
	public long MCSL4;
	// 申卖量5
	@JSONField(name = "APL_SELL_AMT_5")
	public long MCSL5;
	// 申买价1
	@JSONField(name = "APL_BID_PRC_1")
	public double MRJG1;
	// 申买价2
	@JSONField(name = "APL_BID_PRC_2")
	public double MRJG2;
	// 申买价3
	@JSONField(name = "APL_BID_PRC_3")
	public double MRJG3;
	// 申买价4
	@JSONField(name = "APL_BID_PRC_4")
	public double MRJG4;
	// 申买价5
	@JSONField(name = "APL_BID_PRC_5")
	public double MRJG5;
	// 申买量1
	@JSONField(name = "APL_BID_AMT_1")
	public long MRSL1;
	// 申买量2
	@JSONField(name = "APL_BID_AMT_2")
	public long MRSL2;
	// 申买量3
	@JSONField(name = "APL_BID_AMT_3")
	public long MRSL3;
	// 申买量4
	@JSONField(name = "APL_BID_AMT_4")
	public long MRSL4;
	// 申买量5
	@JSONField(name = "APL_BID_AMT_5")
	public long MRSL5;

	/**
	 * Uses long division, so the result is truncated: a raw 250 returns 2 and a raw 99 returns 0.
	 * The field keeps the raw count, and anything that reads MRSL1 directly sees the unscaled
	 * value.
	 */
	public long getMRSL1() {
		return MRSL1/100;
	}

	/**
	 * Same divide-by-100 truncation as getMRSL1.
	 */
	public long getMRSL2() {
		return MRSL2/100;
	}

	public long getMRSL3() {
		return MRSL3/100;
	}

	public long getMRSL4() {
		return MRSL4/100;
	}

	public long getMRSL5() {
		return MRSL5/100;
	}

	/**
	 * The sell-side volumes use the same long division by 100 as the buy side: a raw 1234 returns
	 * 12.
	 */
	public long getMCSL1() {
		return MCSL1/100;
	}

	public long getMCSL2() {
		return MCSL2/100;
	}

	public long getMCSL3() {
		return MCSL3/100;
	}

	public long getMCSL4() {
		return MCSL4/100;
	}

	public long getMCSL5() {
		return MCSL5/100;
	}

	/**
	 * Returns UPVOL unscaled, unlike the order-book volumes.
	 */
	public long getUPVOL() {
		return UPVOL;
	}

	public void setUPVOL(long uPVOL) {
		UPVOL = uPVOL;
	}

	public int getTIME() {
		return TIME;
	}

	public void setTIME(int tIME) {
		TIME = tIME;
	}

	/**
	 * The price fields are also public, so code can change them without going through these
	 * setters.
	 */
	public double getZRSP() {
		return ZRSP;
	}

	public void setZRSP(double zRSP) {
		ZRSP = zRSP;
	}

	public double getJRKP() {
		return JRKP;
	}

	public void setJRKP(double jRKP) {
		JRKP = jRKP;
	}

	public double getZJCJ() {
		return ZJCJ;
	}

	public void setZJCJ(double zJCJ) {
		ZJCJ = zJCJ;
	}

	public double getZGCJ() {
		return ZGCJ;
	}

	public void setZGCJ(double zGCJ) {
		ZGCJ = zGCJ;
	}

	public double getZDCJ() {
		return ZDCJ;
	}

	public void setZDCJ(double zDCJ) {
		ZDCJ = zDCJ;
	}

	public double getCJJE() {
		return CJJE;
	}

	public void setCJJE(double cJJE) {
		CJJE = cJJE;
	}

	/**
	 * Returns CJSL as stored, with no division by 100.
	 */
	public long getCJSL() {
		return CJSL;
	}

	public void setCJSL(long cJSL) {
		CJSL = cJSL;
	}

	public long getZDMSL() {
		return ZDMSL;
	}

	public void setZDMSL(long zDMSL) {
		ZDMSL = zDMSL;
	}

	public int getSECU_TYPE() {
		return SECU_TYPE;
	}

	public void setSECU_TYPE(int sECUTYPE) {
		SECU_TYPE = sECUTYPE;
	}

	public int getDATE() {
		return DATE;
	}

	public void setDATE(int dATE) {
		DATE = dATE;
	}

	public String getMARKET() {
		return MARKET;
	}

	public void setMARKET(String mARKET) {
		MARKET = mARKET;
	}

	public String getSECU_CODE() {
		return SECU_CODE;
	}

	public void setSECU_CODE(String sECUCODE) {
		SECU_CODE = sECUCODE;
	}

	/**
	 * Stores the text as given; parsing is left to getPJJG.
	 */
	public void setPJJG(String pJJG) {
		this.PJJG = pJJG;
	}

	/**
	 * Returns 0 when StringUtil reports the text as null or empty. Otherwise it parses with
	 * Float.valueOf: "12.34" gives 12.34f, and non-numeric text throws NumberFormatException.
	 */
	public float getPJJG() {
		return (StringUtil.isNull(PJJG) || StringUtil.isEmpty(PJJG)) ? 0
				: Float.valueOf(PJJG);
	}

	/**
	 * SUSP_FLAG starts as the empty string, so it reads as non-null until the setter or the JSON
	 * supplies null.
	 */
	public String getSUSP_FLAG() {
		return SUSP_FLAG;
	}

	public void setSUSP_FLAG(String sUSP_FLAG) {
		SUSP_FLAG = sUSP_FLAG;
	}

}
