/*
 * Opens the database file shared by the common storage code through SQLiteOpenHelper, keeps one
 * helper per process and creates the common table when the file is first made.
 */
package com.garrira.android.v2.app.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrira.android.v2.base.component.storage.SqliteTableUtil;

public class CommonDbHelper extends SQLiteOpenHelper {	
	
	private static CommonDbHelper instance = null;	
	
	/**
	 * The first call builds the helper from the given context, and later calls return that same
	 * helper and ignore their argument.
	 */
	public static CommonDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new CommonDbHelper(context);
		}
		return instance;
	}
	
	
	private CommonDbHelper(Context context) {
		// The file is common.db at schema version 1, with the default cursor factory.
		super(context, "common" + ".db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		SqliteTableUtil.createTable(db, "common");		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
