package com.zenvavo.entity;

/**
 * A stick from low to high at a date, drawn in its own colour (a volume bar).
 */
public class ColoredStickEntity implements IStickEntity, IHasColor {

    private double high;
    private double low;
    private int date;
    private int color;

    public ColoredStickEntity(double high, double low, int date, int color) {
        this.high = high;
        this.low = low;
        this.date = date;
        this.color = color;
    }

    @Override
    public double getHigh() {
        return high;
    }

    @Override
    public double getLow() {
        return low;
    }

    @Override
    public int getDate() {
        return date;
    }

    @Override
    public void setDate(int date) {
        this.date = date;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }
}
