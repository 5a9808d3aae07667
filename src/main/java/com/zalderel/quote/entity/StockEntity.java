/*
 * Holds one stock as plain strings, the element type of HotEntity's stock list. Its toString
 * prints only name, id and market type, leaving out prices and the suspension flag.
 */
package com.zalderel.quote.entity;

public class StockEntity {

	public String stockname;
	
	public String stockid;
	
	public String markettype;
	
	public String RISE_LMT;//涨跌幅
	
	public String UPMP;//现价
	
	public String LDCP;//昨日收盘价
	
	public String SUSP_FLAG   = "";			//停牌标志
	
	@Override
	public String toString() {
		return "StockEntity{" +
				"stockname='" + stockname + '\'' +
				", stockid='" + stockid + '\'' +
				", markettype='" + markettype + '\'' +
				'}';
	}
}
