/*
 * Holds one basket quote row parsed by fastjson, where each JSONField name gives the incoming key.
 * Prices arrive as strings, and the double getters convert them. Those getters return 0 for values
 * that StringUtil reports as null or empty, so callers get a number instead of text.
 */
package com.zalderel.quote.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.zenvatix.lib.utils.StringUtil;

public class BasketEntity {

	@JSONField(name = "YSTD_CLS_QTN_PRICE")
	public String LDCP;
	
	@JSONField(name="STK_TYPE")
	public int SECU_TYPE;//证券类型
	
	/**
	 * 昨收
	 */
	public double getLDCP() {
		// A non-numeric string such as "n/a" passes both checks and makes Double.valueOf throw
		// NumberFormatException.
		return (StringUtil.isNull(LDCP) || StringUtil.isEmpty(LDCP)) ? 0 : Double.valueOf(LDCP);
	}
	
	@JSONField(name = "LTST_PRICE")
	public String UPMP;
	
	/**
	 * 现价
	 */
	public double getUPMP() {
		return (StringUtil.isNull(UPMP) || StringUtil.isEmpty(UPMP)) ? 0 : Double.valueOf(UPMP);
	}
	
	@JSONField(name = "MKT_TP_CODE")
	public String MARKET = "";
	
	@JSONField(name = "SCR_NM")
	public String SECU_NAME = "";
	
	@JSONField(name = "SCR_CODE")
	public String SECU_CODE = "";
	
	@JSONField(name = "APL_BID_PRC_1")
	public String MRJG = "";
	
	public String RISE_FALL;//涨跌
	
	public String RISE_LMT;//涨跌幅
	
	/**
	 * 涨跌
	 */
	public double getRISE_FALL() {
		return !StringUtil.isEmpty(RISE_FALL)?Double.parseDouble(RISE_FALL):0;
	}

	public void setRISE_FALL(String rISE_FALL) {
		RISE_FALL = rISE_FALL;
	}
	
	/**
	 * 涨跌幅
	 */

	public double getRISE_LMT() {
		// The raw value is read as a percentage, so "2.5" becomes 0.025. Unlike the price getters,
		// only the empty check guards this parse.
		return !StringUtil.isEmpty(RISE_LMT)?Double.parseDouble(RISE_LMT)/100:0;
	}

	public void setRISE_LMT(String rISE_LMT) {
		RISE_LMT = rISE_LMT;
	}

	public double getMRJG() {
		return (StringUtil.isNull(MRJG) || StringUtil.isEmpty(MRJG)) ? 0 : Double.valueOf(MRJG);
	}

	public void setMRJG(String mRJG) {
		MRJG = mRJG;
	}

	@Override
	public String toString() {
		return "BasketEntity [MARKET=" + MARKET + ", SECU_NAME=" + SECU_NAME + ", SECU_CODE=" + SECU_CODE + ", LDCP="
				+ LDCP + ", UPMP=" + UPMP + ", SUSP_FLAG=" + SUSP_FLAG + ", SUBJECT_FLAG=" + SUBJECT_FLAG+"RISE_LMT:"+RISE_LMT+"]";
	}

	@JSONField(name = "PART_SNPST_ST_TP_CODE")
	public String SUSP_FLAG = "";			//停牌标志
	
	@JSONField(name = "SUBJECTFLAG")
	public String SUBJECT_FLAG = "";		//ST标志
	
}
