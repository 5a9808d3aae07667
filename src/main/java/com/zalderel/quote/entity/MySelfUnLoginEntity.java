/*
 * Same column layout as the self_choose entity, but stored in the ORMLite table
 * self_choose_unlogin. Here id is generated on insert, and every string column, SECU_TYPE
 * included, defaults to empty.
 */
package com.zalderel.quote.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "self_choose_unlogin")
public class MySelfUnLoginEntity {

	@DatabaseField(generatedId = true)
	public int id;
	
	@DatabaseField(columnName = "MARKET")
	public String MARKET = "";			//市场
	
	@DatabaseField(columnName = "SECU_CODE")
	public String SECU_CODE     = "";	//证券代码
	
	@DatabaseField(columnName = "SECU_NAME")
	public String SECU_NAME     = "";	//证券名称
	
	@DatabaseField(columnName = "SECU_TYPE")
	public String SECU_TYPE     = "";	//证券类型
	
}
