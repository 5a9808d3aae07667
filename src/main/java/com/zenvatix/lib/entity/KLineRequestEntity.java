/*
 * Mutable holder of the parameters of one query. Each field is reached only through its getter and
 * setter, and nothing is validated, converted or derived here. A field that was never set reads
 * null for text and 0 for numbers, so whatever turns the entity into a request must fill those
 * fields or accept these defaults.
 */
package com.zenvatix.lib.entity;

/**
 * What a minute or k-line query asks for (ZenvaTixModel.queryKLine).
 */
public class KLineRequestEntity {

    private String market;
    private String stockCode;
    private int secuType;
    private String hqType;
    private String periodId;
    private int whtTP;
    /**
     * Dates and times are four separate strings in whatever layout the caller supplies. Nothing
     * here checks that the start precedes the end, or that a time comes with its date.
     */
    private String startDate;
    private String startTime;
    private String endDate;
    private String endTime;
    private String director;
    private String dateType;
    /**
     * A plain count with no bound enforced; an unset count reads 0.
     */
    private int num;

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public int getSecuType() {
        return secuType;
    }

    public void setSecuType(int secuType) {
        this.secuType = secuType;
    }

    public String getHqType() {
        return hqType;
    }

    public void setHqType(String hqType) {
        this.hqType = hqType;
    }

    public String getPeriodId() {
        return periodId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    public int getWhtTP() {
        return whtTP;
    }

    public void setWhtTP(int whtTP) {
        this.whtTP = whtTP;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getDateType() {
        return dateType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
