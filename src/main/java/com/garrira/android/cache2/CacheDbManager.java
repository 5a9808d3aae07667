package com.garrira.android.cache2;

import android.database.Cursor;

import com.garrira.android.common.component.GlobalApp;

/**
 * Process-wide singleton. dbHelper is static and is only set in the private constructor, so one
 * helper, built on the GlobalApp application context, serves every caller.
 */
public class CacheDbManager {
	private static CacheDbManager instance = null;
	private static CacheDbHelper dbHelper = null;

	public static synchronized CacheDbManager getInstance() {
		if (instance == null) {
			instance = new CacheDbManager();
		}
		return instance;
	}

	private CacheDbManager() {
		dbHelper = new CacheDbHelper(GlobalApp.getApp());
	}

	/**
	 * Query news from db
	 * 
	 * @return news
	 */
	public Cursor queryNews() {
		return  dbHelper.queryNews();
	}

	/**
	 * Query tokens from db
	 * 
	 * @return tokens
	 */
	public Cursor queryTokens() {
		return dbHelper.queryTokens();
	}

	public Cursor queryToken() {
		return queryTokens();
	}

	/**
	 * Cache token, replacing any cached one
	 * 
	 * @param token
	 *            token to cache
	 * @param key
	 *            key stored with the token
	 * @return the ID of the newly inserted row, or -1 if an error occurred
	 */
	public long saveToken(String token, String key) {
		// The previous token row is always removed before the new one is inserted.
		return dbHelper.replaceToken( token, key);
	}

	/**
	 * Cache news, replacing the row with the same id
	 * 
	 * @param id
	 *            id of the news
	 * @param json
	 *            json of the news
	 * @return the ID of the newly inserted row, or -1 if an error occurred
	 */
	public long saveNews(int id, String json) {
		// The delete comes first because insertNews does a plain insert, which returns -1 if the
		// id already exists.
		deleteNews(id);
		return dbHelper.insertNews( id, json);
	}

	/**
	 * Delete news
	 * 
	 * @param id
	 *            id of the news
	 */
	public void deleteNews(int id) {
		dbHelper.deleteNews( id);
	}

	/**
	 * Clear token
	 */
	public void clearTokens() {
		dbHelper.deleteTokens();
	}

	public void clearToken() {
		clearTokens();
	}

	public long saveInformation(String topic, String content) {
		return dbHelper.insertInformation(topic, content);
	}

	public boolean saveSearchRecord(String productId, String productName, String fundCode) {
		return dbHelper.insertSearchRecord(productId, productName, fundCode);
	}

	public Cursor querySearchHistory() {
		return dbHelper.querySearchHistory();
	}

	public int deleteSearchRecord(String productId) {
		return dbHelper.deleteSearchRecord(productId);
	}
}
