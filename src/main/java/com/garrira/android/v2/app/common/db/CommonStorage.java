/*
 * Fits the common table of common.db to the StringStorage base by giving it an open helper, a
 * table name, a key column and a scope. The one instance is built when the class loads, and its
 * constructor takes the shared CommonDbHelper built from GlobalApp.getApp(). Reads and writes
 * themselves go through the base class, which asks these getters where to act.
 */
package com.garrira.android.v2.app.common.db;

import android.database.sqlite.SQLiteOpenHelper;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.base.component.storage.StringStorage;

import java.util.HashMap;
import java.util.Map;

//TODO 底层数据库未做升级处理，将来新增字段时要注意
public class CommonStorage extends StringStorage {
	
	private static CommonStorage INSTANCE = new CommonStorage();
	
	private String tableName = "common";
	
	private Map<String, Boolean> flags = new HashMap<String, Boolean>();
	
	private CommonDbHelper dbHelper;
	
	private CommonStorage(){
		dbHelper = CommonDbHelper.getInstance(GlobalApp.getApp());
	}
	
	/**
	 * Every caller gets the same object, with tableName set back to common first, so the base
	 * class always sees that table.
	 */
	public static CommonStorage getInstance(){		
		// reset the table name before handing out the shared instance
		INSTANCE.tableName = "common";				
		
		return INSTANCE;
	}
	
	@Override
	public SQLiteOpenHelper getDbHelper() {
		return dbHelper;
	}
	
	@Override
	public String getTableName() {
		return tableName;
	}
	
	@Override
	public String getKeyColumn() {
		return "";
	}
	
	@Override
	public String getScope() {
		return "common" + ".db";
	}
}
