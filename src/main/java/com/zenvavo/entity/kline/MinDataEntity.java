/*
 * Holds one minute of quote data built by toMinLines: HHMM time, price, average price, volume and
 * the volume stick color chosen there. fillMinLines looks points up by time and copies these
 * values into chart lines.
 */
package com.zenvavo.entity.kline;

/**
 * 分时图分钟数据
 *
 */
public class MinDataEntity {
    private float minValue;  //当前值
    private float pjValue;//均价
    private int time;//时间
    private double volMqty;//成交量
    /**
     * An int color taken from the converter's rise, fall or flat color.
     */
    private int volColor;//成交量颜色

    public int getVolColor() {
        return volColor;
    }

    public void setVolColor(int volColor) {
        this.volColor = volColor;
    }

    public double getVolMqty() {
        return volMqty;
    }

    public void setVolMqty(double volMqty) {
        this.volMqty = volMqty;
    }

    public float getPjValue() {
        return pjValue;
    }

    public void setPjValue(float pjValue) {
        this.pjValue = pjValue;
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

}
