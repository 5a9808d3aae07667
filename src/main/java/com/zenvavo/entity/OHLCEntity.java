/*
 * Holds one bar of price data in plain fields. An empty candle, one with prices and a date, or one
 * that also carries riseLmt and riseFall can be built, and the last of these reuses the
 * five-argument constructor. The eight adjusted prices are boxed Doubles, so null tells "not
 * computed" apart from a real 0.0, while unset plain prices simply read 0.
 */
package com.zenvavo.entity;

/**
 * One candle: open, high, low and close prices of a period, its date, the limit prices and the
 * forward (Before) and backward (Later) adjusted prices, which stay null until they are computed.
 */
public class OHLCEntity implements IStickEntity {

    private double open;
    private double high;
    private double low;
    private double close;
    private int date;
    /**
     * riseLmt and riseFall are filled only by the seven-argument constructor or their setters;
     * otherwise they read 0.
     */
    private double riseLmt;
    private double riseFall;
    /**
     * Boxed so that null can mark a value not yet computed. Unboxing one into a double before it
     * is set throws NullPointerException, so readers must check for null first.
     */
    private Double openBefore;
    private Double closeBefore;
    private Double highBefore;
    private Double lowBefore;
    private Double openLater;
    private Double closeLater;
    private Double highLater;
    private Double lowLater;

    /**
     * Leaves every price and the date at 0 and every adjusted price null; all of them must be
     * filled through setters.
     */
    public OHLCEntity() {
    }

    public OHLCEntity(double open, double high, double low, double close, int date) {
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.date = date;
    }

    public OHLCEntity(double open, double high, double low, double close, int date, double riseLmt,
            double riseFall) {
        // Delegates so that the price and date assignments happen in one place.
        this(open, high, low, close, date);
        this.riseLmt = riseLmt;
        this.riseFall = riseFall;
    }

    public double getOpen() {
        return open;
    }

    public void setOpen(double open) {
        this.open = open;
    }

    @Override
    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    @Override
    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getClose() {
        return close;
    }

    public void setClose(double close) {
        this.close = close;
    }

    @Override
    public int getDate() {
        return date;
    }

    @Override
    public void setDate(int date) {
        this.date = date;
    }

    public double getRiseLmt() {
        return riseLmt;
    }

    public void setRiseLmt(double riseLmt) {
        this.riseLmt = riseLmt;
    }

    public double getRiseFall() {
        return riseFall;
    }

    public void setRiseFall(double riseFall) {
        this.riseFall = riseFall;
    }

    public Double getOpenBefore() {
        return openBefore;
    }

    public void setOpenBefore(Double openBefore) {
        this.openBefore = openBefore;
    }

    public Double getCloseBefore() {
        return closeBefore;
    }

    public void setCloseBefore(Double closeBefore) {
        this.closeBefore = closeBefore;
    }

    public Double getHighBefore() {
        return highBefore;
    }

    public void setHighBefore(Double highBefore) {
        this.highBefore = highBefore;
    }

    public Double getLowBefore() {
        return lowBefore;
    }

    public void setLowBefore(Double lowBefore) {
        this.lowBefore = lowBefore;
    }

    public Double getOpenLater() {
        return openLater;
    }

    public void setOpenLater(Double openLater) {
        this.openLater = openLater;
    }

    public Double getCloseLater() {
        return closeLater;
    }

    public void setCloseLater(Double closeLater) {
        this.closeLater = closeLater;
    }

    public Double getHighLater() {
        return highLater;
    }

    public void setHighLater(Double highLater) {
        this.highLater = highLater;
    }

    public Double getLowLater() {
        return lowLater;
    }

    public void setLowLater(Double lowLater) {
        this.lowLater = lowLater;
    }
}
