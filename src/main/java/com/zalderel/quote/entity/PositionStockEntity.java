package com.zalderel.quote.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class PositionStockEntity {
	
	public String SECU_NAME;  //名称
	
	/**
	 * Only MARKET is renamed for JSON. The other fields are matched by their own names.
	 */
	@JSONField(name = "MKT_TP_CODE")
	public String MARKET ;  //行情市场代码
	
	public String SECU_CODE;  //证券代码
	
	public long SHARE_QTY ;  //库存数量
	
	public long SHARE_AVL;  //可用数量
	
	public double MKT_VAL; //市值
	
	public double CURRENT_COST   ;  //实时成本
	
	public int BRANCH; //营业部代码

	public double MKT_PRICE;//当前价(卖价)
	
	public double INCOME_AMT;   //盈亏
	
	public String SUSP_FLAG   = "";			//停牌标志
	
	public String SUBJECT_FLAG   = "";		//ST标志
	
	
}
