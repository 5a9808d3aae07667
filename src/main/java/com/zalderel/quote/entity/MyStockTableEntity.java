/*
 * Maps rows of the ORMLite table tbl_mystock, one per saved stock, with SORT_INDEX holding its
 * position in the order.
 */
package com.zalderel.quote.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tbl_mystock")
public class MyStockTableEntity {

	@DatabaseField(columnName = "MARKET")
	public String MARKET;

	/**
	 * STOCK_CODE is the primary key, so there is one row per code whatever its MARKET. A second
	 * row with the same code cannot coexist.
	 */
	@DatabaseField(columnName = "STOCK_CODE", id = true)
	public String STOCK_CODE;

	@DatabaseField(columnName = "STOCK_NAME")
	public String STOCK_NAME;

	@DatabaseField(columnName = "SORT_INDEX")
	public int SORT_INDEX;

	/**
	 * ORMLite builds objects from query results through this no-argument constructor before
	 * filling the fields.
	 */
	public MyStockTableEntity() {
	}

	public MyStockTableEntity(String marketValue, String stockCode,String stockName,int sortIndex) {
		this.MARKET = marketValue;
		this.STOCK_CODE = stockCode;
		this.STOCK_NAME = stockName;
		this.SORT_INDEX = sortIndex;
	}

	public String getMARKET() {
		return MARKET;
	}

	public void setMARKET(String mARKET) {
		MARKET = mARKET;
	}

	public String getSTOCK_CODE() {
		return STOCK_CODE;
	}

	public void setSTOCK_CODE(String sTOCK_CODE) {
		STOCK_CODE = sTOCK_CODE;
	}

	public String getSTOCK_NAME() {
		return STOCK_NAME;
	}

	public void setSTOCK_NAME(String sTOCK_NAME) {
		STOCK_NAME = sTOCK_NAME;
	}

	public int getSORT_INDEX() {
		return SORT_INDEX;
	}

	public void setSORT_INDEX(int sORT_INDEX) {
		SORT_INDEX = sORT_INDEX;
	}

}
