/*
 * Captures a snapshot of device, app, network, storage, clock and identity details as public
 * strings for diagnostic output. Every value is read in the constructor and never refreshed, so a
 * new instance is needed for current data. toString renders every field except mDeviceId.
 */
package com.garrira.android.networkdiag;

import android.content.Context;
import android.os.Build;

import com.garrira.android.common.component.BroadcastManager;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.common.view.FileUtils;
import com.garrira.android.util.helper.DateUtils;
import com.garrira.android.util.helper.DensityUtil;

import java.util.Calendar;

import jv.util.FileUtility;
import garrira.android.time.ServerTimeSource;

/**
 * 设备基本信息
 */
public class DeviceBasicInfo {
	public String mDeviceModel;
	public String mDeviceBrand;
	public String mAppVerison;
	public String mDeviceId;
	public String mTimezone;
	public int mSDKVersion;
	public String mProviderName;
	public String mNetType;
	public String mSystemLanguage;
	public String mSdcardMemory;
	public String mAppShadowMemory;
	public String mServerTime;
	public String mUserAgent;
	public String mLocalTime;
	public String mIsRoot;
	public String mInput;
	public String mOsVersion;
	public String mWebViewVersion;

	public DeviceBasicInfo() {
		mSDKVersion = Build.VERSION.SDK_INT;
		mOsVersion = Build.VERSION.RELEASE;
		mDeviceModel = Build.MODEL;
		mDeviceBrand = Build.BRAND;
		mAppVerison = DeviceUtils2.getVersionName(GlobalApp.getApp(), false);
		// toNetworkName turns the numeric network type from BroadcastManager into a label.
		mNetType = toNetworkName(BroadcastManager.getInstance((Context) GlobalApp.getApp()).getNetType());
		mSystemLanguage = DeviceUtils2.getLanguage();
		// Both memory fields hold readable sizes from FileUtils.formatSize, not raw byte counts.
		mSdcardMemory = FileUtils.formatSize(FileUtility.getAvailableSDMemorySize());
		mAppShadowMemory = FileUtils.formatSize(FileUtility.getAvailableAppMemorySize());
		mProviderName = DensityUtil.getProviderName(GlobalApp.getApp());
		mTimezone = DeviceUtils2.getTimeZone();

		// One Calendar is reused: local time is formatted first, and then the same instance is
		// moved to server time.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		mLocalTime = DateUtils.format(calendar, 4);
		// Server time is shown only once GlobalApp.SERVER_TIME is nonzero. It is the local clock
		// plus the configured offset, so an offset of 5000 ms puts it five seconds ahead of local
		// time; otherwise it is the literal unknow.
		if(GlobalApp.SERVER_TIME != 0) {
			calendar.setTimeInMillis(System.currentTimeMillis() + ServerTimeSource.getInstance().getTimeConfig().getServerTimeOffset());
			mServerTime = DateUtils.format(calendar, 4);
		} else {
			mServerTime = "unknow";
		}

		mWebViewVersion = DeviceUtils2.getWebViewVersion(GlobalApp.getApp());
		mUserAgent = DensityUtil.getUserAgent();
		mIsRoot = String.valueOf(DeviceUtils2.isRooted(GlobalApp.getApp()));
		mInput = DeviceUtils2.getInputMethods();
		mDeviceId = DensityUtil.readDeviceId(GlobalApp.getApp());
	}

	/**
	 * Maps 8, 4, 3 and 2 to WIFI, 4G, 3G and 2G; any other code, for example 0, becomes unknow.
	 */
	private String toNetworkName(int mNetType) {
		switch(mNetType) {
			case 8:
				return "WIFI";
			case 4:
				return "4G";
			case 3:
				return "3G";
			case 2:
				return "2G";
			default:
				return "unknow";
		}
	}

	@Override
	public String toString() {
		return "DeviceBasicInfo{" +
				"mSDKVersion=" + mSDKVersion +
				", mOsVersion='" + mOsVersion + '\'' +
				", mDeviceModel='" + mDeviceModel + '\'' +
				", mDeviceBrand='" + mDeviceBrand + '\'' +
				", mAppVerison='" + mAppVerison + '\'' +
				", mNetType='" + mNetType + '\'' +
				", mWebViewVersion='" + mWebViewVersion + '\'' +
				", mSystemLanguage='" + mSystemLanguage + '\'' +
				", mSdcardMemory='" + mSdcardMemory + '\'' +
				", mAppShadowMemory='" + mAppShadowMemory + '\'' +
				", mProviderName='" + mProviderName + '\'' +
				", mTimezone='" + mTimezone + '\'' +
				", mLocalTime='" + mLocalTime + '\'' +
				", mServerTime='" + mServerTime + '\'' +
				", mUserAgent='" + mUserAgent + '\'' +
				", mIsRoot='" + mIsRoot + '\'' +
				", mInput='" + mInput + '\'' +
				'}';
	}
}
