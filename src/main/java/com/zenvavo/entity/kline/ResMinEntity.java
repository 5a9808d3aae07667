/*
 * Holds one record of minute data that fastjson fills from JSON, laid out like ResKLineEntity but
 * mapped from different keys: OPN_QTN_PRICE, CLS_QTN_PRICE, AVERAGE_PRICE and OUTVOL feed TDOP,
 * UPMP, PJJG and ZDMSL. Values stay as raw strings in public fields, and the getters parse them
 * per call, giving 0 for empty strings and dividing prices by PRICE_UNIT. getPJJG reads getUPMP to
 * clamp its result, and getMQTY divides by 100, which the K-line class does not.
 */
package com.zenvavo.entity.kline;

import com.alibaba.fastjson.annotation.JSONField;
import com.zenvatix.lib.utils.StringUtil;

import java.math.BigDecimal;

/**
 * Unlike ResKLineEntity, this class has no LDCP, RISE_LMT or RISE_FALL field.
 */
public class ResMinEntity {
    @JSONField(name = "DT")
    public int DATE;
    @JSONField(name = "TM")
    public int TIME;
    @JSONField(name = "SCR_CODE")
    public String SECU_CODE;
    @JSONField(name = "MKT_TP_CODE")
    public String MARKET;
    /**
     * These keys differ from the K-line mapping, so editing one class's annotations does not
     * change how the other is filled.
     */
    @JSONField(name = "OPN_QTN_PRICE")
    public String TDOP;
    @JSONField(name = "CLS_QTN_PRICE")
    public String UPMP;
    @JSONField(name = "HIGH_PRICE")
    public String MAXP;
    @JSONField(name = "LWS_PRICE")
    public String MINP;
    @JSONField(name = "AVERAGE_PRICE")
    public String PJJG;
    @JSONField(name = "BGN_TOT_NUM")
    public String MQTY;
    @JSONField(name = "BGN_TOT_AMT")
    public String MAMT;
    @JSONField(name = "BGN_CNT")
    public String MCNT;
    @JSONField(name = "CCSL")
    public String CCSL;
    @JSONField(name = "JSJG")
    public String JSJG;
    @JSONField(name = "OUTVOL")
    public String ZDMSL;
    @JSONField(name = "MKT_MAKE_POS_QTY")
    public String MKT_MAKE_POS_QTY;

    public String getMKT_MAKE_POS_QTY() {
        return MKT_MAKE_POS_QTY;
    }

    public void setMKT_MAKE_POS_QTY(String mKT_MAKE_POS_QTY) {
        MKT_MAKE_POS_QTY = mKT_MAKE_POS_QTY;
    }

    //默认价格一万单位
    public int PRICE_UNIT = 10000;

    public String getMARKET() {
        return MARKET;
    }

    public void setMARKET(String mARKET) {
        this.MARKET = mARKET;
    }

    public String getSECU_CODE() {
        return SECU_CODE;
    }

    public void setSECU_CODE(String sECU_CODE) {
        this.SECU_CODE = sECU_CODE;
    }

    public int getDATE() {
        return DATE;
    }

    public void setDATE(int dATE) {
        this.DATE = dATE;
    }

    public int getTIME() {
        return TIME;
    }

    public void setTIME(int tIME) {
        this.TIME = tIME;
    }

    /**
     * An empty string yields 0. Otherwise Double.valueOf parses the text, throwing
     * NumberFormatException if it is not numeric, and the result is divided by PRICE_UNIT, so
     * "98700" becomes 9.87.
     */
    public float getTDOP() {
        return StringUtil.isEmpty(TDOP) ? 0 : BigDecimal.valueOf(Double.valueOf(TDOP)).floatValue() / PRICE_UNIT;
    }

    public void setTDOP(String tDOP) {
        this.TDOP = tDOP;
    }

    public float getUPMP() {
        return StringUtil.isEmpty(UPMP) ? 0 : BigDecimal.valueOf(Double.valueOf(UPMP)).floatValue() / PRICE_UNIT;
    }

    public void setUPMP(String uPMP) {
        this.UPMP = uPMP;
    }

    public float getMAXP() {
        return StringUtil.isEmpty(MAXP) ? 0 : BigDecimal.valueOf(Double.valueOf(MAXP)).floatValue() / PRICE_UNIT;
    }

    public void setMAXP(String mAXP) {
        this.MAXP = mAXP;
    }

