/*
 * Groups one trading day's minute points under an int date; toMinLines builds one per run of equal
 * DATE values, and the list is kept by reference.
 */
package com.zenvavo.entity.kline;

import java.util.List;

/**
 * 分时五日分时图存放数据的容器
 *
 */
public class MinLinesEntity {
    private int date;
    private List<MinDataEntity> datas;

    public MinLinesEntity(List<MinDataEntity> datas) {
        this.datas = datas;
    }

    public MinLinesEntity(int date, List<MinDataEntity> datas) {
        this.date = date;
        this.datas = datas;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public List<MinDataEntity> getDatas() {
        return datas;
    }

    public void setDatas(List<MinDataEntity> datas) {
        this.datas = datas;
    }
}
