package com.zenvavo.entity;

/**
 * One point of a line: a value at a date (or an HHMM time for minute lines).
 */
public class DateValueEntity implements IHasDate {

    private float value;
    private int date;

    public DateValueEntity(float value, int date) {
        this.value = value;
        this.date = date;
    }

    public float getValue() {
        return value;
    }

    @Override
    public int getDate() {
        return date;
    }

    @Override
    public void setDate(int date) {
        this.date = date;
    }
}
