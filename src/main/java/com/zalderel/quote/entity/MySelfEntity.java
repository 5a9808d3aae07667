/*
 * Maps a row of the ORMLite table self_choose holding one watchlist security. The database assigns
 * id on insert. The string columns default to empty, except SECU_TYPE, which defaults to "0".
 */
package com.zalderel.quote.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "self_choose")
public class MySelfEntity {

	@DatabaseField(generatedId = true)
	public int id;
	
	@DatabaseField(columnName = "MARKET")
	public String MARKET = "";			//市场
	
	@DatabaseField(columnName = "SECU_CODE")
	public String SECU_CODE     = "";	//证券代码
	
	@DatabaseField(columnName = "SECU_NAME")
	public String SECU_NAME     = "";	//证券名称
	
	@DatabaseField(columnName = "SECU_TYPE")
	public String SECU_TYPE     = "0";	//证券类型
	
}
