/*
 * Models one market-list row parsed by fastjson, with JSONField names mapping the incoming keys.
 * Previous close, latest price and change rate are stored as doubles but exposed as strings. Each
 * setter parses with Double.valueOf and each getter formats with String.valueOf, so a round trip
 * normalises the text. The other quote values are kept as strings exactly as received, as are
 * three fields for the broader index.
 */
package com.zalderel.quote.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class MarketEntity {

	@JSONField(name="MKT_TP_CODE")
	public String MARKET;
	
	@JSONField(name = "SCR_CODE")
	public String SECU_CODE = "";

	@JSONField(name = "SCR_NM")
	public String SECU_NAME = "";
	
	@JSONField(name = "APL_SELL_PRC_1")
	public String MCJG;
	
	@JSONField(name = "APL_BID_PRC_1")
	public String MRJG;
	
	@JSONField(name = "RISE_LMT")
	public double RISE_LMT;//涨跌幅
	
	/**
	 * 涨跌幅
	 */
	public String getRISE_LMT() {
		// String.valueOf of a double, so an unset field reads "0.0" and a stored 1.5 reads "1.5".
		return String.valueOf(RISE_LMT);
	}
	
	public void setRISE_LMT(String RISE_LMT) {
		// Double.valueOf throws NumberFormatException on text that is not a number and
		// NullPointerException on null. Callers must therefore pass a parseable value.
		this.RISE_LMT = Double.valueOf(RISE_LMT);
	}
	
	/**
	 * 卖出价
	 */
	public String getMCJG() {
		return MCJG;
	}

	public void setMCJG(String mCJG) {
		MCJG = mCJG;
	}

	public String getMRJG() {
		return MRJG;
	}

	public void setMRJG(String mRJG) {
		MRJG = mRJG;
	}
	
	@JSONField(name="AMPLITUDE")
	public String AMPLITUDE; 	// 振幅
	
	public String getAMPLITUDE() {
		return AMPLITUDE;
	}

	public void setAMPLITUDE(String aMPLITUDE) {
		AMPLITUDE = aMPLITUDE;
	}
	
	@JSONField(name="YSTD_CLS_QTN_PRICE")
	public double LDCP;
	
	/**
	 * 前收盘价
	 */
	public String getLDCP() {
		return String.valueOf(LDCP);
	}

	public void setLDCP(String lDCP) {
		this.LDCP = Double.valueOf(lDCP);
	}
	
	@JSONField(name="BGN_TOT_NUM")
	public String MAMT;
	
	/**
	 * 金额 
	 */
	public String getMAMT() {
		return MAMT;
	}

	public void setMAMT(String mAMT) {
		MAMT = mAMT;
	}
	
	public String getMARKET() {
		return MARKET;
	}

	public void setMARKET(String mARKET) {
		MARKET = mARKET;
	}
	
	
	@JSONField(name = "RISE_SP")
	public String RISE_SP;//涨速
	
	/**
	 * 涨速
	 */
	public String getRISE_SP() {
		return RISE_SP;
	}
	public void setRISE_SP(String rISESP) {
		RISE_SP = rISESP;
	}

	public String getSECU_CODE() {
		return SECU_CODE;
	}

	public void setSECU_CODE(String sECU_CODE) {
		SECU_CODE = sECU_CODE;
	}

	public String getSECU_NAME() {
		return SECU_NAME;
	}

	public void setSECU_NAME(String sECU_NAME) {
		SECU_NAME = sECU_NAME;
	}

	@JSONField(name = "LTST_PRICE")
	public double UPMP;
	
	/**
	 * 现价
	 */
	public String getUPMP() {
		// Setting "12.30" stores 12.3, so this returns "12.3" rather than the original text.
		return String.valueOf(UPMP);
	}

	public void setUPMP(String uPMP) {
		this.UPMP = Double.valueOf(uPMP);
	}

	@JSONField(name="STK_TYPE")
	public int SECU_TYPE;
	
	@JSONField(name="VOLUME_RATIO")
	public String VOL_RATIO;
	
	public String getVOL_RATIO() {
		return VOL_RATIO;
	}

	public void setVOL_RATIO(String VOLRATIO) {
		VOL_RATIO = VOLRATIO;
	}


	/**
	 * Stored as a double with no accessor pair. It is printed by toString alongside the other
	 * values.
	 */
	@JSONField(name = "TURNOVER_RATE")
	public double TUN_RATIO;
	
	@Override
	public String toString() {
		return "MarketEntity [AMPLITUDE=" + AMPLITUDE + ", LDCP=" + LDCP
				+ ", MAMT=" + MAMT + ", MARKET=" + MARKET + ", MCJG=" + MCJG
				+ ", MRJG=" + MRJG + ", RISE_LMT=" + RISE_LMT + ", RISE_SP="
				+ RISE_SP + ", SECU_CODE="+SECU_CODE +", SECU_NAME="+SECU_NAME+", TUN_RATIO="+TUN_RATIO+", UPMP="+UPMP+", VOL_RATIO="+VOL_RATIO+"]";
	}

	/**
	 * Has no JSONField annotation, so it is matched by its own name rather than a mapped key.
	 */
	public String hotid;  
	
	/**
	 * These three index values are private and reachable only through the accessors below. They
	 * stay null when the payload lacks their keys.
	 */
	@JSONField(name = "LEDLTST_PRICE")
	private String LEDLTST_PRICE ;//大盘的当前指数
	
	@JSONField(name = "LEDRISE_LMT")
	private String LEDRISE_LMT;//大盘的当前指数的涨跌幅
	
	@JSONField(name = "LEDSCR_NM")
	private String LEDSCR_NM ;//大盘的名称
	 
	public void setLEDLTST_PRICE(String LEDLTST_PRICE) {
		this.LEDLTST_PRICE = LEDLTST_PRICE;
	}
	
	public void setLEDRISE_LMT(String LEDRISE_LMT) {
		this.LEDRISE_LMT = LEDRISE_LMT;
	}
	
	public void setLEDSCR_NM(String LEDSCR_NM){
		this.LEDSCR_NM = LEDSCR_NM;
	}
	
	public String getLEDLTST_PRICE(){
		return LEDLTST_PRICE;
	}
	
	public String getLEDRISE_LMT(){
		return LEDRISE_LMT;
	}
	
	public String getLEDSCR_NM(){
		return LEDSCR_NM;
	}
}
