/*
 * Reads and writes the "garrira" preferences file, returning the caller's default for missing
 * keys. Saves and getters each act on the file directly. removeKey only queues removals on one
 * shared editor, and they stay pending until commitEdits applies it. getInstance creates the
 * single instance on its first call.
 */
package com.garrira.android.cache2;

import android.app.Activity;
import android.content.SharedPreferences;

import com.garrira.android.common.component.GlobalApp;

/**
 * Wrapper over the "garrira" preferences file. Each save* applies its own edit, so a read made later
 * in the same process already sees the new value.
 */
public class SharedPrefsHelper {
	private static SharedPrefsHelper instance;
	private static SharedPreferences preferences = null;
	/**
	 * Only removeKey uses this editor. Saves open fresh editors, so applying a save does not flush
	 * queued removals.
	 */
	private static SharedPreferences.Editor editor = null;
	private SharedPrefsHelper () {
		preferences = getPreferences();
		editor = preferences.edit();
	}
	public static synchronized SharedPrefsHelper getInstance() {
		if (instance == null) {
			instance = new SharedPrefsHelper();
		}
		return instance;
	}
	public void removeKey(String key) {
		editor.remove(key);
	}
	public void commitEdits(){
		// apply writes to disk asynchronously and reports no result. It applies every removal
		// queued since the previous call.
		editor.apply();
	}
	public void saveInt(String key, int value) {
		SharedPreferences settings = getPreferences();
		settings.edit().putInt(key, value).apply();
	}

	public int getInt(String key, int defaultValue) {
		SharedPreferences settings = getPreferences();
		return settings.getInt(key, defaultValue);
	}

	public void saveLong(String key, long value) {
		SharedPreferences settings = getPreferences();
		settings.edit().putLong(key, value).apply();
	}

	public long getLong(String key, long defaultValue) {
		SharedPreferences settings = getPreferences();
		return settings.getLong(key, defaultValue);
	}

	public void saveString(String key, String value) {
		SharedPreferences settings = getPreferences();
		settings.edit().putString(key, value).apply();
	}

	public String getString(String key) {
		SharedPreferences settings = getPreferences();
		// A missing key returns the empty string, not null.
		return settings.getString(key, "");
	}

	public String getString(String key, String defaultValue) {
		return getStringOrDefault(key, defaultValue);
	}

	public String getStringOrDefault(String key, String defaultValue) {
		SharedPreferences settings = getPreferences();
		return settings.getString(key, defaultValue);
	}

	private SharedPreferences getPreferences() {
		// preferences is still null while the constructor runs, so that first call fetches the
		// file directly.
		return preferences != null ? preferences : GlobalApp.getApp().getSharedPreferences("garrira", Activity.MODE_PRIVATE);
	}

	public void saveBoolean(String key, boolean value) {
		SharedPreferences settings = getPreferences();
		settings.edit().putBoolean(key, value).apply();
	}

	public boolean getBoolean(String key) {
		return this.getBooleanOrDefault(key, false);
	}

	public boolean getBooleanOrDefault(String key, boolean defaultValue) {
		SharedPreferences settings = getPreferences();
		return settings.getBoolean(key, defaultValue);
	}
	
	public boolean hasKey(String key) {
		return getPreferences().contains(key);
	}

	public String getString2(String key) {
		return getString(key);
	}

	public boolean getBoolean2(String key) {
		return getBoolean(key);
	}

	public int getInt2(String key, int defaultValue) {
		return getInt(key, defaultValue);
	}

	public long getLong2(String key, long defaultValue) {
		return getLong(key, defaultValue);
	}

	public void put(String key, String value) {
		saveString(key, value);
	}
	
}
