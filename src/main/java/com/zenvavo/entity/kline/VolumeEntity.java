/*
 * Pairs an int date with a list of ColoredStickEntity values. The constructor and the setter store
 * the given list reference without copying it, so later changes to that list show through
 * getVolumeList.
 */
package com.zenvavo.entity.kline;

import com.zenvavo.entity.ColoredStickEntity;

import java.util.List;

/**
 * 日期和成交量集合实体
 */
public class VolumeEntity {

    private int date;
    private List<ColoredStickEntity> volumeList;

    public VolumeEntity(int date, List<ColoredStickEntity> volumeList) {
        this.date = date;
        this.volumeList = volumeList;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public List<ColoredStickEntity> getVolumeList() {
        return volumeList;
    }

    public void setVolumeList(List<ColoredStickEntity> volumeList) {
        this.volumeList = volumeList;
    }
}