    public float getMINP() {
        return StringUtil.isEmpty(MINP) ? 0 : BigDecimal.valueOf(Double.valueOf(MINP)).floatValue() / PRICE_UNIT;
    }

    public void setMINP(String mINP) {
        this.MINP = mINP;
    }

    /**
     * A "NaN" string returns 0 rather than NaN, because Double.valueOf would parse it to NaN and
     * both comparisons below would be false. Any other value is kept only within 10% of getUPMP().
     * Example: UPMP "200000" gives 20.0 and a band of 18.0 to 22.0, so PJJG "250000" returns 20.0
     * while "190000" stays 19.0. With an empty UPMP the band is 0 to 0, so any nonzero value
     * becomes 0.
     */
    public float getPJJG() {
        float result = 0;
        if (!StringUtil.isEmpty(PJJG) && !PJJG.contains("NaN")) {
            result = BigDecimal.valueOf(Double.valueOf(PJJG)).floatValue() / PRICE_UNIT;

            // The bounds are inclusive, since only values strictly beyond them are replaced, and
            // getUPMP() is parsed again for each use.
            double lowSection = this.getUPMP() - this.getUPMP() * 0.1;
            if (result > (this.getUPMP() + this.getUPMP() * 0.1) || result < lowSection)
                result = this.getUPMP();
        }
        return result;
    }

    public void setPJJG(String pJJG) {
        this.PJJG = pJJG;
    }

    /**
     * Divides the parsed quantity by 100, so "12300" gives 123.0.
     */
    public double getMQTY() {
        return StringUtil.isEmpty(MQTY) ? 0 : BigDecimal.valueOf(Double.valueOf(MQTY)/100).doubleValue();
    }

    public void setMQTY(String mQTY) {
        this.MQTY = mQTY;
    }

    /**
     * Uses a fixed divisor of 10000 that does not depend on PRICE_UNIT; "5000000" gives 500.0.
     */
    public double getMAMT() {
        return StringUtil.isEmpty(MAMT) ? 0 : BigDecimal.valueOf(Double.valueOf(MAMT) / 10000d).doubleValue();
    }

    public void setMAMT(String mAMT) {
        this.MAMT = mAMT;
    }

    /**
     * MCNT and CCSL are returned as raw strings, with no parsing and no empty check.
     */
    public String getMCNT() {
        return MCNT;
    }

    public void setMCNT(String mCNT) {
        this.MCNT = mCNT;
    }

    public String getCCSL() {
        return CCSL;
    }

    public void setCCSL(String cCSL) {
        this.CCSL = cCSL;
    }

    public float getJSJG() {
        return StringUtil.isEmpty(JSJG) ? 0 : BigDecimal.valueOf(Double.valueOf(JSJG)).floatValue() / PRICE_UNIT;
    }

    public void setJSJG(String jSJG) {
        this.JSJG = jSJG;
    }

    /**
     * Filled from the OUTVOL key, and parsed without any scaling.
     */
    public double getZDMSL() {
        return StringUtil.isEmpty(ZDMSL) ? 0 : BigDecimal.valueOf(Double.valueOf(ZDMSL)).doubleValue();
    }

    public void setZDMSL(String zDMSL) {
        this.ZDMSL = zDMSL;
    }

    @Override
    public String toString() {
        // Prints the raw stored strings in quotes, not the values the getters compute.
        return "ResMinEntity{" +
                "PRICE_UNIT=" + PRICE_UNIT +
                ", MARKET='" + MARKET + '\'' +
                ", SECU_CODE='" + SECU_CODE + '\'' +
                ", DATE=" + DATE +
                ", TIME=" + TIME +
                ", TDOP='" + TDOP + '\'' +
                ", UPMP='" + UPMP + '\'' +
                ", MAXP='" + MAXP + '\'' +
                ", MINP='" + MINP + '\'' +
                ", PJJG='" + PJJG + '\'' +
                ", MQTY='" + MQTY + '\'' +
                ", MAMT='" + MAMT + '\'' +
                ", MCNT='" + MCNT + '\'' +
                ", CCSL='" + CCSL + '\'' +
                ", JSJG='" + JSJG + '\'' +
                ", ZDMSL='" + ZDMSL + '\'' +
                ", MKT_MAKE_POS_QTY='" + MKT_MAKE_POS_QTY + '\'' +
                '}';
    }
}
