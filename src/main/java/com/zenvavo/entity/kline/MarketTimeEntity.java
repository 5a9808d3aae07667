/*
 * Describes a market's trading sessions as up to three open/close pairs of HHMM ints, tagged with
 * a market string; fillMinLines reads only the first two pairs.
 */
package com.zenvavo.entity.kline;

import com.alibaba.fastjson.annotation.JSONField;

public class MarketTimeEntity {

    /**
     * fastjson reads the MKT_TP_CODE key into MARKET, so the JSON name and the field name differ.
     */
    @JSONField(name = "MKT_TP_CODE")
    public String MARKET; //市场标识

    /**
     * fillMinLines expects OPEN_TIME1 < CLOSE_TIME1 ≤ OPEN_TIME2 < CLOSE_TIME2 and jumps from
     * CLOSE_TIME1 straight to OPEN_TIME2.
     */
    public int OPEN_TIME1;  //开盘时间1
    public int CLOSE_TIME1; //收盘时间

    public int OPEN_TIME2; //开盘时间2
    public int CLOSE_TIME2;//收盘时间

    public int OPEN_TIME3; //开盘时间3
    public int CLOSE_TIME3; //收盘时间

    public String getMARKET() {
        return MARKET;
    }

    public void setMARKET(String MARKET) {
        this.MARKET = MARKET;
    }

    public int getOPEN_TIME1() {
        return OPEN_TIME1;
    }

    public void setOPEN_TIME1(int OPEN_TIME1) {
        this.OPEN_TIME1 = OPEN_TIME1;
    }

    public int getCLOSE_TIME1() {
        return CLOSE_TIME1;
    }

    public void setCLOSE_TIME1(int CLOSE_TIME1) {
        this.CLOSE_TIME1 = CLOSE_TIME1;
    }

    public int getOPEN_TIME2() {
        return OPEN_TIME2;
    }

    public void setOPEN_TIME2(int OPEN_TIME2) {
        this.OPEN_TIME2 = OPEN_TIME2;
    }

    public int getCLOSE_TIME2() {
        return CLOSE_TIME2;
    }

    public void setCLOSE_TIME2(int CLOSE_TIME2) {
        this.CLOSE_TIME2 = CLOSE_TIME2;
    }

    public int getOPEN_TIME3() {
        return OPEN_TIME3;
    }

    public void setOPEN_TIME3(int OPEN_TIME3) {
        this.OPEN_TIME3 = OPEN_TIME3;
    }

    public int getCLOSE_TIME3() {
        return CLOSE_TIME3;
    }

    public void setCLOSE_TIME3(int CLOSE_TIME3) {
        this.CLOSE_TIME3 = CLOSE_TIME3;
    }
}
