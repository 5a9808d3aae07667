/*
 * Maps rows of the ORMLite table search_histroy recording searched securities. Because id is
 * generated on insert, repeating a search stores another row unless the caller checks first.
 */
package com.zalderel.quote.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 搜索历史记录表
 */
@DatabaseTable(tableName = "search_histroy")
public class SearchStockHistoryTable {
	
	@DatabaseField(generatedId = true)
	public int id;
	
	@DatabaseField(columnName = "MARKET")
	public String MARKET;

	@DatabaseField(columnName = "SECU_CODE")
	public String SECU_CODE; // 代码

	@DatabaseField(columnName = "SECU_NAME")
	public String SECU_NAME; // 名称

	@DatabaseField(columnName = "SECU_TYPE")
	public int SECU_TYPE; // 证券类型
}
