/*
 * Carries one ex-rights or dividend record as a plain bean: each private field has a matching
 * getter and setter and nothing else, so no value is checked, derived or converted. Date fields
 * such as RECORD_DT and RO_XD_DT are held as ints, while RECORD_TM and the distribution-plan
 * fields are strings.
 */
package com.zenvavo.entity.kline;

public class ExRightEntity {
    /**
     * The market code is an int here, while MarketTimeEntity keys markets by a String, so matching
     * the two needs a conversion.
     */
    private int MKT_TP_CODE;//市场代码
    private String SCR_CODE;//证券代码

    private String SCR_NM;//证券名称
    private double BONUS_SHARES;
    private double EXT_SHARES;
    private double ALOMNT_RAT;//配股比例
    private double ALOMNT_PRC;//配股价格
    private double CASH_DIVIDEND;//每股派息
    private int RECORD_DT;//股权登记日
    private int RO_XD_DT;//除权除息日
    private int NW_SA_LST_DT;
    private String DIVI_BASE;//分配方案
    /**
     * SHARE_AFTER_DIVI and the TRN_ fields are kept as raw strings with no parsing.
     */
    private String SHARE_AFTER_DIVI;
    private String TRN_DIVI_BASE;
    private String TRN_SA_AF_DIVI;
    private String RECORD_TM;

    public int getMKT_TP_CODE() {
        return MKT_TP_CODE;
    }

    public void setMKT_TP_CODE(int MKT_TP_CODE) {
        this.MKT_TP_CODE = MKT_TP_CODE;
    }

    public String getSCR_CODE() {
        return SCR_CODE;
    }

    public void setSCR_CODE(String SCR_CODE) {
        this.SCR_CODE = SCR_CODE;
    }

    public String getSCR_NM() {
        return SCR_NM;
    }

    public void setSCR_NM(String SCR_NM) {
        this.SCR_NM = SCR_NM;
    }

    public double getBONUS_SHARES() {
        return BONUS_SHARES;
    }

    public void setBONUS_SHARES(double BONUS_SHARES) {
        this.BONUS_SHARES = BONUS_SHARES;
    }

    public double getEXT_SHARES() {
        return EXT_SHARES;
    }

    public void setEXT_SHARES(double EXT_SHARES) {
        this.EXT_SHARES = EXT_SHARES;
    }

    public double getALOMNT_RAT() {
        return ALOMNT_RAT;
    }

    public void setALOMNT_RAT(double ALOMNT_RAT) {
        this.ALOMNT_RAT = ALOMNT_RAT;
    }

    public double getALOMNT_PRC() {
        return ALOMNT_PRC;
    }

    public void setALOMNT_PRC(double ALOMNT_PRC) {
        this.ALOMNT_PRC = ALOMNT_PRC;
    }

    public double getCASH_DIVIDEND() {
        return CASH_DIVIDEND;
    }

    public void setCASH_DIVIDEND(double CASH_DIVIDEND) {
        this.CASH_DIVIDEND = CASH_DIVIDEND;
    }

    public int getRECORD_DT() {
        return RECORD_DT;
    }

    public void setRECORD_DT(int RECORD_DT) {
        this.RECORD_DT = RECORD_DT;
    }

    public int getRO_XD_DT() {
        return RO_XD_DT;
    }

    public void setRO_XD_DT(int RO_XD_DT) {
        this.RO_XD_DT = RO_XD_DT;
    }

    public int getNW_SA_LST_DT() {
        return NW_SA_LST_DT;
    }

    public void setNW_SA_LST_DT(int NW_SA_LST_DT) {
        this.NW_SA_LST_DT = NW_SA_LST_DT;
    }

    public String getDIVI_BASE() {
        return DIVI_BASE;
    }

    public void setDIVI_BASE(String DIVI_BASE) {
        this.DIVI_BASE = DIVI_BASE;
    }

    public String getSHARE_AFTER_DIVI() {
        return SHARE_AFTER_DIVI;
    }

    public void setSHARE_AFTER_DIVI(String SHARE_AFTER_DIVI) {
        this.SHARE_AFTER_DIVI = SHARE_AFTER_DIVI;
    }

    public String getTRN_DIVI_BASE() {
        return TRN_DIVI_BASE;
    }

    public void setTRN_DIVI_BASE(String TRN_DIVI_BASE) {
        this.TRN_DIVI_BASE = TRN_DIVI_BASE;
    }

    public String getTRN_SA_AF_DIVI() {
        return TRN_SA_AF_DIVI;
    }

    public void setTRN_SA_AF_DIVI(String TRN_SA_AF_DIVI) {
        this.TRN_SA_AF_DIVI = TRN_SA_AF_DIVI;
    }

    public String getRECORD_TM() {
        return RECORD_TM;
    }

    public void setRECORD_TM(String RECORD_TM) {
        this.RECORD_TM = RECORD_TM;
    }
}
