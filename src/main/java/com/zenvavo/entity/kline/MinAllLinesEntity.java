/*
 * Holds one day's three aligned series (price points, average points and volume sticks) produced
 * by fillMinLines, which adds one element to each per minute slot, so the three lists share length
 * and x values. The lists are stored by reference, not copied.
 */
package com.zenvavo.entity.kline;

import com.zenvavo.entity.ColoredStickEntity;
import com.zenvavo.entity.DateValueEntity;

import java.util.List;

/**
 * 分时五日单独一天的数据封装
 *
 */
public class MinAllLinesEntity {
    private int date;

    private List<DateValueEntity> minLine;
    private List<DateValueEntity> averageLine;
    private List<ColoredStickEntity> volumeLine;

    /**
     * Used when several days are merged; date stays at 0.
     */
    public MinAllLinesEntity(List<DateValueEntity> minLine, List<DateValueEntity> averageLine, List<ColoredStickEntity> volumeLine) {
        this.minLine = minLine;
        this.averageLine = averageLine;
        this.volumeLine = volumeLine;
    }

    public MinAllLinesEntity(int date, List<DateValueEntity> minLine, List<DateValueEntity> averageLine, List<ColoredStickEntity> volumeLine) {
        this.date = date;
        this.minLine = minLine;
        this.averageLine = averageLine;
        this.volumeLine = volumeLine;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public List<DateValueEntity> getMinLine() {
        return minLine;
    }

    public void setMinLine(List<DateValueEntity> minLine) {
        this.minLine = minLine;
    }

    public List<DateValueEntity> getAverageLine() {
        return averageLine;
    }

    public void setAverageLine(List<DateValueEntity> averageLine) {
        this.averageLine = averageLine;
    }

    public List<ColoredStickEntity> getVolumeLine() {
        return volumeLine;
    }

    public void setVolumeLine(List<ColoredStickEntity> volumeLine) {
        this.volumeLine = volumeLine;
    }
}
