/*
 * Pairs a stored watchlist row with live quote numbers for it. These are current price, previous
 * close, change percent and change value, type, turnover and flags. Only myStockData has
 * accessors; the rest are public fields.
 */
package com.zalderel.quote.entity;

public class MyStockQuoteEntity {

	private MySelfEntity myStockData;
	
	public double CURRENT_PRICE;	//当前价
	
	public double LAST_PRICE;		//昨日收盘价
	
	public double CHANGE_PERCENT;	//涨跌幅值
	
	public int SECU_TYPE;
	
	public double TUN_RATIO;
	
	public String MARKET;
	
	public String SECU_CODE;
	
	public String SUSP_FLAG   = "";			//停牌标志
	
	public String SUBJECT_FLAG   = "";		//ST标志
	
	public double CHANGE_PRICE;		//涨跌值

	public MySelfEntity getMyStockData() {
		return myStockData;
	}

	public void setMyStockData(MySelfEntity myStockData) {
		this.myStockData = myStockData;
	}

	@Override
	public String toString() {
		// Prints the stored row, prices and flags, leaving out type, turnover, market, code and
		// change value.
		return "MyStockQuoteEntity [myStockData=" + myStockData
				+ ", CURRENT_PRICE=" + CURRENT_PRICE + ", LAST_PRICE="
				+ LAST_PRICE + ", CHANGE_PERCENT=" + CHANGE_PERCENT
				+ ", SUSP_FLAG=" + SUSP_FLAG + ", SUBJECT_FLAG="
				+ SUBJECT_FLAG + "]";
	}

	
	
}
