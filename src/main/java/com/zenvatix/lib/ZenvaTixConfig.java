/*
 * Holds app-wide chart colours and the Application reference in one shared instance made on first
 * use. Callers pass the Application to initApplication before anything asks for a context. They
 * set the colours, and chart-building code reads them back, as HqCommEngine does for the
 * minute-line colours.
 */
package com.zenvatix.lib;

import android.app.Application;
import android.content.Context;

public class ZenvaTixConfig {
	private Application mApplication = null;
	private static ZenvaTixConfig mAppConfig = null;
	/**
	 * Every colour is a plain int that stays 0 until its setter runs, so a reader that runs before
	 * setup gets 0.
	 */
	private int mUpColor;
	private int mDownColor;
	private int mDefaultColor;
	private int mMinColor;
	private int mMinAvgColor;
	private int mMinCenterVLineColor;
	
	public ZenvaTixConfig() {
		
	}
	/**
	 * Every call after the first returns the same object. The public constructor can still make
	 * separate instances, and those hold their own settings.
	 */
	public static ZenvaTixConfig getInstance() {
		if (mAppConfig == null) {
			mAppConfig = new ZenvaTixConfig();
		}
		return mAppConfig;
	}
	public void initApplication(Application mAppliction) {
		this.mApplication = mAppliction;
	}

	public Application getApplication() {
		return mApplication;
	}
	/**
	 * Throws NullPointerException when initApplication has not been given a non-null Application.
	 */
	public Context getApplicationContext() {
		return mApplication.getApplicationContext();
	}
	public int getUpColor() {
		return mUpColor;
	}
	public void setUpColor(int mUpColor) {
		this.mUpColor = mUpColor;
	}
	public int getDownColor() {
		return mDownColor;
	}
	public void setDownColor(int mDownColor) {
		this.mDownColor = mDownColor;
	}
	public int getDefaultColor() {
		return mDefaultColor;
	}
	public void setDefaultColor(int mDefaultColor) {
		this.mDefaultColor = mDefaultColor;
	}
	public int getMinColor() {
		return mMinColor;
	}
	public void setMinColor(int mMinColor) {
		this.mMinColor = mMinColor;
	}
	public int getMinAvgColor() {
		return mMinAvgColor;
	}
	public void setMinAvgColor(int mMinAvgColor) {
		this.mMinAvgColor = mMinAvgColor;
	}
	public int getMinCenterVLineColor() {
		return mMinCenterVLineColor;
	}
	public void setMinCenterVLineColor(int mMinCenterVLineColor) {
		this.mMinCenterVLineColor = mMinCenterVLineColor;
	}
	
}
