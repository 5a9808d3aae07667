/*
 * Holds one stock search result parsed by fastjson, with code, name, pinyin, market and type keys
 * mapped by JSONField.
 */
package com.zalderel.quote.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class SearchStockEntity {

	/**
	 * LAST_UPDATE_TIME and IS_SELF carry no JSONField name, so they match only by field name.
	 */
	public Date LAST_UPDATE_TIME;
	
	@JSONField(name = "SCR_CODE")
	public String SECU_CODE; // 代码

	@JSONField(name = "SCR_NM")
	public String SECU_NAME; // 名称

	@JSONField(name = "SCR_PY")
	public String SECU_PY; // 拼音

	@JSONField(name = "MKT_TP_CODE")
	public String MARKET; // 市场

	@JSONField(name = "STK_TYPE")
	public int SECU_TYPE; // 证券类型

	public boolean IS_SELF; // 添加自选时,是否已经有同样股票,有为true,无为false
}
